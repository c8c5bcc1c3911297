/*
 * Renders ExoPlayer video output inside an aspect-ratio frame and gives ad playback its overlay
 * group. The frame holds a fixed child stack: the video surface at index 0, a black shutter at 1,
 * the ad overlay at 2 and an optional cover at 3. setPlayer binds the surface and registers a
 * listener that updates the aspect ratio, hides the shutter on the first rendered frame and
 * rebuilds a visible cover. Layout requests also post a manual measure and layout pass.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.TrackGroupArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class IMAVideoPlayerView extends FrameLayout implements AdViewProvider {
    private final AspectRatioFrameLayout aspectRatioFrame; // container view of a player window
    private final View shutterView; // dark view before loading actual window
    private final FrameLayout adOverlayFrame;
    private final Context context;
    private final ViewGroup.LayoutParams matchParentParams;

    /**
     * Always the child at index 0 of aspectRatioFrame; recreateVideoSurface replaces it.
     */
    private View videoSurface;
    private ExoPlayer player;

    private boolean useTextureView = true; // use TextureView for video output
    private boolean useSecureSurface = false;
    /**
     * When true, the shutter is kept invisible each time its visibility is reapplied.
     */
    private boolean hideShutterView = false;

    private ViewGroup coverLayout;
    /**
     * Kept so onVideoSizeChanged can rebuild the cover with the same image and click handler.
     */
    private String coverUrl;
    private OnClickListener coverClickListener;
    private final PlayerEventListener playerListener; // player's listener

    public IMAVideoPlayerView(Context context) {
        this(context, null);
    }

    public IMAVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMAVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This single params object is reused for the surface, shutter, overlay and cover.
        matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerListener = new PlayerEventListener();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        aspectRatioFrame = new AspectRatioFrameLayout(context);
        aspectRatioFrame.setLayoutParams(params);

        shutterView = new View(getContext());
        shutterView.setLayoutParams(matchParentParams);
        shutterView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        // Runs while the frame is empty and player is null, so it only puts the surface at index 0
        // before the shutter and overlay take indexes 1 and 2.
        recreateVideoSurface();

        adOverlayFrame = new FrameLayout(context);
        aspectRatioFrame.addView(shutterView, 1, matchParentParams);
        aspectRatioFrame.addView(adOverlayFrame, 2, matchParentParams);
        // addViewInLayout adds the frame without requesting another layout pass from inside the
        // constructor.
        addViewInLayout(aspectRatioFrame, 0, params);
    }

    private void clearVideoSurface() {
        if (videoSurface instanceof TextureView) {
            // Must run while player still refers to the old player; setPlayer calls it before
            // replacing the field.
            player.clearVideoTextureView((TextureView)videoSurface);
        } else if (videoSurface instanceof SurfaceView) {
            player.clearVideoSurfaceView((SurfaceView)videoSurface);
        }
    }

    private void handleCoverClick(OnClickListener onClickListener, View onClickView) {
        // The cover is hidden before the click is forwarded, so the video beneath is visible while
        // the handler runs.
        setHideCoverView(true);
        onClickListener.onClick(onClickView);
    }

    @Override
    public ViewGroup getAdViewGroup() {
        // adOverlayFrame is assigned in the constructor, so this check passes once construction is
        // done.
        return Assertions.checkStateNotNull(
            adOverlayFrame, "exo_ad_overlay must be present for ad playback");
    }

    public void resetLayout() {
        aspectRatioFrame.resetAspectRatio();
    }

    public void showAdCover(String coverURL, OnClickListener onClickListener) {
        coverUrl = coverURL;
        coverClickListener = onClickListener;

        // Each call builds a new cover, which replaces any previous one at index 3.
        coverLayout = new RelativeLayout(getContext());
        coverLayout.setLayoutParams(matchParentParams);

        ImageView coverImage = new ImageView(getContext());
        coverImage.setLayoutParams(matchParentParams);
        Glide.with(getContext()).load(coverURL).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(coverImage);

        ImageButton playButton = new ImageButton(getContext());
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The size is converted from 100 dp to pixels; at a density of 2.0 the button is 200 by
        // 200 px.
        int playIconSize = (int) (100 * scale);
        playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playButton.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(playIconSize, playIconSize);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        TypedValue outValue = new TypedValue();
        // Resolving with resolveRefs set to true yields the resource id of the theme's borderless
        // ripple background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        playButton.setBackgroundResource(outValue.resourceId);
        playButton.setLayoutParams(buttonParams);
        playButton.setImageResource(androidx.media3.ui.R.drawable.exo_icon_play);

        coverLayout.addView(coverImage);
        coverLayout.addView(playButton);

        // Only covers are placed at index 3, so any child found there is an earlier cover, and at
        // most one is kept.
        if (aspectRatioFrame.getChildAt(3) != null)
            aspectRatioFrame.removeViewAt(3);
        aspectRatioFrame.addView(coverLayout, 3, matchParentParams);

        playButton.setOnClickListener(view -> handleCoverClick(onClickListener, view));
    }

    private void attachVideoSurface() {
        if (videoSurface instanceof TextureView) {
            player.setVideoTextureView((TextureView)videoSurface);
        } else if (videoSurface instanceof SurfaceView) {
            player.setVideoSurfaceView((SurfaceView)videoSurface);
        }
    }

    /**
     * Shows the shutter, subject to hideShutterView, only when no video renderer has a track
     * group; otherwise it returns early and leaves the shutter unchanged.
     */
    private void updateShutterForVideoTracks() {
        if (player == null) {
            return;
        }
        // Leave the shutter alone while a video track is selected
        TrackGroupArray trackGroups = player.getCurrentTrackGroups();
        for (int i = 0; i < trackGroups.length; i++) {
            if (player.getRendererType(i) != C.TRACK_TYPE_VIDEO || trackGroups.get(i) == null) {
                continue;
            }
            return;
        }
        shutterView.setVisibility(hideShutterView ? INVISIBLE : VISIBLE);
    }

    private void applyShutterVisibility() {
        shutterView.setVisibility(hideShutterView ? View.INVISIBLE : View.VISIBLE);
    }

    private void recreateVideoSurface() {
        View newSurface;
        // Secure output needs a SurfaceView, because setSecure exists only on SurfaceView, so it
        // overrides useTextureView.
        if (useTextureView && !useSecureSurface) {
            newSurface = new TextureView(context);
        } else {
            SurfaceView basicSurfaceView = new SurfaceView(context);
            if (useSecureSurface) {
                basicSurfaceView.setSecure(true);
            }
            newSurface = basicSurfaceView;
        }
        newSurface.setLayoutParams(matchParentParams);
        videoSurface = newSurface;
        // Replacing only index 0 keeps the shutter, overlay and cover at their fixed indexes.
        if (aspectRatioFrame.getChildAt(0) != null)
            aspectRatioFrame.removeViewAt(0);
        aspectRatioFrame.addView(videoSurface, 0, matchParentParams);

        if (player != null) {
            // A newly created surface is bound to an existing player right away.
            attachVideoSurface();
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request also queues layoutRunnable for a later turn of the message loop.
        post(layoutRunnable);
    }

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            // EXACTLY specs at the current width and height keep this view's size unchanged while
            // its children are measured and positioned again.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public void setHideCoverView(boolean hide) {
        // Before the first showAdCover there is no cover, so this does nothing.
        if (coverLayout != null) {
            coverLayout.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setHideShutterView(boolean hide) {
        hideShutterView = hide;
        applyShutterVisibility();
    }

    public void setPlayer(ExoPlayer player) {
        // Passing the same player again returns early, so the listener is never registered twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            clearVideoSurface();
        }
        this.player = player;
        // The shutter is shown again for the new player until onRenderedFirstFrame hides it,
        // unless hideShutterView is set.
        shutterView.setVisibility(hideShutterView ? View.INVISIBLE : View.VISIBLE);
        if (player != null) {
            attachVideoSurface();
            player.addListener(playerListener);
        }
    }

    public void setResizeMode(int resizeMode) {
        if (aspectRatioFrame.getResizeMode() != resizeMode) {
            aspectRatioFrame.setResizeMode(resizeMode);
            // A relayout is queued only when the mode actually changes.
            post(layoutRunnable);
        }
    }

    public void setUseTextureView(boolean useTextureView) {
        if (useTextureView != this.useTextureView) {
            this.useTextureView = useTextureView;
            recreateVideoSurface();
        }
    }

    private final class PlayerEventListener implements Player.Listener {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Read before the ratio is set: a ratio of 0 means no size has been applied yet, and
            // that first change needs a queued relayout.
            boolean isInitialRatio = aspectRatioFrame.getAspectRatio() == 0;
            // For example, 1920 by 1080 with a pixel ratio of 1.0 gives about 1.78, and a height
            // of 0 falls back to 1.
            aspectRatioFrame.setAspectRatio(videoSize.height == 0 ? 1 : (videoSize.width * videoSize.pixelWidthHeightRatio) / videoSize.height);
            // The cover is rebuilt only while it is visible, so a cover hidden after a click stays
            // hidden.
            if (coverUrl != null && coverLayout != null && coverLayout.getVisibility() == View.VISIBLE) {
                showAdCover(coverUrl, coverClickListener);
            }
            if (isInitialRatio) {
                post(layoutRunnable);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            shutterView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {
            updateShutterForVideoTracks();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {}

        @Override
        public void onPlaybackStateChanged(int playbackState) {}

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

        @Override
        public void onRepeatModeChanged(int repeatMode) {}

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        @Override
        public void onPlayerError(PlaybackException error) {}

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {}
    }
}
