/*
 * Pairs one callbacks object with one controller, whichever arrives first, with both fields
 * guarded by lock. setVideoLifecycleCallbacks stores the callbacks and, if a controller is
 * attached, passes them on wrapped. attachController stores the controller and replays any stored
 * callbacks through setVideoLifecycleCallbacks. getController reads under the same lock, so it
 * never sees the field mid-update.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.st;

import javax.annotation.concurrent.GuardedBy;

public final class VideoController {
  private final Object lock;
  @GuardedBy("lock")
  private VideoLifecycleCallbacks callbacks;
  @GuardedBy("lock")
  private ls controller;

  /**
   * Every method is a no-op, so subclasses override only the events they need.
   */
  public static abstract class VideoLifecycleCallbacks {
    public void onVideoEnd() {
    }

    public void onVideoMute(boolean muted) {
    }

    public void onVideoPause() {
    }

    public void onVideoPlay() {
    }

    public void onVideoStart() {
    }

  }
  public void setVideoLifecycleCallbacks(@RecentlyNonNull VideoLifecycleCallbacks callback) {
    // Checked before the lock is taken, so a null call throws and never replaces the stored
    // callbacks.
    Preconditions.checkNotNull(callback, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.lock) {
      this.callbacks = callback;
      ls controller = this.controller;
      if (controller != null) {
        try {
          // A RemoteException is caught and not rethrown; the callback stays stored, so the next
          // attachController call retries it.
          controller.m2(new st(callback));
        } catch (RemoteException e) {
          bg0.d("Unable to call setVideoLifecycleCallbacks on video controller.", e);
        }
      }
    }
  }

  public final void attachController(ls controller) {
    synchronized (this.lock) {
      // A null controller is accepted and just clears the field; the replay below then stores the
      // callbacks again and skips forwarding.
      this.controller = controller;
      VideoLifecycleCallbacks callback = this.callbacks;
      // Re-apply the stored callbacks to the newly attached controller.
      if (callback != null) {
        // Re-enters the lock already held; Java monitors are reentrant, so this does not deadlock.
        setVideoLifecycleCallbacks(callback);
      }
    }
  }

  public final ls getController() {
    synchronized (this.lock) {
      return this.controller;
    }
  }

  /**
   * A private lock object is used instead of this, so outside code that synchronizes on the
   * instance cannot block these methods.
   */
  public VideoController() {
    this.lock = new Object();
  }
}
