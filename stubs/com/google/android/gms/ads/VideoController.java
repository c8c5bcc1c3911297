// Stand-in for Google Mobile Ads' VideoController (com.google.android.gms.ads), which cannot be had here.
// Nothing here plays video: an ad's controller only keeps its mute flag and callbacks.
package com.google.android.gms.ads;

public final class VideoController {
  private boolean muted;
  private VideoLifecycleCallbacks callbacks;

  public void play() {}

  public void pause() {}

  public void stop() {}

  public void mute(boolean muted) {
    this.muted = muted;
  }

  public boolean isMuted() {
    return muted;
  }

  /** 0 is PLAYBACK_STATE_UNKNOWN. */
  public int getPlaybackState() {
    return 0;
  }

  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public abstract static class VideoLifecycleCallbacks {
    public void onVideoStart() {}

    public void onVideoPlay() {}

    public void onVideoPause() {}

    public void onVideoEnd() {}
  }
}
