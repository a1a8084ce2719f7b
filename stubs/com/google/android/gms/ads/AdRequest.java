package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request; it carries nothing, as there is no ad
 * server here.
 */
public final class AdRequest {
  private AdRequest() {
  }

  public static final class Builder {
    /**
     * Unlike the SDK's Builder, it has no setters.
     */
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
