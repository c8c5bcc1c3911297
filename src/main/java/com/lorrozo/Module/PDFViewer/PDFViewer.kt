/*
 * Opens the PDF viewer activity from React Native, either for a remote URL or for a local file
 * path. Each launch starts the viewer from the current activity, so a call made while no activity
 * is attached is silently dropped. URL launches first flatten the JavaScript headers into strings
 * and ask where to save each time, while file launches save to downloads.
 */
package com.lorrozo.Module.PDFViewer

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.lorrozo.Module.NativePDFViewerSpec
import com.rajat.pdfviewer.PdfViewerActivity
import com.rajat.pdfviewer.util.saveTo

class PDFViewer(reactContext: ReactApplicationContext) :
  NativePDFViewerSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * Each value becomes a string: numbers go through Double, so 5 becomes "5.0"; booleans become
   * "true" or "false"; null becomes the text "null"; a missing string becomes empty; and nested
   * maps or arrays are left out.
   */
  private fun convertReadableMapToStringMap(readableMap: ReadableMap): Map<String, String> {
    val map = HashMap<String, String>()
    val iterator: ReadableMapKeySetIterator = readableMap.keySetIterator()

    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      val value = when (readableMap.getType(key)) {
        ReadableType.String -> readableMap.getString(key) ?: ""
        ReadableType.Number -> readableMap.getDouble(key).toString()
        ReadableType.Boolean -> readableMap.getBoolean(key).toString()
        ReadableType.Null -> "null"
        ReadableType.Map -> continue // skip nested maps for headers
        ReadableType.Array -> continue // skip arrays for headers
      }
      map[key] = value
    }

    return map
  }

  override fun launchPdfFromUrl(url: String?, name: String?, showDownloadButton: Boolean, headers: ReadableMap) {
    reactApplicationContext.currentActivity?.let {
      val headersMap = convertReadableMapToStringMap(headers)

      it.startActivity(
        PdfViewerActivity.launchPdfFromUrl(
          it,
          url,
          name,
          saveTo.ASK_EVERYTIME,
          showDownloadButton,
          headersMap
        )
      )
    }
  }

  override fun launchPdfFromFile(filePath: String?, name: String?, showDownloadButton: Boolean, overlayLoading: Boolean) {
    reactApplicationContext.currentActivity?.let {
      it.startActivity(
        PdfViewerActivity.launchPdfFromPath(
          it,
          filePath,
          name,
          saveTo.DOWNLOADS,
          overlayLoading
        )
      )
    }
  }

  companion object {
    const val NAME = "PDFViewer"
  }
}
