package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's public ad error, over the internal one in a_2.
 */
public class AdError extends a_2 {
  public AdError(int code, String message, String domain) {
    super(code, message, domain);
  }
}
