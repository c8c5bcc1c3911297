/*
 * Sets up the React Native runtime for the app. Both the ReactNativeHost and the ReactHost build
 * the same package list, which is the autolinked packages plus six app packages, and both use
 * index as the entry module. The ReactHost takes its bundle file path from CodePush. At startup
 * two custom fonts are registered, React Native is loaded and a startup trace begins. In
 * non-production flavors, network traffic is routed through Chucker.
 */
package com.lorrozo

import android.app.Application
import appmodules.AppModulesPackage
import catalystintent.CatalystIntentPackage
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.facebook.CallbackManager
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.views.text.ReactFontManager
import com.lorrozo.Module.AudioStory.AudioStoryPackage
import com.lorrozo.Module.IMAVideoPlayer.IMAVideoPlayerPackage
import com.lorrozo.Module.StartupTimeLogger.NativeStartupTimeLogger
import com.lorrozo.Module.VerticalVideo.VerticalVideoPackage
import com.microsoft.codepush.react.CodePush
import extramodules.ExtraModulesPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): MutableList<ReactPackage> {
          // PackageList supplies the autolinked packages, and the app packages are appended after
          // them. The same six packages are also added in reactHost, so any new package has to go
          // into both lists.
          val packages = PackageList(this).packages
          packages.add(CatalystIntentPackage())
          packages.add(AppModulesPackage())
          packages.add(ExtraModulesPackage())
          packages.add(IMAVideoPlayerPackage())
          packages.add(VerticalVideoPackage())
          packages.add(AudioStoryPackage())

          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        // With lazy view managers enabled, each view manager is created when it is first needed
        // rather than all of them at startup.
        override fun getLazyViewManagersEnabled(): Boolean = true

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
      }

  override val reactHost: ReactHost
    get() {
      val packages = PackageList(this).packages
      packages.add(CatalystIntentPackage())
      packages.add(AppModulesPackage())
      packages.add(ExtraModulesPackage())
      packages.add(IMAVideoPlayerPackage())
      packages.add(VerticalVideoPackage())
      packages.add(AudioStoryPackage())

      // Unlike the host above, which reads Hermes from BuildConfig, this host fixes
      // isHermesEnabled to true.
      return getDefaultReactHost(
          context = applicationContext,
          packageList = packages,
          jsMainModulePath = "index",
          jsBundleAssetPath = "index.android.bundle",
          jsBundleFilePath = CodePush.getJSBundleFile(),
          isHermesEnabled = true,
          useDevSupport = BuildConfig.DEBUG
      )
    }

  override fun onCreate() {
    super.onCreate()
    // The names given here are the fontFamily values that JavaScript styles use to pick these
    // bundled font resources.
    ReactFontManager.getInstance().addCustomFont(this@MainApplication, "Open Sans", R.font.open_sans)
    ReactFontManager.getInstance().addCustomFont(this@MainApplication, "Lora", R.font.lora)

    initialize()
    loadReactNative(this)
    NativeStartupTimeLogger.startStartupTrace()
    // Chucker records HTTP traffic for inspection, and it is attached only when the flavor is not
    // production. It goes through HttpClientConfig, so it applies to clients that React Native's
    // networking module builds from then on.
    if (BuildConfig.FLAVOR != "production") {
      HttpClientConfig.addInterceptor(ChuckerInterceptor.Builder(this).build())
    }
  }

  companion object {
    private val callbackManager = CallbackManager.Factory.create()

    private fun initialize() {
    }
  }
}
