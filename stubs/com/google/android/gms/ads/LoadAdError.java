// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads), which cannot be had here.
package com.google.android.gms.ads;

public final class LoadAdError {
  private final int code;
  private final String message;
  private final String domain;

  public LoadAdError(int code, String message, String domain) {
    this.code = code;
    this.message = message;
    this.domain = domain;
  }
}
