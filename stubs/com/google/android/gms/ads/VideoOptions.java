// Stand-in for Google Mobile Ads' VideoOptions (com.google.android.gms.ads), which cannot be had here.
package com.google.android.gms.ads;

public final class VideoOptions {
  private VideoOptions() {}

  public static final class Builder {
    public Builder setStartMuted(boolean startMuted) {
      return this;
    }

    public Builder setCustomControlsRequested(boolean customControlsRequested) {
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions();
    }
  }
}
