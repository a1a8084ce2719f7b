package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK's entry point, which is not served in a version with the
 * API this app calls. There is no ad server here: initialising only reports completion.
 */
public final class MobileAds {
  private MobileAds() {
  }

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    // The status passed has no adapter states, unlike the SDK's.
    listener.onInitializationComplete(new InitializationStatus() {
    });
  }
}
