package com.lorrozo.Module.AudioStory

import F0.Q_2

import W1.O2_2
import W1.r_2

import X1.k_2

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.media3.exoplayer.ExoPlayer

import com.facebook.react.bridge.ReactContext

import resources.Alignment

import kotlin.math.max
import kotlin.math.min

class AudioStoryPlaybackNotification(
  val player: ExoPlayer,
  val context: ReactContext) {

  private val logTag = "AudioStoryNotificationControl"
  private val sessionId = "lorrozo:AudioStory"

  private val channelId = "lorrozo:AudioStoryPlaybackChannelID"
  private val channelName = "newsportal:AudioStoryPlaybackChannel"
  private val notificationId = 170817

  private var mediaSession: r_2? = null
  private var notificationManager: k_2? = null

  init {
    buildMediaSession()
    createNotificationChannel2()
    buildNotificationManager()
  }

  private fun buildMediaSession() {
    val callback: r_2.d_2 = object : r_2.d_2 {

      override fun d(session: r_2, controller: r_2.g_2): r_2.e_2 {
        // Only play/pause (1) and seeking within the current item (5) are offered
        val playerCommand =
          Q_2.b_2
            .a_2()
            .a(1)
            .a(5)

        val sessionCommand = O2_2.b_2().e()

        return r_2.e_2.a(sessionCommand, playerCommand.f())
      }

      @SuppressLint("UnsafeOptInUsageError")
      override fun c(session: r_2, controller: r_2.g_2, customCommand: Int): Int {
        Log.d(logTag, "player command: $customCommand")
        // Seeks are handled here, then -4 keeps the session from handling the command again
        when(customCommand) {
          11 -> {
            // Rewinds 5000 ms and clamps at zero, so from 3000 ms the target is 0.
            val seekPosition = max(player.Z1() - 5000L, 0L)
            player.h0(seekPosition)
            return -4
          }
          12 -> {
            // Unset duration falls back to no upper bound
            val playerDuration = (player.duration).takeIf { it != -9223372036854775807L } ?: Long.MAX_VALUE
            // Forwards 5000 ms but never past the end, so at 58000 ms of a 60000 ms item the
            // target is 60000.
            val seekPosition = min(player.Z1() + 5000L, playerDuration)
            player.h0(seekPosition)
            return -4
          }
          // Commands 6 through 9 are consumed without any action, so the session never acts on
          // them.
          6 -> {
            Log.d(logTag, "Ignore commands")
            return -4
          }
          7 -> {
            Log.d(logTag, "Ignore commands")
            return -4
          }
          8 -> {
            Log.d(logTag, "Ignore commands")
            return -4
          }
          9 -> {
            Log.d(logTag, "Ignore commands")
            return -4
          }
          else -> return super.c(session, controller, customCommand)
        }
      }

    }

    mediaSession = r_2.b_2(context, player)
      .e(sessionId)
      .d(callback)
      .c()
  }

  private fun createNotificationChannel2() {
    // Notification channels exist only from Android 8.0, so older versions skip this.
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
    notificationManager = k_2
      .c_2(context, notificationId, channelId)
      .d(Alignment.notificationIcon)
      .c(object : k_2.e_2 {
        override fun b(player: Q_2, callback: k_2.b_2): Void? = null

        override fun c(player: Q_2): CharSequence? {
          return player.B0()?.e?.b ?: "Unknown artist..."
        }

        override fun e(player: Q_2): CharSequence? {
          return player.B0()?.e?.a ?: "Unknown media..."
        }

        override fun a(player: Q_2): PendingIntent? {
          val id: String? = player.B0()?.a
          // Without a current item the link falls back to the audio story root instead of a
          // specific id.
          val link = if (AudioStoryPlayer.instance.getCurrentItem() != null)
            "https://newsportal.example/audio-story/${id}" else
            "https://newsportal.example/audio-story/"

          val intent = Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            data = Uri.parse(link)
            // Setting the package keeps the view intent inside this app.
            `package` = context.packageName
          }

          return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
        }
      })
      .b(2)
      .d(Alignment.notificationIcon)
      .a()

    notificationManager?.apply {
      v(false)
      w(false)
      x(false)
      u(false)

      t(player)
      // The double-bang relies on init running buildMediaSession before buildNotificationManager;
      // reordering those calls makes this throw.
      s(mediaSession!!.d())
    }

    Log.d(logTag, "Success build notification manager...")
  }

  /**
   * Nulling both fields makes a second call do nothing.
   */
  fun release() {
    mediaSession?.e()
    mediaSession = null

    notificationManager?.t(null)
    notificationManager = null
  }
}
