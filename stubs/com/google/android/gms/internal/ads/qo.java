package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdError;

/**
 * Stand-in for the Mobile Ads SDK internal that AdapterResponseInfo names: an adapter's error info;
 * a() makes the ad error from it.
 */
public final class qo {
  private final int code;
  private final String message;
  private final String domain;

  public qo(int code, String message, String domain) {
    this.code = code;
    this.message = message;
    this.domain = domain;
  }

  public AdError a() {
    return new AdError(code, message, domain);
  }
}
