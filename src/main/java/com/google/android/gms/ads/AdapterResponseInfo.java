/*
 * Turns one response into JSON for display. The constructor converts the response's error info to
 * an AdError once. toJsonObject writes three response fields under the keys Adapter, Latency and
 * Credentials, plus that error, and toString pretty-prints the result. The response is kept and
 * read again on each toJsonObject call.
 */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.hp;
import com.google.android.gms.internal.ads.qo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterResponseInfo {
  private final hp response;
  private final AdError adError;
  private AdapterResponseInfo(hp response) {
    this.response = response;
    qo errorInfo = response.p;
    // Left null when the response carries no error info.
    this.adError = errorInfo == null ? null : errorInfo.a();
  }

  /**
   * A null response yields null instead of throwing.
   */
  public static AdapterResponseInfo fromResponse(hp response) {
    if (response != null) {
      return new AdapterResponseInfo(response);
    }
    return null;
  }

  @RecentlyNonNull
  public final JSONObject toJsonObject() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("Adapter", this.response.n);
    jsonObject.put("Latency", this.response.o);
    JSONObject credentials = new JSONObject();
    // Copies each pair into a nested object, so the credentials show as their own JSON object; an
    // empty map writes an empty object.
    for (String str : this.response.q.keySet()) {
      credentials.put(str, this.response.q.get(str));
    }
    jsonObject.put("Credentials", credentials);
    AdError error = this.adError;
    // A missing error is written as the string "null", not JSON null.
    jsonObject.put("Ad Error", error == null ? "null" : error.e());
    return jsonObject;
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    String str = "Error forming toString output.";
    try {
      // Indents two spaces; the fixed message is returned if building the JSON fails.
      return toJsonObject().toString(2);
    } catch (JSONException e) {
      return str;
    }
  }

}
