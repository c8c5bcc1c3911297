/*
 * buildMediaItem and fromMediaItem work as a pair: the id travels as the media id, the audio URL
 * as the item's URI, and title, author and image as metadata.
 */
package com.lorrozo.Module.AudioStory

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

/**
 * Maps a playlist entry to a media3 MediaItem, with title, author and image as its metadata, and
 * back.
 */
object MediaItemMapper {

  fun buildMediaItem(id: String, audioURL: String, title: String, author: String?, imageURL: String?): MediaItem {
    // A null author or imageURL leaves that metadata field null.
    val metadata = MediaMetadata.Builder()
      .setTitle(title)
      .setArtist(author)
      .setArtworkUri(imageURL?.let { Uri.parse(it) })
      .build()
    return MediaItem.Builder()
      .setMediaId(id)
      .setUri(audioURL)
      .setMediaMetadata(metadata)
      .build()
  }

  /**
   * A missing title or URI comes back as the string "null", because toString() is called on a
   * nullable value. Author and image stay null.
   */
  fun fromMediaItem(mediaItem: MediaItem): AudioStoryItem {
    return AudioStoryItem(
      mediaItem.mediaId,
      mediaItem.mediaMetadata.title.toString(),
      mediaItem.mediaMetadata.artist?.toString(),
      mediaItem.localConfiguration?.uri.toString(),
      mediaItem.mediaMetadata.artworkUri?.toString())
  }
}
