/*
 * Connects an ExoPlayer to a Media3 media session and a system playback notification for audio
 * stories. Construction runs three steps in a fixed order: the session is built, then the
 * notification channel, then the notification manager, which needs the session's platform token.
 * The session callback limits controllers to play/pause and seeking within the current item,
 * performs 5-second seeks itself and drops previous/next requests. The notification takes its
 * title, artist and tap intent from the player's current item. release() ends the session and
 * detaches the player from the notification manager.
 */
package com.lorrozo.Module.AudioStory

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.NotificationUtil
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommands
import androidx.media3.session.SessionResult
import androidx.media3.ui.PlayerNotificationManager

import com.facebook.react.bridge.ReactContext
import com.lorrozo.R

import kotlin.math.max
import kotlin.math.min

class AudioStoryPlaybackNotification(
  val player: ExoPlayer,
  val context: ReactContext) {

  private val logTag = "AudioStoryNotificationControl"
  /**
   * Because this id is fixed, one instance must be released before another is built, since Media3
   * rejects two live sessions with the same id.
   */
  private val sessionId = "lorrozo:AudioStory"

  /**
   * The same id names the channel created on API 26+ and is passed to the notification builder, so
   * the notification posts on that channel.
   */
  private val channelId = "lorrozo:AudioStoryPlaybackChannelID"
  private val channelName = "newsportal:AudioStoryPlaybackChannel"
  /**
   * PlayerNotificationManager posts and updates its notification under this one id.
   */
  private val notificationId = 170817

  private var mediaSession: MediaSession? = null
  private var notificationManager: PlayerNotificationManager? = null

  /**
   * buildNotificationManager reads mediaSession with !!, so if buildMediaSession did not run
   * first, construction would throw.
   */
  init {
    buildMediaSession()
    createNotificationChannel()
    buildNotificationManager()
  }

  private fun buildMediaSession() {
    val callback: MediaSession.Callback = object : MediaSession.Callback {

      override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
        // Only play/pause and seeking within the current item are offered
        val playerCommand =
          Player.Commands
            .Builder()
            .add(Player.COMMAND_PLAY_PAUSE)
            .add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)

        // No custom session commands are granted, only the player commands above.
        val sessionCommand = SessionCommands.Builder().build()

        return MediaSession.ConnectionResult.accept(sessionCommand, playerCommand.build())
      }

      @SuppressLint("UnsafeOptInUsageError")
      override fun onPlayerCommandRequest(session: MediaSession, controller: MediaSession.ControllerInfo, playerCommand: Int): Int {
        Log.d(logTag, "player command: $playerCommand")
        // Seeks are handled here, then RESULT_ERROR_PERMISSION_DENIED keeps the session from
        // handling the command again
        when(playerCommand) {
          Player.COMMAND_SEEK_BACK -> {
            // Example: at 3000 ms, 3000 - 5000 = -2000, which is clamped to 0.
            val seekPosition = max(player.currentPosition - 5000L, 0L)
            player.seekTo(seekPosition)
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          Player.COMMAND_SEEK_FORWARD -> {
            // Unset duration falls back to no upper bound
            val playerDuration = (player.duration).takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
            // Example: with a duration of 60000 and a position of 58000, 63000 is clamped to
            // 60000.
            val seekPosition = min(player.currentPosition + 5000L, playerDuration)
            player.seekTo(seekPosition)
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          // The previous and next commands are consumed without any action, so the session never
          // acts on them.
          Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> {
            Log.d(logTag, "Ignore commands")
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          Player.COMMAND_SEEK_TO_PREVIOUS -> {
            Log.d(logTag, "Ignore commands")
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> {
            Log.d(logTag, "Ignore commands")
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          Player.COMMAND_SEEK_TO_NEXT -> {
            Log.d(logTag, "Ignore commands")
            return SessionResult.RESULT_ERROR_PERMISSION_DENIED
          }
          else -> return super.onPlayerCommandRequest(session, controller, playerCommand)
        }
      }

    }

    mediaSession = MediaSession.Builder(context, player)
      .setId(sessionId)
      .setCallback(callback)
      .build()
  }

  private fun createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Low importance shows the controls without sound.
      val importance = NotificationManager.IMPORTANCE_LOW
      val channel = NotificationChannel(channelId, channelName, importance).apply {
        description = "Media playback controls"
      }
      val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
      Log.d(logTag, "Success build notification channel...")
    }
  }

  private fun buildNotificationManager() {
    notificationManager = PlayerNotificationManager
      .Builder(context, notificationId, channelId)
      .setSmallIconResourceId(R.drawable.notification_icon)
      .setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
        // Returning null and never using the callback means no large icon is shown.
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? = null

        override fun getCurrentContentText(player: Player): CharSequence? {
          // Placeholder text is used when there is no current item or it has no artist.
          return player.currentMediaItem?.mediaMetadata?.artist ?: "Unknown artist..."
        }

        override fun getCurrentContentTitle(player: Player): CharSequence {
          return player.currentMediaItem?.mediaMetadata?.title ?: "Unknown media..."
        }

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
          val id: String? = player.currentMediaItem?.mediaId
          // The choice of link depends on whether AudioStoryPlayer reports a current item, not on
          // whether id is null.
          val link = if (AudioStoryPlayer.getCurrentItem() != null)
            "https://newsportal.example/audio-story/${id}" else
            "https://newsportal.example/audio-story/"

          val intent = Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            data = Uri.parse(link)
            // Limiting the intent to this app's package means the link opens in this app rather
            // than a browser.
            `package` = context.packageName
          }

          // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
          return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
        }
      })
      .setChannelImportance(NotificationUtil.IMPORTANCE_LOW)
      .setSmallIconResourceId(R.drawable.notification_icon)
      .build()

    // Next, previous, rewind and fast-forward buttons are hidden. This matches the commands
    // onConnect offers, and seeking is left to the session callback.
    notificationManager?.apply {
      setUseNextAction(false)
      setUsePreviousAction(false)
      setUseRewindAction(false)
      setUseFastForwardAction(false)

      setPlayer(player)
      // The token ties the notification to this session, so the system treats it as media controls
      // for the session.
      setMediaSessionToken(mediaSession!!.platformToken)
    }

    Log.d(logTag, "Success build notification manager...")
  }

  fun release() {
    mediaSession?.release()
    // Clearing the fields makes a repeated release() do nothing.
    mediaSession = null

    // Detaching the player stops PlayerNotificationManager's notification and its listening to the
    // player.
    notificationManager?.setPlayer(null)
    notificationManager = null
  }
}
