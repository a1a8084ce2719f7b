package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's interstitial ad. There is no ad server here: every load
 * reports a failed load (no fill), so no interstitial is ever handed to the app, unless a test has
 * set {@link #fill}.
 */
public abstract class InterstitialAd {
  /** Set by a test alone: the ad that each load then hands over. */
  public static InterstitialAd fill;

  /**
   * Ignores context, unit id and request, and calls back before returning, where the SDK answers
   * asynchronously.
   */
  public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
    if (fill != null) {
      callback.onAdLoaded(fill);
    } else {
      callback.onAdFailedToLoad(new LoadAdError(3, "No ad server: no ad to show.", "com.google.android.gms.ads"));
    }
  }

  public abstract FullScreenContentCallback getFullScreenContentCallback();

  public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

  public abstract void show(Activity activity);
}
