package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/**
 * Stand-in for the Mobile Ads SDK internal that VideoController names: a video controller, handed
 * in by the caller of VideoController.attachController, that takes the video lifecycle callbacks.
 */
public interface ls {
  void m2(st callbacks) throws RemoteException;
}
