package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's banner size. There is no ad server here, so no banner
 * is ever laid out at it.
 */
public final class AdSize {
  private AdSize() {
  }

  /**
   * Ignores both arguments, which the SDK sizes the banner from.
   */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    return new AdSize();
  }
}
