/*
 * Renders one ad slot of the vertical video feed from a VerticalVideoAdModel. updateForAdState
 * reads the model's load state, and while the state is LOADING it waits through a loaded listener.
 * A NO_AD state then shows a fallback message; a LOADED state stacks the ad media, a click catcher
 * and a control overlay inside the inflated container. Playback runs through the ad's
 * VideoController, whose lifecycle callbacks start and stop a 250 ms main-thread tick that pushes
 * the current position to the overlay. The mute choice is saved in shared preferences and applied
 * to each new ad. After release the containers are null, so configureView must inflate a fresh
 * layout before another ad can be shown.
 */
package com.lorrozo.Module.VerticalVideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.lorrozo.R;

import utils.ViewUtils;

/**
 * Hosts one native custom-format ad in the vertical video feed. It layers the ad media, a
 * full-size click catcher and a VerticalVideoAdOverlayView control overlay, and keeps them in
 * step with a VerticalVideoAdModel.
 */
public class VerticalVideoAdView extends FrameLayout {
    /**
     * Kept for creating child views and inflating the layout.
     */
    private final Context context;
    /**
     * Taken from the ThemedReactContext at construction and used only to reach the volume shared
     * preferences.
     */
    private final Activity activity;

    private VerticalVideoAdModel model;
    /**
     * contentView is the inflated root, and adContainer is its "video_container" child. release
     * sets both to null.
     */
    private ViewGroup contentView;
    private FrameLayout adContainer;
    /**
     * Set only when the model is LOADED. While it is null, togglePlayback and togglePlayerVolume
     * return early and the progress tick stops.
     */
    private NativeCustomFormatAd nativeAd;
    private FrameLayout clickOverlay;
    private VerticalVideoAdOverlayView playerOverlay;
    /**
     * Checked and cancelled before fades, and reset to null by cancelOverlayAnimation.
     */
    private ViewUtils.DelayedTask overlayHideTask;

    /**
     * The stored float is 1f for sound on and 0f for muted.
     */
    private final String volumePrefsName = "VERTICAL_VIDEO_VOLUME_STATE";
    private final String volumeKey = "IS_MUTED";
    private boolean hasLaidOut = false;
    /**
     * Ensures onVideoStart records an impression only once until stopPlayback(true) or release
     * clears it.
     */
    private boolean videoStarted = false;

    private ReelModel reelModel = null;
    /**
     * Set by release and cleared by configureView. Callers read it through isReleased.
     */
    private boolean released = false;

    /**
     * Gates autoplay in populateAdView. It is set by setIsInViewport and configureView, and
     * cleared by release.
     */
    private boolean inViewport = false;
    private VideoEventEmitter eventEmitter = null;

    // video progress tick
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the only tick this handler reacts to.
            if(msg.what == 1) {
                if(nativeAd != null) {
                    if(playerOverlay != null) {
                        // The cast to long truncates the fraction, so a current time of 12.9
                        // reaches the overlay as 12.
                        long pos = (long) nativeAd.getMediaContent().getCurrentTime();
                        playerOverlay.setPosition(pos);
                    }
                    // Re-posts itself every 250 ms for as long as nativeAd is non-null, even when
                    // there is no overlay. The chain ends at the first tick that finds nativeAd
                    // null, or when removeProgressTicks drops the pending message.
                    this.sendMessageDelayed(this.obtainMessage(1), 250);
                }
            }
        }
    };
    private void removeProgressTicks() {
        progressHandler.removeMessages(1);
    }
    private void sendProgressTick() {
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * Starts true because the overlay is shown as soon as it is created. It flips on every tap of
     * the click catcher.
     */
    private boolean overlayVisible = true;
    /**
     * A single Runnable instance, posted again on every requestLayout.
     */
    private final Runnable layoutRunnable = () -> remeasureLayout();

    /**
     * Android refuses to add a view that already has a parent, so callers detach a view here
     * before adding it to a new container.
     */
    private void removeFromParent(View view) {
        if(view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    private void openDestinationUrl() {
        if(nativeAd != null) {
            nativeAd.performClick("DEST_URL");
        }
    }

    public void togglePlayerVolume() {
        if (nativeAd == null) {
            Log.e("VerticalVideoAdView", "Error on togglePlayerVolume, player has not been initialized.");
            return;
        }

        // Image-only ads have no video to mute, so the toggle does nothing for them.
        final boolean hasVideoContent = nativeAd.getMediaContent().hasVideoContent();
        if (!hasVideoContent) return;

        final VideoController controller = nativeAd.getMediaContent().getVideoController();
        final boolean isMuted = controller.isMuted();
        controller.mute(!isMuted);
        // isMuted is the state before the toggle. Going from muted to unmuted saves 1f, and going
        // from unmuted to muted saves 0f.
        saveVolumePreference(isMuted ? 1f : 0f);
    }

    private void saveVolumePreference(float volume) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(
            volumePrefsName,
            Context.MODE_PRIVATE
        ).edit();

        editor.putFloat(volumeKey, volume);
        editor.apply();
    }

    /**
     * Stops and releases the player, or only pauses it.
     *
     * @param shouldRelease true to stop the player and release the view, false to pause.
     */
    public void stopPlayback(boolean shouldRelease) {
        // With no playable video, the only action is a teardown and model reload, and only when
        // the model holds an ad while reporting NO_AD.
        if (nativeAd == null || nativeAd.getMediaContent() == null || !nativeAd.getMediaContent().hasVideoContent()) {
            if (model.getNativeAd() != null &&
                model.getAdState() == VerticalVideoAdModel.AdLoadState.NO_AD) {
                releaseAndClear(false);
            }
            return;
        }

        final VideoController controller = nativeAd.getMediaContent().getVideoController();

        if(shouldRelease) {
            Log.d("VerticalVideoAdView", "stop");
            // Clearing the flag lets the next onVideoStart record an impression again.
            videoStarted = false;
            controller.stop();
            releaseAndClear(false);
        } else {
            Log.d("VerticalVideoAdView", "pause");
            controller.pause();
        }
    }

    /** Toggles between playing and pausing the video. */
    private void togglePlayback() {
        if (nativeAd == null) {
            Log.e("VerticalVideoAdView", "Error on togglePlayerPlayingStatus, reason: player is not initialized");
            return;
        }

        // Read the playing status, toggle it
        final VideoController controller = nativeAd.getMediaContent().getVideoController();
        // The code treats playback state 1 as playing. Any other state leads to play().
        boolean isPlaying = controller.getPlaybackState() == 1;

        if (isPlaying) {
            stopPlayback(false);
        } else {
            controller.play();
        }

        // The icon shows the new state: it was playing, so it now shows paused, and the other way
        // round. This step needs playerOverlay to exist.
        playerOverlay.updatePlayIcon(!isPlaying);
    }

    private void toggleOverlayVisibility() {
        // A tap on a visible overlay fades it out over 1000 ms, and the next tap fades it back in
        // over 100 ms. The flag flips even when the fade-out is skipped because the description is
        // expanded.
        if(overlayVisible) {
            scheduleOverlayHide();
            overlayVisible = false;
        } else {
            cancelOverlayAnimation();
            overlayVisible = true;
        }
    }

    /** Releases the ad and clears the player views. */
    public void release() {
        Log.d("VerticalVideoAdView", "release video ad instances");

        // After release the ad does not autoplay again until setIsInViewport(true) or
        // configureView(true) sets the flag.
        inViewport = false;

        if (nativeAd != null) {
            nativeAd = null;
            videoStarted = false;
        }

        if (adContainer != null) {
            // The overlays are detached explicitly and then every remaining child is removed,
            // which leaves the container empty.
            adContainer.removeView(playerOverlay);
            adContainer.removeView(clickOverlay);
            adContainer.removeAllViews();
        }

        if(this.contentView != null) {
            contentView.removeAllViews();
        }

        playerOverlay = null;
        clickOverlay = null;

        released = true;
        adContainer = null;
        contentView = null;
    }

    private void remeasureLayout() {
        final int width = getWidth();
        final int height = getHeight();

        // Measures at the current size with exact specs and lays out at the current bounds, so
        // newly added children get sized and placed without waiting for a parent pass.
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );

        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /** Synchronizes overlay state to the current model instance. */
    public void syncOverlayWithModel() {
        if (playerOverlay == null) {
            Log.e("VerticalVideoAdView", "Error on syncOverlayViewWithModel, reason: playerOverlay has not been initialized");
            return;
        }

        if (model == null) {
            Log.e("VerticalVideoAdView", "Error on syncOverlayViewWithModel, reason: model has not been initialized");
            return;
        }

        // The overlay is refreshed first, and then its description is reset and collapsed.
        playerOverlay.refreshOnUiThread();
        resetOverlayState();
    }

    private void showErrorMessage(String message) {
        if(adContainer == null) return;

        TextView errorMessage = new TextView(context);
        errorMessage.setText(message);

        // Replaces the container's content with the message, then makes contentView the only child
        // of this view again.
        adContainer.removeAllViews();
        adContainer.addView(errorMessage);

        removeAllViews();
        addView(this.contentView);

        errorMessage.setGravity(Gravity.CENTER);
        requestLayout();
    }

    private void populateFromModel() {
        if (model == null) return;

        if (model.getAdState() == VerticalVideoAdModel.AdLoadState.NO_AD) {
            if(adContainer != null) {
                showErrorMessage("Maaf, video tidak dapat ditampilkan saat ini.");

                // Passing true creates the overlay with its controls hidden, but only when no
                // overlay exists yet.
                createPlayerOverlay(true);
                ensureClickableOverlay();

                if(playerOverlay != null) {
                    playerOverlay.setModel(model);
                    refreshOverlay();
                }

                // Adding the click catcher before playerOverlay keeps the overlay drawn above it
                // in the FrameLayout.
                removeFromParent(clickOverlay);
                adContainer.addView(clickOverlay);

                removeFromParent(playerOverlay);
                adContainer.addView(playerOverlay);
            }
        } else if (model.getAdState() == VerticalVideoAdModel.AdLoadState.LOADED) {
            final NativeCustomFormatAd ad = model.getNativeAd();

            nativeAd = ad;

            setupPlayerOverlay();
            ensureClickableOverlay();

            if(playerOverlay != null) {
                playerOverlay.setModel(model);

                // The cast truncates the media duration to a whole number before it is handed to
                // the overlay.
                final long duration = (long) ad.getMediaContent().getDuration();
                playerOverlay.setDuration(duration);

                refreshOverlay();
            }

            Log.d("VerticalVideoAdView", "populate ad view onAdLoaded");
            populateAdView(ad);
        }
    }

    private void populateAdView(NativeCustomFormatAd nativeAd) {
        Log.d("VerticalVideoAdView", "populateAdView");

        MediaContent mediaContent = nativeAd.getMediaContent();
        // Returns without change after release, because the container is null then.
        if (adContainer == null) return;

        if (mediaContent != null && mediaContent.hasVideoContent()) {
            MediaView
                mediaView = new MediaView(adContainer.getContext());

            mediaView.setMediaContent(mediaContent);

            // Clears any earlier media or message so that only the new MediaView sits at the
            // bottom.
            adContainer.removeAllViews();

            removeFromParent(mediaView);
            // The children are stacked bottom to top: media, then the full-size click catcher,
            // then the control overlay.
            adContainer.addView(mediaView);

            removeFromParent(clickOverlay);
            adContainer.addView(clickOverlay);

            removeFromParent(playerOverlay);
            adContainer.addView(playerOverlay);

            final VideoController videoController = mediaContent.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    Log.d("VerticalVideoAdView", "Video End");
                    removeProgressTicks();
                    // Playing again on end makes the ad video loop.
                    videoController.play(); // replay
                }

                @Override
                public void onVideoPause() {
                    super.onVideoPause();
                    Log.d("VerticalVideoAdView", "Video Pause");
                    removeProgressTicks();
                }

                @Override
                public void onVideoPlay() {
                    super.onVideoPlay();
                    Log.d("VerticalVideoAdView", "Video Play");
                    playerOverlay.updatePlayIcon(true);
                    // Starts the position tick; onVideoPause and onVideoEnd remove it.
                    sendProgressTick();
                }

                @Override
                public void onVideoStart() {
                    super.onVideoStart();
                    Log.d("VerticalVideoAdView", "Video Start");
                    boolean hasNativeAd = VerticalVideoAdView.this.nativeAd != null;
                    // Records an impression on the first start only, while an ad is attached.
                    if(hasNativeAd && !videoStarted) {
                        videoStarted = true;
                        VerticalVideoAdView.this.nativeAd.recordImpression();
                    }
                }
            });

            final float volume = getVolumePreference();
            // A stored 0f mutes the ad; any other value leaves it unmuted.
            videoController.mute(volume == 0f);

            Log.d("VerticalVideoAdView", "playbackState: " + videoController.getPlaybackState());

            if (this.nativeAd != null) {
                this.nativeAd.recordImpression();
                // An impression is recorded here whenever an ad is attached. Playback starts
                // automatically only when the state is 0 and the view is in the viewport.
                if(videoController.getPlaybackState() == 0 && this.inViewport) {
                    videoController.play();
                }
            }
        } else {
            adContainer.removeAllViews();

            // if no video
            final NativeAd.Image
                img     = nativeAd.getImage("BANNER_IMAGE");

            final Drawable
                imgDrawable     = img != null ? img.getDrawable() : null;

            if(imgDrawable != null) {
                final ImageView adImage = new ImageView(context);

                adImage.setAdjustViewBounds(true);
                adImage.setImageDrawable(imgDrawable);
                adImage.setOnClickListener((view) -> {
                    nativeAd.performClick("BANNER_IMAGE");
                });

                adContainer.addView(adImage);
            } else {
                final TextView
                    text = new TextView(context)
                        ;
                text.setText("No video content!");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                adContainer.addView(text);
            }
        }

        // The overridden requestLayout also posts the manual measure and layout pass.
        requestLayout();
    }

    /** Disposes the current instances. */
    public void releaseAndClear(boolean skipReload) {
        release();

        // With skipReload false, the loaded listener is detached first so a pending load cannot
        // repopulate this view, and then the model reloads. With skipReload true, the model is
        // left untouched.
        if(model != null && !skipReload) {
            model.setLoadedListener(null);
            model.reload();
        }
    }

    /** Sets the visibility of the ad. */
    public void setIsInViewport(boolean isInViewport) {
        // Only stores the flag. It takes effect the next time populateAdView runs.
        inViewport = isInViewport;
    }

    /** Returns the assigned model instance. */
    public VerticalVideoAdModel getModel() {
        return model;
    }

    /** Assigns the model instance then sync it. */
    public void setModel(VerticalVideoAdModel model) {
        // Unlike applyModel, this builds or waits for the ad content according to the model's
        // state.
        applyModel(model, false);
        updateForAdState();
    }

    public void applyModel(VerticalVideoAdModel model, boolean shouldSync) {
        this.model = model;

        if(playerOverlay != null) {
            playerOverlay.setModel(model);
        }

        // When shouldSync is true, the overlay is refreshed and its description reset. Otherwise
        // only the reference is stored.
        if(shouldSync) {
            refreshOverlay();
        }
    }

    /** Sets the metadata values of the current main content in screen. */
    public void setReelModel(ReelModel data) {
        reelModel = data;
        if(playerOverlay != null) playerOverlay.setReelModel(data);
    }

    /** Reset playback overlay state, such as description text, and collapse the text. */
    public void resetOverlayState() {
        if(playerOverlay != null) {
            playerOverlay.resetDescription();
            playerOverlay.collapseDescription();
        }
    }

    /**
     * Requires a non-null model. Any state other than LOADED, NO_AD or LOADING leaves the view
     * unchanged.
     */
    public void updateForAdState() {

        Log.d("VerticalVideoAdView", "Ad: " + model.getNativeAd());
        Log.d("VerticalVideoAdView", "Ad State: " + model.getAdState() + ", position: " + model.getPosition());

        switch (model.getAdState()) {
            case LOADED:
            case NO_AD:
                populateFromModel();
                break;
            case LOADING:
                // While the ad is loading, population is deferred until the model calls this
                // listener.
                model.setLoadedListener(
                    () -> {
                        populateFromModel();
                    }
                );

                break;
        }
    }

    public void refreshOverlay() {
        syncOverlayWithModel();
    }

    public float getVolumePreference() {
        // When nothing has been saved, the default follows the device: 0f if the device is muted,
        // 1f otherwise.
        final boolean isMuted = ViewUtils.isDeviceMuted(this.context);
        final float defaultValue = isMuted ? 0f : 1f;

        return activity.getSharedPreferences(volumePrefsName, Context.MODE_PRIVATE)
            .getFloat(volumeKey, defaultValue);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Request one more layout pass after the first layout.
        if(!hasLaidOut) {
            hasLaidOut = true;
            requestLayout();
        }
    }

    @Override
    public void requestLayout() {
        // Every layout request also queues layoutRunnable, which performs the manual measure and
        // layout at the current size.
        super.requestLayout();
        post(layoutRunnable);
    }

    private void setupPlayerOverlay() {
        createPlayerOverlay(false);
    }

    private void configureDefaultView() {
        configureView(false);
    }

    private void createPlayerOverlay(boolean hideDetails) {
        // Only the first call creates the overlay, so a later call's hideDetails has no effect. An
        // overlay built for a loaded ad keeps its controls even if a later NO_AD populate asks to
        // hide them.
        if(playerOverlay != null) return;

        playerOverlay = new VerticalVideoAdOverlayView(context);
        playerOverlay.setOnActionButtonClick(
            (action, view) -> onOverlayAction(action, view)
        );

        if(hideDetails) playerOverlay.hideControls();

        // The initial volume icon follows the stored preference, for example 0f shows the volume
        // as off.
        final boolean isVolumeOff = getVolumePreference() == 0f;
        playerOverlay.setVolumeStatus(isVolumeOff);

        if(reelModel != null) {
            playerOverlay.setReelModel(reelModel);
        }
    }

    private void ensureClickableOverlay() {
        if (clickOverlay != null) return;

        // A transparent, full-size frame that catches taps anywhere over the media and toggles the
        // overlay.
        clickOverlay = new FrameLayout(context);
        clickOverlay.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));

        clickOverlay.setOnClickListener((v) -> onOverlayClicked(v));
    }

    private void onOverlayAction(VerticalVideoAdOverlayView.ButtonAction buttonAction, View view) {
        switch (buttonAction) {
            case TOGGLE_PLAY -> {
                togglePlayback();
            }

            case TOGGLE_VOLUME -> {
                if(nativeAd != null && nativeAd.getMediaContent().hasVideoContent()) {
                    final VideoController videoController = nativeAd.getMediaContent().getVideoController();
                    final boolean muted = videoController.isMuted();

                    // setVolumeStatus receives the volume-off state after the toggle: currently
                    // muted gives false.
                    playerOverlay.setVolumeStatus(!muted);

                    togglePlayerVolume();
                }
            }

            case CLOSE -> {
                // The close action is ignored when no emitter has been set.
                if(this.eventEmitter == null) return;

                this.eventEmitter.sendCloseAdsEvent();
            }

            case CLICK_CTA -> {
                openDestinationUrl();
            }
        }
    }

    private void onOverlayClicked(View view) {
        Log.d("VerticalVideoAdView", "on click clickable overlay");
        toggleOverlayVisibility();
    }

    private void scheduleOverlayHide() {
        if (overlayHideTask != null) {
            playerOverlay.clearAnimation();
            ViewUtils.cancelDelayed(overlayHideTask);
        }

        // The fade-out is skipped while the description text is expanded.
        if(playerOverlay == null || playerOverlay.getIsDescriptionTextExpanded()) return;

        ViewUtils.fadeOut(playerOverlay, 1000);
    }

    private void cancelOverlayAnimation() {
        if(overlayHideTask != null) {
            ViewUtils.cancelDelayed(overlayHideTask);
        }

        if(playerOverlay != null) {
            ViewUtils.fadeIn(playerOverlay, 100);
        }

        overlayHideTask = null;
    }

    public boolean isReleased() {
        return released;
    }

    public void setEventEmitter(VideoEventEmitter emitter) {
        this.eventEmitter = emitter;
    }

    public VerticalVideoAdView(@NonNull Context context) {
        this(context, null);
    }
    public VerticalVideoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VerticalVideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
    /**
     * Every shorter constructor delegates here. The context must be a ThemedReactContext, or the
     * cast fails.
     */
    public VerticalVideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        activity = ((ThemedReactContext) context)
            .getCurrentActivity();

        // Builds the initial layout with the view treated as outside the viewport.
        configureDefaultView();
    }

    public void configureView(boolean inViewport) {
        Log.d("VerticalVideoAdView", "configureView. isInViewport: " + inViewport);

        this.inViewport = inViewport;

        // Each call discards the previous layout and inflates a fresh one.
        removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the XML root's layout params are ignored. addView then applies
        // FrameLayout's default MATCH_PARENT params.
        final ViewGroup appLayout = (ViewGroup) inflater.inflate(R.layout.vertical_video_ad_view, null, false);
        contentView = appLayout;

        adContainer = appLayout.findViewById(R.id.video_container);

        addView(appLayout);
        requestLayout();

        Log.d("VerticalVideoAdView", "nativeCustomFormatAd: " + nativeAd);
        Log.d("VerticalVideoAdView", "model: " + (model != null ? model.getPosition() : null));
        Log.d("VerticalVideoAdView", "ad: " + (model != null ? model.getNativeAd() : null));
        Log.d("VerticalVideoAdView", "ad state: " + (model != null ? model.getAdState() : null));

        // Clearing the flag marks the view as ready to show an ad again after release.
        if(released) released = false;

    }
}
