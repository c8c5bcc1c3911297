/*
 * Runs one ExoPlayer per view. IMA ads are inserted through the media source factory, video is
 * drawn in IMAVideoPlayerView, and the control view can move into a fullscreen dialog. The setters
 * store the source, headers, ad tag, poster and control options, and loadVideo and setAdTagUrl
 * both rebuild the media item through prepareSource. The view listens to its own player and turns
 * its changes into JS events: playing, paused, a five-second watching tick, duration once per
 * item, ended, seeks, mute and HTTP 403. release() stops the tick and frees the player and ads
 * loader.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.ui.PlayerControlView;

import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

/**
 * The view IMAVideoPlayerViewManager creates: an ExoPlayer drawn in an IMAVideoPlayerView, a
 * PlayerControlView above it, ads from the ad tag through ImaAdsLoader, and the player's state
 * sent to JS through VideoEventEmitter.
 */
public class VideoPlayerView extends FrameLayout implements Player.Listener {
    /**
     * Period of the watching event, in milliseconds.
     */
    private static final int WATCHING_INTERVAL_MS = 5000;

    private final ThemedReactContext reactContext;
    private final VideoEventEmitter eventEmitter;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private final ImaAdsLoader adsLoader;
    private final ExoPlayer player;
    private final IMAVideoPlayerView exoPlayerView;
    private final PlayerControlView controlView;
    private final FullscreenPlayerDialog fullscreenDialog;
    /**
     * Main-thread handler for the watching tick. emitWatching re-posts watchingRunnable on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watchingRunnable = this::emitWatching;

    private Uri srcUri;
    private Uri adTagUri;
    private boolean disablePlaybackControl;
    /**
     * Cleared for each new media item, so the duration event is sent only on that item's first
     * READY state.
     */
    private boolean durationRetrieved;

    public VideoPlayerView(ThemedReactContext context) {
        super(context);
        reactContext = context;
        eventEmitter = new VideoEventEmitter(context);
        bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context);
        exoPlayerView = new IMAVideoPlayerView(context);

        // Each ad event carries the content position, in seconds, at the moment the event arrives.
        adsLoader = new ImaAdsLoader.Builder(context)
                .setAdEventListener(event -> eventEmitter.sendAdEvent(event.getType(), currentTimeSec()))
                .build();
        // The ads loader serves every ads configuration, and exoPlayerView provides the ad views.
        // The factory is built before the player so that the player creates its sources through
        // it.
        mediaSourceFactory = new DefaultMediaSourceFactory(PlayerDataSourceProvider.getDataSourceFactory(context, bandwidthMeter, null))
                .setLocalAdInsertionComponents(adsConfiguration -> adsLoader, exoPlayerView);
        player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setBandwidthMeter(bandwidthMeter)
                .build();
        // The ads loader is given the player before any item is prepared.
        player.addListener(this);
        adsLoader.setPlayer(player);
        exoPlayerView.setPlayer(player);

        controlView = new PlayerControlView(context);
        controlView.setPlayer(player);
        // Back in the dialog returns inline; the control view then shows its enter-fullscreen state.
        fullscreenDialog = new FullscreenPlayerDialog(context, exoPlayerView, controlView, () -> controlView.updateIsFullscreen(false));
        // The control view's fullscreen button opens and closes the dialog. Leaving the dialog by
        // back resets the button through the callback above.
        controlView.setOnFullScreenModeChangedListener(isFullScreen -> {
            if (isFullScreen) {
                fullscreenDialog.show();
            } else {
                fullscreenDialog.dismiss();
            }
        });
        // A tap on the video brings back the controls after they hid themselves.
        exoPlayerView.setOnClickListener(view -> {
            if (!disablePlaybackControl) {
                controlView.show();
            }
        });

        // Added in this order, so the control view draws above the video.
        addView(exoPlayerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(controlView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void requestLayout() {
        // As IMAVideoPlayerView does: React Native's parent lays out nothing, so views moved back
        // from the fullscreen dialog are measured and placed at this view's own size.
        super.requestLayout();
        post(layoutRunnable);
    }

    private final Runnable layoutRunnable = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void setId(int id) {
        // Passes each id React Native assigns on to the emitter as well.
        super.setId(id);
        eventEmitter.setViewId(id);
    }

    /**
     * The data source factory is replaced before preparing, so these headers apply to this load.
     */
    public void loadVideo(Uri uri, Map<String, String> headers) {
        // Null headers keep the shared factory.
        mediaSourceFactory.setDataSourceFactory(PlayerDataSourceProvider.getDataSourceFactory(reactContext, bandwidthMeter, headers));
        srcUri = uri;
        prepareSource();
    }

    /**
     * The ad tag is part of the media item, so the item is rebuilt whenever the source or the ad
     * tag changes, whichever prop arrives first.
     */
    private void prepareSource() {
        MediaItem.Builder mediaItem = new MediaItem.Builder().setUri(srcUri);
        if (adTagUri != null) {
            mediaItem.setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(adTagUri).build());
        }
        // Cleared before setMediaItem, so the new item's READY state sends a fresh duration.
        durationRetrieved = false;
        player.setMediaItem(mediaItem.build());
        // Whether playback starts when ready depends on the playWhenReady value set by
        // setAutoPlay.
        player.prepare();
    }

    /**
     * adTagUri is kept, so a later loadVideo reuses the current ad tag.
     */
    public void clearVideo() {
        srcUri = null;
        player.stop();
        player.clearMediaItems();
    }

    public void setAdTagUrl(Uri adTagUrl) {
        adTagUri = adTagUrl;
        // With no source yet, the tag is only stored and is used when loadVideo arrives.
        if (srcUri != null) {
            prepareSource();
        }
    }

    public void setPosterUrl(String posterUrl) {
        // A null or empty poster URL hides the cover instead of showing one.
        if (TextUtils.isEmpty(posterUrl)) {
            exoPlayerView.setHideCoverView(true);
            return;
        }
        // Tapping the poster starts playback, and onIsPlayingChanged then hides the cover.
        exoPlayerView.showAdCover(posterUrl, view -> play());
    }

    public void setAutoPlay(boolean autoPlay) {
        // Only sets playWhenReady. If the player is already ready, true starts playback at once.
        player.setPlayWhenReady(autoPlay);
    }

    public void setDisablePlaybackControl(boolean disablePlaybackControl) {
        // While the flag is set, a tap on the video does not bring the controls back.
        this.disablePlaybackControl = disablePlaybackControl;
        if (disablePlaybackControl) {
            controlView.hide();
        } else {
            controlView.show();
        }
    }

    public void setResizeModeModifier(int resizeMode) {
        exoPlayerView.setResizeMode(resizeMode);
    }

    public void play() {
        player.play();
    }

    /**
     * Stops the tick, closes the dialog, and detaches the listener, views and ads loader from the
     * player. The ads loader is then released before the player.
     */
    public void release() {
        handler.removeCallbacks(watchingRunnable);
        fullscreenDialog.dismiss();
        player.removeListener(this);
        exoPlayerView.setPlayer(null);
        controlView.setPlayer(null);
        adsLoader.setPlayer(null);
        adsLoader.release();
        player.release();
    }

    /**
     * Position in float seconds, e.g. 12345 ms gives 12.345.
     */
    private float currentTimeSec() {
        return player.getCurrentPosition() / 1000f;
    }

    /**
     * Re-posts itself, so one post keeps the tick running until removeCallbacks stops it.
     */
    private void emitWatching() {
        eventEmitter.sendWatching(currentTimeSec());
        handler.postDelayed(watchingRunnable, WATCHING_INTERVAL_MS);
    }

    // Player listener events
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Watching is sent every 5 seconds while playing. Playback started by any path takes the
        // poster away.
        handler.removeCallbacks(watchingRunnable);
        if (isPlaying) {
            exoPlayerView.setHideCoverView(true);
            eventEmitter.sendPlaying(currentTimeSec());
            // The first watching tick comes five seconds after playback starts, not at once.
            handler.postDelayed(watchingRunnable, WATCHING_INTERVAL_MS);
        } else {
            eventEmitter.sendPaused(currentTimeSec());
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY && !durationRetrieved) {
            durationRetrieved = true;
            // Long division truncates to whole seconds, e.g. 95999 ms sends 95.
            eventEmitter.sendDurationRetrieved(player.getDuration() / 1000);
        } else if (playbackState == Player.STATE_ENDED) {
            // Also whole seconds, unlike the float seconds of the other events.
            eventEmitter.sendEnded(player.getCurrentPosition() / 1000);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason != Player.DISCONTINUITY_REASON_SEEK) {
            return;
        }
        // The direction comes from comparing the two positions. For example, 30000 ms to 10000 ms
        // is sent as a backward seek to 10.0, and equal positions count as forward.
        if (newPosition.positionMs < oldPosition.positionMs) {
            eventEmitter.sendSeekBackward(newPosition.positionMs / 1000f);
        } else {
            eventEmitter.sendSeekForward(newPosition.positionMs / 1000f);
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        // Only a volume of exactly 0 counts as muted.
        eventEmitter.sendMuteState(volume == 0f, currentTimeSec());
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Throwable cause = error.getCause();
        // Only an HTTP 403 in the cause sends an event, and other errors send none.
        if (cause instanceof HttpDataSource.InvalidResponseCodeException
                && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 403) {
            eventEmitter.sendUnauthorized(currentTimeSec());
        }
    }
}
