/*
 * Exposes a shared AudioStoryPlayer to JavaScript as a native module. Calls from JavaScript map
 * onto player controls, and player events flow back through PlayerEventEmitter into
 * emitOnEventChange. The player is set up lazily, the first time a non-empty playlist arrives, and
 * at that point this module also starts listening to host lifecycle events. Release runs as a
 * chain of callbacks: stop, then completion, then player release, then emitter release. It is
 * triggered by an empty or null playlist, by host destroy, by module invalidation, or by
 * construction while a player already exists.
 */
package com.lorrozo.Module.AudioStory

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.lorrozo.Module.NativeAudioPlayerSpec

class AudioStoryPlayerModule(reactContext: ReactApplicationContext) : NativeAudioPlayerSpec(reactContext) ,
  LifecycleEventListener {

  var reactContext: ReactApplicationContext = reactContext

  /**
   * AudioStoryPlayer is held outside this instance, so a newly constructed module first tears down
   * any player that is already initialized.
   */
  init {
    if (AudioStoryPlayer.isInitialized())
      this.release()
  }

  fun init() {
    AudioStoryPlayer.initialize(reactContext)
    // Routes player events to this instance's emitOnEventChange; the last step of release clears
    // this binding again.
    PlayerEventEmitter.setEmitter { event -> emitOnEventChange(event) }
    reactContext.addLifecycleEventListener(this)
  }

  override fun onHostResume() {
    // Playback restarts on return to the foreground only when the player asks to resume after
    // buffering. onHostPause does nothing, so playback is not paused when the host goes to the
    // background.
    if (AudioStoryPlayer.getResumeAfterBuffering()) {
      AudioStoryPlayer.play()
    }
  }

  override fun onHostPause() {}

  override fun onHostDestroy() {
    this.release()
  }

  override fun invalidate() {
    super.invalidate()
    this.release()
  }

  fun release() {
    AudioStoryPlayer.stop {
      AudioStoryPlayer.whenComplete {
        AudioStoryPlayer.release {
          PlayerEventEmitter.releaseEmitter()
        }
      }
    }
    // The listener is removed right after stop is called, outside the callback chain above.
    reactContext.removeLifecycleEventListener(this)
  }

  override fun playAudio() {
    AudioStoryPlayer.play()
  }

  override fun pauseAudio() {
    AudioStoryPlayer.pause()
  }

  override fun nextAudio() {
  }

  override fun prevAudio() {
  }

  override fun seekPlayer(position: Double){
    AudioStoryPlayer.seek(position)
  }

  override fun syncValues(){
    AudioStoryPlayer.syncValues()
  }

  override fun toggleAutoPlay() {
  }

  override fun getCurrentAudioPlayerItem(): WritableMap {
    val audioStoryItem: AudioStoryItem? = AudioStoryPlayer.getCurrentItem()
    // When nothing is loaded, JavaScript receives an empty map rather than null.
    return audioStoryItem?.toWritableMap() ?: Arguments.createMap() // fallback to empty map if null
  }

  override fun getAudioPlayerMainID(): String? {
    return AudioStoryPlayer.getCurrentItem()?.id
  }

  override fun togglePlay() {
    AudioStoryPlayer.togglePlayPause()
  }

  override fun setNewAudioPlayerItems(audioPlayerItems: ReadableArray?) {
    // Both null and zero-size input take the release path below and return without touching the
    // playlist.
    Log.d("AudioPlayer", "New Playlists passed")
    // Check if passed null. When null it will release the player.
    if (audioPlayerItems == null || audioPlayerItems.size() == 0) {
      // Only need to release if player is initialized
      if (AudioStoryPlayer.isInitialized()){
        this.release()
      }
      return;
    }

    if (audioPlayerItems != null && audioPlayerItems.size() > 0) {
      // init runs only while no player exists, so later playlists reuse the existing player,
      // emitter and listener.
      if (!AudioStoryPlayer.isInitialized()) {
        Log.d("AudioPlayer", "Eligible to initialize player")
        this.init() // initialize player for the first time
      }
      val mediaItemList = mutableListOf<AudioStoryItem>()
      val audioItemsCount = audioPlayerItems.size()
      // Items missing id, title or audioURL are logged and skipped, while author and imageURL may
      // be null. For example, three entries where one lacks audioURL produce a two-item playlist.
      for (i in 0..<audioItemsCount) {
        val audioPlayerItem = audioPlayerItems.getMap(i)
        val id = audioPlayerItem?.getString("id")
        val title = audioPlayerItem?.getString("title")
        val author = audioPlayerItem?.getString("author")
        val audioURL = audioPlayerItem?.getString("audioURL")
        val imageURL = audioPlayerItem?.getString("imageURL")

        if (id != null && audioURL != null && title != null) {
          // Each valid entry is built as a media item and then mapped back to an AudioStoryItem
          // before it joins the list.
          val mediaItem = MediaItemMapper.buildMediaItem(id, audioURL, title, author, imageURL)
          mediaItemList.add(MediaItemMapper.fromMediaItem(mediaItem))
        } else {
          Log.e("AudioPlayer", "Failed build audio media item with value id: $id; title: $title; audioURL: $audioURL")
        }
      }
      // If every entry was invalid, setPlaylist still receives an empty list, after the player has
      // already been initialized.
      AudioStoryPlayer.setPlaylist(mediaItemList)
    }
  }

  override fun getTypedExportedConstants(): Map<String, String> {
    // The event map from PlayerEventEmitter is what JavaScript reads as this module's constants.
    return PlayerEventEmitter.getExportedEvents()
  }

  companion object {
    const val NAME: String = "AudioPlayer"
  }
}
