package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the Mobile Ads SDK internal that VideoController names: carries its
 * VideoLifecycleCallbacks so that a video controller can pass video events on to them.
 */
public final class st {
  private final VideoController.VideoLifecycleCallbacks callbacks;

  public st(VideoController.VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public void onVideoEnd() {
    callbacks.onVideoEnd();
  }

  public void onVideoMute(boolean muted) {
    callbacks.onVideoMute(muted);
  }

  public void onVideoPause() {
    callbacks.onVideoPause();
  }

  public void onVideoPlay() {
    callbacks.onVideoPlay();
  }

  public void onVideoStart() {
    callbacks.onVideoStart();
  }
}
