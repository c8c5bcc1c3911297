// Stand-in for Google Mobile Ads' MediaContent (com.google.android.gms.ads), which cannot be had here.
package com.google.android.gms.ads;

public interface MediaContent {
  boolean hasVideoContent();

  VideoController getVideoController();

  float getDuration();

  float getCurrentTime();
}
