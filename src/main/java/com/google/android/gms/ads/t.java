package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.st;

import javax.annotation.concurrent.GuardedBy;

public final class t {
  private final Object a;
  @GuardedBy("lock")
  private a_2 c;
  @GuardedBy("lock")
  private ls b;

  /**
   * Every method is a no-op, so subclasses override only the events they need.
   */
  public static abstract class a_2 {
    public void a() {
    }

    public void b(boolean state) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

  }
  public void a(@RecentlyNonNull a_2 callback) {
    Preconditions.checkNotNull(callback, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.a) {
      this.c = callback;
      ls controller = this.b;
      if (controller != null) {
        try {
          // A RemoteException is caught and not rethrown; the callback stays stored, so the next
          // b() call retries it.
          controller.m2(new st(callback));
        } catch (RemoteException e) {
          bg0.d("Unable to call setVideoLifecycleCallbacks on video controller.", e);
        }
      }
    }
  }

  public final void b(ls controller) {
    synchronized (this.a) {
      this.b = controller;
      a_2 callback = this.c;
      // Re-apply the stored callbacks to the newly attached controller.
      if (callback != null) {
        // Re-enters the lock already held; Java monitors are reentrant, so this does not deadlock.
        a(callback);
      }
    }
  }

  public final ls c() {
    synchronized (this.a) {
      return this.b;
    }
  }

  public t() {
    this.a = new Object();
  }
}
