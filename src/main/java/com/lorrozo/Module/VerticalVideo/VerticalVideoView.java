/*
 * Wraps one ExoPlayer in a React Native view that shows a video, a tappable overlay and the
 * player's control bar, and reports playback and overlay actions through a VideoEventEmitter. A
 * caller supplies the item with setModel, the shared reel state with setReelModel and the emitter
 * with setEventEmitter. syncViewsWithModel, or setModel with true, then refreshes the overlay and,
 * through updatePlayerView, creates the player lazily and loads the item's URI on repeat. Player
 * callbacks drive the buffering spinner, a one-second progress loop that updates the reel's
 * current time and emits watching and ended events, and a five-second retry that re-emits the
 * unauthorized event until a reload clears it. The mute state is kept as a volume float in private
 * shared preferences, so every instance reads the same setting. releasePlayer drops the player and
 * the inflated views, and reattachViews rebuilds them, reusing the overlay unless the release was
 * permanent.
 */
package com.lorrozo.Module.VerticalVideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrozo.R;

import utils.ViewUtils;

public class VerticalVideoView extends FrameLayout implements Player.Listener
{
  private final String tag = "VerticalVideoView";

  /**
   * Kept from the constructor for the device-mute check in getVolumePreference and for
   * re-inflating views in reattachViews.
   */
  private final Context context;
  /**
   * Taken from a ThemedReactContext, so the constructor throws ClassCastException for any other
   * Context; it is used only to open the volume preferences.
   */
  private final Activity activity;

  private ExoPlayer player;
  private PlayerView playerView;
  private @Nullable PlayerControlView playerControlView;

  private VerticalVideoOverlayView overlayView;
  private ProgressBar bufferingProgressBar;

  /**
   * Shared reel state that receives the current time, playing status and mute status; most of
   * these updates are skipped with a warning while it is null.
   */
  private ReelModel reelModel = null;
  /**
   * Item whose URI updatePlayerView loads; both updatePlayerView and syncOverlayViewWithModel do
   * nothing while it is null.
   */
  private ReactVideoItem model = null;
  private VideoEventEmitter eventEmitter = null;

  /**
   * Set by onPlayerError when the cause text contains "403"; while true, play requests emit the
   * unauthorized event instead of playing, and STATE_IDLE skips prepare().
   */
  private boolean isUnauthorized = false;
  /**
   * Set once the player is released and cleared again when setupViews rebuilds the views.
   */
  public boolean released = false;
  /**
   * Guards the ended event so it fires once per pass through a clip.
   */
  private boolean endEmitted = false;

  /**
   * The preference stores the player volume, 0 for muted and 1 for sound, under IS_MUTED in this
   * private file.
   */
  private final String volumePrefsName = "VERTICAL_VIDEO_VOLUME_STATE";
  private final String volumeKey = "IS_MUTED";

  /**
   * Tells toggleOverlay whether to hide or show next; forceHideOverlay in setupViews sets it to
   * false before the first tap.
   */
  private boolean isOverlayVisible = true;

  @Nullable
  private ViewUtils.DelayedTask overlayHideTask;
  @Nullable
  private ViewUtils.DelayedTask unauthorizedRetryTask;

  /**
   * This handler is shared by all instances. Each instance posts its own progressRunnable, so
   * removeCallbacks in onIsPlayingChanged stops only this view's progress loop.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Held in a field so that removeCallbacks matches the same Runnable instance that was posted.
   */
  Runnable progressRunnable = this::listenToPlayerProgressBar;

  public VerticalVideoView(Context context)
  {
    this(context, null);
  }

  public VerticalVideoView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public VerticalVideoView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    this(context, attrs, defStyleAttr, 0);
  }

  public VerticalVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.context = context;
    this.activity = ((ThemedReactContext) context).getCurrentActivity();

    this.setupViews(context);
  }

  private void setupViews(Context context)
  {
    // The overlay is created only once and survives a non-permanent release, so reattachViews
    // keeps its model and state.
    if (null == overlayView) {
      overlayView = this.createOverlayView(context);
    }

    // Inflation runs on every call because releaseViews drops the player view and the control
    // view.
    this.inflateLayout(context);
    this.forceHideOverlay();

    // The order sets the stacking: video at the bottom, the overlay above it and the control bar
    // on top.
    addView(playerView);
    addView(overlayView);
    addView(playerControlView);

    if (this.released) {
      this.released = false;
    }
  }

  private void inflateLayout(Context context)
  {
    // Inflated without a parent only to look up its children; the player view is then detached so
    // it can be added to this FrameLayout, since a view may have only one parent at a time.
    ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vertical_video_view, null);
    playerView = view.findViewById(R.id.player_view);

    if (playerView == null) {
      Log.e(tag, "Error on inflating vertical_video_view, view with id player_view is not exist");
      return;
    }

    // Stops the screen from dimming while this player view is attached.
    playerView.setKeepScreenOn(true);
    view.removeView(playerView);
    bufferingProgressBar = playerView.findViewById(R.id.buffering_progress_bar);

    // The ExoPlayer controller is taken out of the player view below and added directly to this
    // view, so it sits above the overlay and fades with it.
    playerControlView = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);

    if (playerView == null) {
      Log.e(tag, "Error on inflating vertical_video_view, view with id exo_controller is not exist");
      return;
    }

    // A tap on the video toggles the overlay and the controls, not playback.
    playerView.setOnClickListener(this::onPlayerClicked);
    playerView.removeView(playerControlView);
  }

  private VerticalVideoOverlayView createOverlayView(Context context)
  {
    Log.d(tag, "Init Player Overlay (VerticalVideoOverlayView)");
    VerticalVideoOverlayView overlay = new VerticalVideoOverlayView(context);
    // The lambda captures this overlay instance, so each action reports the overlay that raised
    // it.
    overlay.setOnActionButtonClick((actionType, actionData) -> this.onOverlayAction(overlay, actionType, actionData));
    return overlay;
  }

  private void initPlayer(PlayerView playerView)
  {
    Log.d(tag, "Init Player (ExoPlayer)");

    // Built once per player lifetime; releasePlayerInternal sets the field back to null, so the
    // next call builds a fresh player.
    if (player == null) {
      player = new ExoPlayer.Builder(getContext()).build();

      // A preference of 0 counts as muted and any other value as sound; e.g. a stored 1.0 gives
      // muted false and full volume.
      float volumePreference = this.getVolumePreference();
      boolean muted = volumePreference == 0f;
      if (reelModel != null) {
        reelModel.setMuted(muted);
      } else {
        Log.w(tag, "Failed setMuted on createAndAssignExoPlayer, reelModel is not defined");
      }

      player.setVolume(volumePreference);

      overlayView.setVolumeStatus(volumePreference);
      // Registering this view makes the Player.Listener callbacks below drive the spinner, the
      // progress loop and the events.
      player.addListener(this);
    }

    // Binds the player to a freshly inflated player view, which has none after reattachViews.
    if (null == playerView.getPlayer() && player != null) {
      playerView.setPlayer(player);
    }
  }

  private void emitEnded()
  {
    if (null == eventEmitter) {
      Log.w(tag, "Failed on emit ended, eventEmitter is not defined");
      return;
    }
    eventEmitter.sendEndedEvent();
  }

  void showOverlayInstantly()
  {
    // A pending hide is cancelled so that a queued fade-out cannot undo this fade-in.
    if (null != overlayHideTask) {
      ViewUtils.cancelDelayed(overlayHideTask);
    }

    if (null != overlayView) {
      ViewUtils.fadeIn(overlayView, 100);
      ViewUtils.fadeIn(playerControlView, 100);
    }

    overlayHideTask = null;
  }

  private void hideOverlay()
  {
    // Without a player the overlay stays as it is.
    if (player == null) return;

    if (null != overlayHideTask) {
      this.overlayView.clearAnimation();
      ViewUtils.cancelDelayed(overlayHideTask);
    }

    // An expanded description keeps the overlay and controls visible; otherwise both fade out over
    // one second.
    if (overlayView != null && playerControlView != null && !overlayView.getIsDescriptionTextExpanded()) {
      ViewUtils.fadeOut(overlayView, 1000);
      ViewUtils.fadeOut(playerControlView, 1000);
    }
  }

  private void listenToPlayerProgressBar()
  {
    // Returning here without reposting ends the loop once the player has been released.
    if (null == player) return;

    // Positions are counted in whole seconds, e.g. 12,840 ms becomes 12.
    int currentTimeSecond = (int) player.getCurrentPosition() / 1000;
    int timelineSecond = (int) player.getDuration() / 1000;

    if (reelModel != null) {
      reelModel.setCurrentTime(currentTimeSecond);
    } else {
      Log.w(tag, "Failed setCurrentTime on listenToPlayerProgressBar, reelModel is not defined");
    }

    // A watching event goes out on each tick whose second is a positive multiple of five, such as
    // 5, 10 or 15.
    if (currentTimeSecond > 0 && currentTimeSecond % 5 == 0) {
      this.emitWatching();
    }

    // The end event fires once, when within a second of the duration, e.g. at 29 s of a 30 s clip.
    // onPositionDiscontinuity clears endEmitted when the clip repeats.
    if (timelineSecond - currentTimeSecond <= 1 && !this.endEmitted) {
      this.endEmitted = true;
      this.emitEnded();
    }

    // Reposts itself every second; onIsPlayingChanged removes it when playback stops.
    mainHandler.postDelayed(progressRunnable, 1000);
  }

  private void emitRepeat()
  {
    if (null == eventEmitter) {
      Log.w(tag, "Failed on emit repeat, eventEmitter is not defined");
      return;
    }
    eventEmitter.sendRepeatEvent();
  }

  private void emitWatching()
  {
    if (null == eventEmitter) {
      Log.w(tag, "Failed on emit enwatchingeventEmitter is not defined");
      return;
    }
    eventEmitter.sendWatchingEvent();
  }

  private void toggleOverlay()
  {
    if (player == null) {
      return;
    }

    if (isOverlayVisible) {
      this.hideOverlay();
      isOverlayVisible = false;
    } else {
      this.showOverlayInstantly();
      isOverlayVisible = true;
    }
  }

  private void togglePlayback()
  {
    if (this.player == null) {
      Log.e(tag, "Error on togglePlayerPlayingStatus, reason: player is not initialized");
      return;
    }

    // Chooses from the player's live state, not from reelModel.
    if (this.player.isPlaying()) {
      this.pausePlayer();
    } else {
      this.playPlayer();
    }
  }

  private void retryUnauthorized()
  {
    // Runs five seconds after scheduleRetry; while the flag stays set it emits again and
    // reschedules, so the event repeats every five seconds until updatePlayerView reloads the item
    // and clears the flag.
    if (this.isUnauthorized) {
      Log.d(tag, "Unauthorized still persist after 5 second, request again");
      if (null == eventEmitter) {
        Log.w(tag, "Failed on emit unauthorized, eventEmitter is not defined");
      } else {
        eventEmitter.sendUnauthorizedEvent();
      }

      scheduleRetry();
    } else {
      Log.d(tag, "Unauthorized is resolved");
      unauthorizedRetryTask = null;
    }
  }

  private void scheduleRetry()
  {
    // Cancelling first keeps at most one retry task pending.
    cancelRetry();
    unauthorizedRetryTask = ViewUtils.runDelayed(this::retryUnauthorized, 5000);
  }

  private void cancelRetry()
  {
    if (null != unauthorizedRetryTask) {
      ViewUtils.cancelDelayed(unauthorizedRetryTask);
    }
  }

  private void setShowBuffering(boolean isBuffering)
  {
    if (null == bufferingProgressBar) {
      Log.e(tag, "Error on setShowBuffering, reason: bufferingProgressBar is not initialized.");
      return;
    }

    // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
    bufferingProgressBar.setVisibility(isBuffering ? VISIBLE : GONE);
  }

  private void remeasure()
  {
    // Measures with EXACTLY specs of the current size and lays out at the current bounds, so
    // children added or changed since the last pass fit this view without waiting for a parent
    // layout.
    this.measure(
      MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.EXACTLY)
    );
    this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
  }

  /**
   * One shared instance, so scheduleRelayout posts the same Runnable each time.
   */
  private final Runnable relayoutRunnable = this::remeasure;

  private void scheduleRelayout()
  {
    // Posting defers the extra pass until after the layout currently in progress.
    post(relayoutRunnable);
  }

  private void releaseViews(boolean isPermanent)
  {
    // The player view and the controls are always dropped because setupViews inflates new ones;
    // the overlay is only detached unless the release is permanent.
    removeView(this.playerView);
    playerView = null;

    removeView(this.overlayView);
    if (isPermanent) {
      overlayView = null;
    }

    removeView(this.playerControlView);
    playerControlView = null;
  }

  private void saveVolumePreference(float volume)
  {
    // apply() updates the in-memory preference at once and writes to disk in the background, so
    // getVolumePreference sees the new value immediately.
    SharedPreferences prefs = activity.getSharedPreferences(volumePrefsName, Context.MODE_PRIVATE);
    prefs
      .edit()
      .putFloat(volumeKey, volume)
      .apply();
  }

  // Player listener events
  @Override
  public void onPlaybackStateChanged(int state)
  {
    Player.Listener.super.onPlaybackStateChanged(state);
    // The spinner follows the buffering and ready states; STATE_ENDED has no case here.
    switch (state) {
      case Player.STATE_BUFFERING:
        this.setShowBuffering(true);
        break;

      case Player.STATE_READY:
        this.setShowBuffering(false);
        break;

      case Player.STATE_IDLE: // player stopped or failed
        // prepare() is skipped while unauthorized, which leaves recovery to the 5-second retry and
        // updatePlayerView.
        pausePlayerInternal(false, false);
        if (!this.isUnauthorized) {
          this.player.prepare();
        }
        break;
    }
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
  {
    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);

    // the video looped back to its start
    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && this.player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
      // Only an automatic transition under repeat-one counts, so user seeks emit nothing; the time
      // reset, the repeat event and the endEmitted reset all need reelModel.
      if (null != reelModel) {
        reelModel.setCurrentTime(0);
        this.emitRepeat();
        this.endEmitted = false;
      }
    }
  }

  @Override
  public void onPlayerError(PlaybackException error)
  {
    Player.Listener.super.onPlayerError(error);

    Throwable cause = error.getCause();
    if (cause != null) {
      // Any error whose cause text contains "403" sets the flag, any other error with a cause
      // clears it, and an error without a cause leaves it unchanged.
      isUnauthorized = cause.toString().contains("403");

      if (isUnauthorized) {
        if (null == eventEmitter) {
          Log.w(tag, "Failed on emit unauthorized, eventEmitter is not defined");
        } else {
          eventEmitter.sendUnauthorizedEvent();
        }

        scheduleRetry();
        // Keeps the spinner visible while the retry loop waits.
        setShowBuffering(true);
      }
    }
  }

  /**
   * When the player's playing state is changed, this method will be triggered
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying)
  {
    Player.Listener.super.onIsPlayingChanged(isPlaying);

    // The overlay's play state and the progress loop update before the null checks below, so they
    // follow playback even without reelModel or an emitter.
    if (isPlaying) {
      overlayView.setPlaying(true);

      if (overlayView.isOverlayIconVisible()) {
        overlayView.hideOverlayIcon();
      }

      mainHandler.post(progressRunnable);
    } else {
      overlayView.setPlaying(false);
      mainHandler.removeCallbacks(progressRunnable);
    }

    if (null == reelModel) {
      Log.w(tag, "Failed setPlaying on onIsPlayingChanged, reelModel is not defined");
      return;
    }

    if (null == eventEmitter) {
      Log.w(tag, "Failed track playing on onIsPlayingChanged, eventEmitter is not defined");
      return;
    }

    // A togglePlay event comes before each playing or paused event.
    eventEmitter.sendTogglePlayEvent();
    if (isPlaying) {
      reelModel.setPlaying(true);
      eventEmitter.sendPlayingEvent();
    } else {
      reelModel.setPlaying(false);
      eventEmitter.sendPausedEvent();
    }
  }

  private void onPlayerClicked(View view)
  {
    this.toggleOverlay();
  }

  private void onOverlayAction(
    VerticalVideoOverlayView overlayView,
    VerticalVideoOverlayView.ActionType actionType,
    View actionButton
  )
  {
    boolean isMuted;

    switch (actionType) {
      case TOGGLE_PLAY:
        togglePlayback();
        break;

      case TOGGLE_VOLUME:
        // togglePlayerVolume runs first, so the mute flag and the overlay reflect the new volume;
        // e.g. 1.0 toggles to 0 and reports muted.
        if (player != null) {
          togglePlayerVolume();
          isMuted = player.getVolume() == 0f;
          overlayView.setVolumeStatus(player.getVolume());

          if (reelModel != null) {
            reelModel.setMuted(isMuted);
          } else {
            Log.w(tag, "Failed setMuted on TOGGLE_VOLUME action, reelModel is not defined");
          }

          trackMuted(isMuted);
        }
        break;

      case FOLD_DESCRIPTION:
      // Only TOGGLE_LIKE sends an event; FOLD_DESCRIPTION reaches the else branch and only logs.
      case TOGGLE_LIKE:
        if (actionType == VerticalVideoOverlayView.ActionType.TOGGLE_LIKE && eventEmitter != null) {
          eventEmitter.sendToggleLikeEvent();
        } else {
          Log.w(tag, "Failed on emit " + actionType + " eventEmitter is not defined");
        }
        break;

      // EXPAND_DESCRIPTION shares the emitter check but sends no event.
      case EXPAND_DESCRIPTION:
      case SHARE:
      case COMMENT:
      case REPORT:
        if (eventEmitter != null) {
          if (actionType == VerticalVideoOverlayView.ActionType.REPORT) {
            eventEmitter.sendShowReportEvent();
          }
          if (actionType == VerticalVideoOverlayView.ActionType.SHARE) {
            eventEmitter.sendShareEvent();
          }
          if (actionType == VerticalVideoOverlayView.ActionType.COMMENT) {
            eventEmitter.sendShowCommentEvent();
          }
        } else {
          Log.w(tag, "Failed on emit " + actionType + " eventEmitter is not defined");
        }
        break;

      case CLOSE:
        // CLOSE is dropped without a log when no emitter is set.
        if (null != eventEmitter) {
          eventEmitter.sendCloseEvent();
        }

        break;
    }
  }

  private void trackMuted(boolean isMuted)
  {
    if (eventEmitter != null) {
      // With an emitter, a toggleMute event is followed by either a muted or an unmuted event.
      eventEmitter.sendToggleMuteEvent();
      if (isMuted) {
        eventEmitter.sendMutedEvent();
      } else {
        eventEmitter.sendUnmutedEvent();
      }
    } else {
      Log.w(tag, "Failed on trackMutedStatus, eventEmitter is not defined");
    }
  }

  private void pausePlayerInternal(boolean isPermanent, boolean isRetried)
  {
    if (null == this.player) {
      Log.e(tag, "Error on pausePlayer, reason: player has not been initialized");
      return;
    }

    this.player.pause();

    // A permanent pause rewinds to the start, so the next play begins from zero.
    if (isPermanent) {
      this.player.seekTo(0);
    }
  }

  void releasePlayerInternal(boolean isPermanent)
  {
    if (null == this.player) {
      Log.d(tag, "Release player is not releasing any, reason no player initialized");
      return;
    }

    // The listener is removed and the field nulled after release, and the null field ends the
    // progress loop at its next tick.
    this.player.release();
    this.player.removeListener(this);
    this.player = null;

    this.releaseViews(isPermanent);

    // Marks the view for setupViews, which clears the flag when reattachViews rebuilds it.
    this.released = true;

    // Stops the unauthorized retry, so a released view sends no more events from it.
    this.cancelRetry();
    Log.d(tag, "Player has been released");
  }

  void playPlayerInternal(boolean isRetried)
  {
    // While unauthorized, nothing plays; the event is sent again and a retry scheduled, and a
    // retried call also shows the overlay error icon.
    if (this.isUnauthorized) {
      Log.e(tag, "Error on playPlayer, current uri is experiencing an authentication error, triggering unauthorized event");
      if (null == eventEmitter) {
        Log.w(tag, "Failed on emit unauthorized at playPlayer, eventEmitter is not defined");
      } else {
        eventEmitter.sendUnauthorizedEvent();
      }

      scheduleRetry();

      if (isRetried) {
        this.showOverlayError();
      }

      return;
    }

    if (null == this.player) {
      Log.e(tag, "Error on playPlayer, reason: player has not been initialized");
      return;
    }

    if (null == this.overlayView) {
      Log.e(tag, "Error on playPlayer, reason: playerOverlay has not been initialized");
      return;
    }

    // play() is still called when the player is not ready; playback then starts once it reaches
    // STATE_READY.
    if (this.player.getPlaybackState() != Player.STATE_READY) {
      Log.w(tag, "playPlayer is not play immediatelly, reason playbackState is not ready yet. current state: " + this.player.getPlaybackState());
    }

    this.player.play();

    this.setShowBuffering(false);
  }

  public void forceShowOverlay()
  {
    // Shows at once without animation and keeps isOverlayVisible in step, so the next tap hides
    // it.
    if (null != this.overlayView) {
      this.isOverlayVisible = true;
      this.overlayView.setAlpha(1);
      this.overlayView.setVisibility(VISIBLE);
    }
  }

  public void forceHideOverlay()
  {
    // Hides at once without a fade; setupViews uses this, so each rebuilt view starts with the
    // overlay hidden.
    if (null != this.overlayView) {
      this.isOverlayVisible = false;
      this.overlayView.setAlpha(0);
      this.overlayView.setVisibility(GONE);
    }
  }

  /*************************************************************
   * PUBLIC API METHOD
   *************************************************************/
  public void syncOverlayViewWithModel()
  {
    if (null == this.overlayView) {
      Log.e(tag, "Error on syncOverlayViewWithModel, reason: playerOverlay has not been initialized");
      return;
    }

    if (null == this.model) {
      Log.e(tag, "Error on syncOverlayViewWithModel, reason: model has not been initialized");
      return;
    }

    // Only refreshes the overlay, which holds its own reference to the model from setModel.
    this.overlayView.refreshOnUiThread();
  }

  public void updatePlayerView()
  {
    if (null == playerView) {
      Log.e(tag, "Error on updatePlayerView, reason: playerView has not been initialized");
      return;
    }

    if (null == this.model) {
      Log.e(tag, "Error on updatePlayerView, reason: model has not been initialized");
      return;
    }

    // Creates and binds the player on first use, so this method is the path that brings a player
    // into existence.
    this.initPlayer(playerView);

    if (null == this.player) {
      Log.e(tag, "Error on updatePlayerView, reason: player has not been initialized");
      return;
    }

    Uri currentUri = this.model.getVideoUri();

    if (null == currentUri) {
      Log.e(tag, "Error on updatePlayerView, reason: video uri has not been set");
      return;
    }

    MediaItem mediaItem;
    boolean isPlayerNeedInitialize = true;
    // A reload is needed when nothing is loaded, when the view is unauthorized so the same URI is
    // fetched again, or when the model's URI differs from the loaded one.
    MediaItem playingMediaItem = this.player.getCurrentMediaItem();
    if (null != playingMediaItem && null != playingMediaItem.localConfiguration) {
      if (!this.isUnauthorized) {
        isPlayerNeedInitialize = this.model.isUriChanged(playingMediaItem.localConfiguration.uri);
      }
    }

    if (isPlayerNeedInitialize) {
      mediaItem = new MediaItem.Builder()
        .setUri(currentUri)
        .build();

      // A start position of -1 means none, and setMediaItem(mediaItem) is used instead.
      if (reelModel != null && reelModel.getStartPosition() != -1) {
        this.player.setMediaItem(mediaItem, reelModel.getStartPosition());
      } else {
        this.player.setMediaItem(mediaItem);
      }

      // prepare() starts loading; REPEAT_MODE_ONE makes the clip loop, which
      // onPositionDiscontinuity reports as a repeat.
      this.player.prepare();
      this.player.setRepeatMode(Player.REPEAT_MODE_ONE);

      // After an unauthorized error, the reload clears the flag, which lets retryUnauthorized stop
      // at its next run, and resumes playback.
      if (isUnauthorized) {
        this.isUnauthorized = false;
        this.requestLayout();
        this.playPlayer();
      }
    } else {
      Log.w(tag, "Warning on updatePlayerView, reason: current uri in player is not changed with the model uri");
    }
  }

  public void syncPlayerVolume()
  {
    if (this.player == null) {
      Log.e(tag, "Error on syncPlayerVolume, player is not initialized");
      return;
    }
    // Re-reads the shared preference, e.g. after another view toggled mute, and returns early when
    // the volume already matches.
    float volume = this.getVolumePreference();
    if (this.player.getVolume() == volume) return;

    this.player.setVolume(volume);

    if (reelModel != null) {
      reelModel.setMuted(volume == 0f);
    } else {
      Log.w(tag, "Failed setMuted on syncPlayerVolume action, reelModel is not defined");
    }
    overlayView.setVolumeStatus(volume);
  }

  public void syncViewsWithModel()
  {
    // Overlay first, then player; only updatePlayerView touches ExoPlayer.
    this.syncOverlayViewWithModel();
    this.updatePlayerView();
  }

  public boolean isPlaying()
  {
    if (this.player == null) {
      Log.d(tag, "Warning, player is not initialized on checking isPlaying");
      return false;
    }

    return this.player.isPlaying();
  }

  public void togglePlayerVolume()
  {
    if (this.player == null) {
      Log.e(tag, "Error on togglePlayerVolume, player has not been initialized.");
      return;
    }

    float volume = this.player.getVolume();

    // A current volume above 0 becomes 0 and anything else becomes 1, e.g. 0.5 mutes and 0
    // restores full volume; the result is saved for every instance.
    boolean isMuted = volume > 0;
    float newVolume = isMuted ? 0f : 1f;
    this.player.setVolume(newVolume);
    saveVolumePreference(newVolume);
  }

  public void pausePlayer()
  {
    this.pausePlayerInternal(false, false);
  }

  public void emitStarted()
  {
    if (null == eventEmitter) {
      Log.w(tag, "Failed on emit sentStarted, eventEmitter is not defined");
    } else {
      eventEmitter.sendStartedEvent();
    }
  }

  public void pausePlayer(boolean isPermanent)
  {
    this.pausePlayerInternal(isPermanent, false);
  }


  public void pausePlayer(boolean isPermanent, boolean retryIfError)
  {
    this.pausePlayerInternal(isPermanent, retryIfError);
  }

  public void playPlayer()
  {
    this.playPlayerInternal(false);
  }

  public void playPlayer(boolean retryIfError)
  {
    this.playPlayerInternal(retryIfError);
  }

  public void releasePlayer()
  {
    this.releasePlayerInternal(false);
  }

  public void releasePlayer(boolean releaseAll)
  {
    this.releasePlayerInternal(releaseAll);
  }

  public ReactVideoItem getModel()
  {
    return this.model;
  }

  public ExoPlayer getPlayer()
  {
    return this.player;
  }

  // falls back to the device mute state when no volume has been saved yet
  public float getVolumePreference()
  {
    // A value saved by saveVolumePreference wins over the device check, e.g. a saved 1.0 gives
    // sound even on a muted device.
    float fallbackVolume = ViewUtils.isDeviceMuted(context) ? 0f : 1f;
    SharedPreferences prefs = activity.getSharedPreferences(volumePrefsName, Context.MODE_PRIVATE);
    return prefs.getFloat(volumeKey, fallbackVolume);
  }

  public void setModel(ReactVideoItem item, boolean serializeToOverlay)
  {
    this.model = item;

    if (null != this.overlayView) {
      this.overlayView.setModel(item);
    }

    // With true, the overlay and the player sync at once, which may create the player and load the
    // URI.
    if (serializeToOverlay) {
      this.syncViewsWithModel();
    }
  }

  public void reattachViews()
  {
    // Rebuilds after releasePlayer; a permanent release also recreates the overlay, which then
    // lacks the earlier model until setModel runs again.
    this.setupViews(context);
  }

  public void showOverlayError()
  {
    if (null != overlayView) {
      overlayView.showOverlayIcon();
    }
  }

  public void resetOverlay()
  {
    if (null != overlayView) overlayView.collapseDescription();
  }

  /*************************************************************
   * OVERRIDE METHOD
   *************************************************************/
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Each layout, and each layout request below, also queues remeasure on the view's message
    // queue.
    scheduleRelayout();
  }

  @Override
  public void requestLayout()
  {
    super.requestLayout();
    scheduleRelayout();
  }

  /*************************************************************
   * SETTER
   *************************************************************/
  public void setModel(ReactVideoItem model)
  {
    // Stores the model without syncing the overlay or the player.
    this.setModel(model, false);
  }

  public void setEventEmitter(VideoEventEmitter emitter)
  {
    this.eventEmitter = emitter;
  }

  public void setReelModel(ReelModel model)
  {
    this.reelModel = model;

    // Passed on to the overlay only if it exists; an overlay created later does not receive it
    // here.
    if (null != this.overlayView) {
      this.overlayView.setReelModel(model);
    }
  }
}
