package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the Mobile Ads SDK internal logger that VideoController names.
 */
public final class bg0 {
  private bg0() {
  }

  public static void d(String message, Throwable throwable) {
    Log.e("Ads", message, throwable);
  }
}
