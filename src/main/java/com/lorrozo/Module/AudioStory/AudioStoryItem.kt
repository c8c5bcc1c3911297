package com.lorrozo.Module.AudioStory

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * One playlist entry. id, title and audioURL are required; author and imageURL may be null.
 */
data class AudioStoryItem(
  val id: String,
  val title: String,
  val author: String?,
  val audioURL: String,
  val imageURL: String?) {

  fun toWritableMap(): WritableMap {
    val map = Arguments.createMap()
    map.putString("id", id)
    map.putString("title", title)
    map.putString("author", author)
    map.putString("audioURL", audioURL)
    map.putString("imageURL", imageURL)
    return map
  }
}
