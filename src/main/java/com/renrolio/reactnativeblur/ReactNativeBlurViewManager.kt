/*
 * Creates blur views and copies the stdDeviationX, stdDeviationY and edgeMode props onto plain
 * fields of the view, without touching its rendering. The blur is applied once per update
 * transaction in onAfterUpdateTransaction, after all setters for that batch have run. So a change
 * to both radii and the edge mode becomes a single RenderEffect built from all three fields
 * together. The x, y, width, height, in1 and result setters do nothing.
 */
package com.renrolio.reactnativeblur

import app.lordalia.FeGaussianBlurManagerDelegate
import app.lordalia.FeGaussianBlurManagerInterface
import com.facebook.react.bridge.Dynamic
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate

/**
 * Takes the feGaussianBlur props: stdDeviationX/Y are the blur radii and edgeMode the edge
 * treatment. The filter-region props (x, y, width, height, in1, result) do not apply to a view.
 */
class ReactNativeBlurViewManager : SimpleViewManager<ReactNativeBlurView>(),
  FeGaussianBlurManagerInterface<ReactNativeBlurView> {
  /**
   * The delegate routes each incoming prop by name to the matching set method below.
   */
  private val blurDelegate: ViewManagerDelegate<ReactNativeBlurView> = FeGaussianBlurManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<ReactNativeBlurView> = blurDelegate

  override fun getName(): String = NAME

  override fun createViewInstance(context: ThemedReactContext) = ReactNativeBlurView(context)

  /**
   * Calls super first, then updateBlur; without this call the setters store values but the view's
   * effect never changes.
   */
  override fun onAfterUpdateTransaction(view: ReactNativeBlurView) {
    super.onAfterUpdateTransaction(view)
    view.updateBlur()
  }

  override fun setStdDeviationX(view: ReactNativeBlurView, value: Float) {
    view.stdDeviationX = value
  }

  override fun setStdDeviationY(view: ReactNativeBlurView, value: Float) {
    view.stdDeviationY = value
  }

  override fun setEdgeMode(view: ReactNativeBlurView, value: String?) {
    view.edgeMode = value
  }

  /**
   * Empty bodies keep the interface satisfied, so these props are accepted and then dropped.
   */
  override fun setX(view: ReactNativeBlurView, value: Dynamic) {}

  override fun setY(view: ReactNativeBlurView, value: Dynamic) {}

  override fun setWidth(view: ReactNativeBlurView, value: Dynamic) {}

  override fun setHeight(view: ReactNativeBlurView, value: Dynamic) {}

  override fun setIn1(view: ReactNativeBlurView, value: String?) {}

  override fun setResult(view: ReactNativeBlurView, value: String?) {}

  companion object {
    const val NAME = "ReactNativeBlurView"
  }
}
