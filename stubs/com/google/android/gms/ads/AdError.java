/*
 * Unlike the SDK's AdError, it offers no getters.
 */
package com.google.android.gms.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Mobile Ads SDK's public ad error: its code, message and domain; e() gives
 * it as JSON.
 */
public class AdError {
  private final int a;
  private final String b;
  private final String c;

  public AdError(int code, String message, String domain) {
    this.a = code;
    this.b = message;
    this.c = domain;
  }

  public JSONObject e() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("Code", a);
    json.put("Message", b);
    json.put("Domain", c);
    return json;
  }
}
