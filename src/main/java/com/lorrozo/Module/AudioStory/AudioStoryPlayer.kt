package com.lorrozo.Module.AudioStory

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.facebook.react.bridge.ReactApplicationContext

/**
 * The one player behind the AudioPlayer module. The ExoPlayer and its notification live on the main
 * thread, so every step is posted there in call order; each callback runs after its step.
 */
object AudioStoryPlayer {
  private val handler = Handler(Looper.getMainLooper())

  private var player: ExoPlayer? = null
  private var notification: AudioStoryPlaybackNotification? = null
  private var started = false

  @Volatile
  private var initialized = false

  @Volatile
  private var currentItem: AudioStoryItem? = null

  /**
   * Whether the player is set to play (by JS, the notification or the session), so it goes on when
   * the host resumes.
   */
  @Volatile
  private var resumeAfterBuffering = false

  private val progress = object : Runnable {
    override fun run() {
      val player = player ?: return
      PlayerEventEmitter.sendCurrentTime(player.currentPosition)
      if (player.isPlaying) handler.postDelayed(this, 1000L)
    }
  }

  private val listener = object : Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
      resumeAfterBuffering = playWhenReady
      PlayerEventEmitter.sendIsPlaying(playWhenReady)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
      handler.removeCallbacks(progress)
      if (!isPlaying) return
      if (!started) {
        started = true
        PlayerEventEmitter.sendIsStarted(true)
      }
      handler.post(progress)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
      started = false
      currentItem = mediaItem?.let { MediaItemMapper.fromMediaItem(it) }
      currentItem?.let { PlayerEventEmitter.sendItemChanged(it) }
      // An item reached by playing on is already buffered: it stays READY and goes on playing.
      val player = player ?: return
      if (player.duration != C.TIME_UNSET) PlayerEventEmitter.sendDuration(player.duration)
      if (player.isPlaying) onIsPlayingChanged(true)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
      val player = player ?: return
      if (playbackState == Player.STATE_READY && player.duration != C.TIME_UNSET) {
        PlayerEventEmitter.sendDuration(player.duration)
      } else if (playbackState == Player.STATE_ENDED) {
        PlayerEventEmitter.sendFinished()
      }
    }

    override fun onPositionDiscontinuity(
      oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
      if (reason == Player.DISCONTINUITY_REASON_SEEK) PlayerEventEmitter.sendCurrentTime(newPosition.positionMs)
    }

    override fun onPlayerError(error: PlaybackException) {
      PlayerEventEmitter.sendInfo(error.message ?: error.errorCodeName)
    }
  }

  fun isInitialized(): Boolean = initialized

  fun initialize(context: ReactApplicationContext) {
    initialized = true
    handler.post {
      val player = ExoPlayer.Builder(context).build()
      player.addListener(listener)
      this.player = player
      notification = AudioStoryPlaybackNotification(player, context)
    }
  }

  fun setPlaylist(list: List<AudioStoryItem>) {
    handler.post {
      val player = player ?: return@post
      player.setMediaItems(list.map {
        MediaItemMapper.buildMediaItem(it.id, it.audioURL, it.title, it.author, it.imageURL)
      })
      player.prepare()
    }
  }

  fun getCurrentItem(): AudioStoryItem? = currentItem

  fun getResumeAfterBuffering(): Boolean = resumeAfterBuffering

  fun play() {
    handler.post {
      resumeAfterBuffering = true
      player?.play()
    }
  }

  fun pause() {
    handler.post {
      resumeAfterBuffering = false
      player?.pause()
    }
  }

  fun togglePlayPause() {
    handler.post {
      val player = player ?: return@post
      resumeAfterBuffering = !player.playWhenReady
      player.playWhenReady = resumeAfterBuffering
    }
  }

  /** The position comes from JS in seconds. */
  fun seek(position: Double) {
    handler.post { player?.seekTo((position * 1000).toLong()) }
  }

  fun syncValues() {
    handler.post {
      val player = player ?: return@post
      PlayerEventEmitter.sendIsPlaying(player.playWhenReady)
      PlayerEventEmitter.sendCurrentTime(player.currentPosition)
      if (player.duration != C.TIME_UNSET) PlayerEventEmitter.sendDuration(player.duration)
      currentItem?.let { PlayerEventEmitter.sendItemChanged(it) }
      PlayerEventEmitter.sendAutoPlay(!player.pauseAtEndOfMediaItems)
    }
  }

  /** Starts a release: from now on a new list starts a new player. */
  fun stop(callback: () -> Unit) {
    initialized = false
    handler.post {
      resumeAfterBuffering = false
      player?.stop()
      callback()
    }
  }

  /**
   * Runs the callback once the steps already posted to the player's thread are done. Called from a
   * step, it runs at once, so a release ends before the steps posted after it began.
   */
  fun whenComplete(callback: () -> Unit) {
    onPlayerThread(callback)
  }

  fun release(callback: () -> Unit) {
    onPlayerThread {
      handler.removeCallbacks(progress)
      notification?.release()
      notification = null
      player?.release()
      player = null
      currentItem = null
      callback()
    }
  }

  private fun onPlayerThread(step: () -> Unit) {
    if (Looper.myLooper() == handler.looper) step() else handler.post(step)
  }
}
