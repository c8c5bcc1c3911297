/*
 * getModule creates a new AudioStoryPlayerModule only when the requested name equals
 * AudioStoryPlayerModule.NAME and returns null otherwise. The info provider describes that one
 * module as a TurboModule created on first use.
 */
package com.lorrozo.Module.AudioStory

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Registers the "AudioPlayer" TurboModule.
 */
class AudioStoryPackage : BaseReactPackage() {

  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return if (name == AudioStoryPlayerModule.NAME) AudioStoryPlayerModule(reactContext) else null
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    // Unlike AppModulesPackage, the second argument here is the module name rather than a class
    // name.
    return ReactModuleInfoProvider {
      mapOf(
        AudioStoryPlayerModule.NAME to ReactModuleInfo(
          AudioStoryPlayerModule.NAME, AudioStoryPlayerModule.NAME, false, false, false, true))
    }
  }
}
