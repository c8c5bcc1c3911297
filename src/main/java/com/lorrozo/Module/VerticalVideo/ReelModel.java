package com.lorrozo.Module.VerticalVideo;

/**
 * Shared playback state for one reel. It is passed to the adapter, every page view and the event
 * emitter, so all of them see the same index, the same playback second and the same mute, like and playing
 * flags.
 */
public class ReelModel {
    private ReelConfig config = null;
    /**
     * -1 until applyIndex accepts an index. After that it is always within the adapter's item
     * range at the time it was set.
     */
    private int currentIndex = -1;
    private int currentTime = 0;
    /**
     * Null until a video page becomes visible, and set back to null while an ad page is visible.
     * Pause and resume do nothing while it is null.
     */
    private VerticalVideoView currentVideoView = null;
    /**
     * Null until applyIndex runs. On the last item it equals the item count, one past the end.
     */
    private Integer nextIndex = null;
    /**
     * The view id of the reel's pager, so a page can find it in the activity.
     */
    private Integer pagerViewId = null;
    private boolean isMuted = false;
    private boolean isLiked = false;
    private boolean isPlaying = false;
    /**
     * Where a newly loaded video starts, in ms; -1 means from the beginning.
     */
    private long startPosition = -1;

    public ReelConfig getConfig() {
        return config;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public VerticalVideoView getCurrentVideoView() {
        return currentVideoView;
    }

    public Integer getNextIndex() {
        return nextIndex;
    }

    public Integer getPagerViewId() {
        return pagerViewId;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setConfig(ReelConfig config) {
        this.config = config;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setCurrentVideoView(VerticalVideoView currentVideoView) {
        this.currentVideoView = currentVideoView;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setNextIndex(Integer nextIndex) {
        this.nextIndex = nextIndex;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setPagerViewId(Integer pagerViewId) {
        this.pagerViewId = pagerViewId;
    }
}
