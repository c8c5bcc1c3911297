package com.renrolio.reactnativeblur

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View

/**
 * Blurs what it draws with a RenderEffect where the platform has it (API 31+). Both deviations 0
 * means no blur.
 */
class ReactNativeBlurView(context: Context) : View(context) {
  var stdDeviationX = 0f
  var stdDeviationY = 0f
  var edgeMode: String? = null

  fun updateBlur() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      return
    }
    setRenderEffect(
      if (stdDeviationX == 0f && stdDeviationY == 0f) null
      else RenderEffect.createBlurEffect(stdDeviationX, stdDeviationY, edgeTreatment())
    )
  }

  // SVG edgeMode: "duplicate" extends the edge pixels, "wrap" tiles, "none" (the default) is transparent.
  private fun edgeTreatment() = when (edgeMode) {
    "duplicate" -> Shader.TileMode.CLAMP
    "wrap" -> Shader.TileMode.REPEAT
    else -> Shader.TileMode.DECAL
  }
}
