package com.renrolio.reactnativeblur

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactNativeBlurPackage : ReactPackage {
  /**
   * No native modules are exposed. The blur is provided only through the view manager below.
   */
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ) = listOf<NativeModule>() // Return an empty list or native modules you want to expose

  override fun createViewManagers(
    reactContext: ReactApplicationContext
  ) = mutableListOf<ViewManager<*, *>>(
    ReactNativeBlurViewManager()
  )
}
