package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.t;

/**
 * Stand-in for the Mobile Ads SDK internal that t names: carries a t.a_2 so that a video
 * controller can pass video events on to it.
 */
public final class st {
  private final t.a_2 callbacks;

  public st(t.a_2 callbacks) {
    this.callbacks = callbacks;
  }

  public void a() {
    callbacks.a();
  }

  public void b(boolean state) {
    callbacks.b(state);
  }

  public void c() {
    callbacks.c();
  }

  public void d() {
    callbacks.d();
  }

  public void e() {
    callbacks.e();
  }
}
