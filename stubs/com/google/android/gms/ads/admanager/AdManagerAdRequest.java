// Stand-in for Google Mobile Ads' AdManagerAdRequest (com.google.android.gms.ads.admanager), which cannot
// be had here.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {
  private AdManagerAdRequest() {}

  public static final class Builder {
    public Builder addCustomTargeting(String key, String value) {
      return this;
    }

    public AdManagerAdRequest build() {
      return new AdManagerAdRequest();
    }
  }
}
