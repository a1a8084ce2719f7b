package com.google.android.gms.internal.ads;

import android.os.Bundle;

/**
 * Stand-in for the Mobile Ads SDK internal that AdapterResponseInfo names: one adapter's response,
 * with the adapter's class name, its latency in ms, its error info (null when none) and its
 * credentials.
 */
public final class hp {
  public final String n;
  public final long o;
  public final qo p;
  public final Bundle q;

  public hp(String adapterClassName, long latencyMillis, qo errorInfo, Bundle credentials) {
    this.n = adapterClassName;
    this.o = latencyMillis;
    this.p = errorInfo;
    this.q = credentials;
  }
}
