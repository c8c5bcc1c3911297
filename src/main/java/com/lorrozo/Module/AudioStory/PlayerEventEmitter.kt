package com.lorrozo.Module.AudioStory

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Sends player updates to JS through the module's emitter. Every update goes out as
 * "onEventChange"; its one key, exported to JS as a constant, tells which update it is.
 */
object PlayerEventEmitter {
  private const val IS_PLAYING = "isPlaying"
  private const val IS_STARTED = "isStarted"
  private const val CURRENT_TIME = "currentTime"
  private const val DURATION = "duration"
  private const val FINISHED = "finished"
  private const val ITEM_CHANGED = "itemChanged"
  private const val INFO = "info"
  private const val AUTO_PLAY = "autoPlay"

  @Volatile
  private var emitter: ((WritableMap) -> Unit)? = null

  /** Set on the player's thread, after any release already posted there, so that release keeps it. */
  fun setEmitter(emitter: (WritableMap) -> Unit) {
    Handler(Looper.getMainLooper()).post { this.emitter = emitter }
  }

  fun releaseEmitter() {
    emitter = null
  }

  fun getExportedEvents(): Map<String, String> {
    return mapOf(
      "AudioPlayerIsPlaying" to IS_PLAYING,
      "AudioPlayerIsStarted" to IS_STARTED,
      "AudioPlayerCurrentTime" to CURRENT_TIME,
      "AudioPlayerDuration" to DURATION,
      "AudioPlayerFinished" to FINISHED,
      "AudioPlayerItemChanged" to ITEM_CHANGED,
      "AudioPlayerInfo" to INFO,
      "AudioPlayerAutoPlay" to AUTO_PLAY)
  }

  fun sendIsPlaying(isPlaying: Boolean) = send { it.putBoolean(IS_PLAYING, isPlaying) }

  fun sendIsStarted(isStarted: Boolean) = send { it.putBoolean(IS_STARTED, isStarted) }

  /** Times go to JS in seconds, as seekPlayer takes them. */
  fun sendCurrentTime(positionMs: Long) = send { it.putDouble(CURRENT_TIME, positionMs / 1000.0) }

  fun sendDuration(durationMs: Long) = send { it.putDouble(DURATION, durationMs / 1000.0) }

  fun sendFinished() = send { it.putBoolean(FINISHED, true) }

  fun sendItemChanged(item: AudioStoryItem) = send { it.putMap(ITEM_CHANGED, item.toWritableMap()) }

  fun sendInfo(message: String) = send { it.putString(INFO, message) }

  fun sendAutoPlay(autoPlay: Boolean) = send { it.putBoolean(AUTO_PLAY, autoPlay) }

  private fun send(fill: (WritableMap) -> Unit) {
    val emitter = emitter ?: return
    val event = Arguments.createMap()
    fill(event)
    emitter(event)
  }
}
