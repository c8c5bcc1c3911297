/*
 * Abstract TurboModule spec for the "AudioPlayer" module. It declares the JS-callable play, pause,
 * skip, seek, queue and sync methods for a subclass to implement, gives subclasses an
 * event-sending helper, and returns constants from getTypedExportedConstants. Two methods are
 * synchronous and return values directly to JS. In debug or internal builds, getConstants requires
 * the constant keys to be exactly the eight listed and throws IllegalStateException otherwise.
 */
package com.lorrozo.Module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NativeAudioPlayerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "AudioPlayer";

  public NativeAudioPlayerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  @DoNotStrip
  public abstract void playAudio();

  @ReactMethod
  @DoNotStrip
  public abstract void pauseAudio();

  @ReactMethod
  @DoNotStrip
  public abstract void nextAudio();

  @ReactMethod
  @DoNotStrip
  public abstract void prevAudio();

  @ReactMethod
  @DoNotStrip
  public abstract void seekPlayer(double value);

  @ReactMethod
  @DoNotStrip
  public abstract void toggleAutoPlay();

  /**
   * A blocking synchronous method: the JS caller waits on its thread until the string is returned.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String getAudioPlayerMainID();

  @ReactMethod
  @DoNotStrip
  public abstract void setNewAudioPlayerItems(ReadableArray newAudioPlayerItems);

  /**
   * Also synchronous, so the map is returned directly to the waiting JS caller instead of through
   * a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract WritableMap getCurrentAudioPlayerItem();

  @ReactMethod
  @DoNotStrip
  public abstract void togglePlay();

  @ReactMethod
  @DoNotStrip
  public abstract void syncValues();

  /**
   * Passes the map under the name "onEventChange" to the event callback held by the base module.
   */
  protected final void emitOnEventChange(ReadableMap value) {
    mEventEmitterCallback.invoke("onEventChange", value);
  }

  @Override
  public @NonNull String getName() {
    return NAME;
  }

  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @DoNotStrip
  public final @Nullable Map<String, Object> getConstants() {
    Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // The constant map must hold every one of these eight keys and nothing else.
      Set<String> methodsWithImpl = new HashSet();
      methodsWithImpl.add("AudioPlayerAutoPlay");
      methodsWithImpl.add("AudioPlayerCurrentTime");
      methodsWithImpl.add("AudioPlayerDuration");
      methodsWithImpl.add("AudioPlayerFinished");
      methodsWithImpl.add("AudioPlayerInfo");
      methodsWithImpl.add("AudioPlayerIsPlaying");
      methodsWithImpl.add("AudioPlayerIsStarted");
      methodsWithImpl.add("AudioPlayerItemChanged");

      Set<String> methodsWithoutImpl = new HashSet();

      // Any key outside the eight, such as a ninth constant, leaves this set non-empty and throws.
      Set<String> missingJSImpl = new HashSet<>(constants.keySet());
      missingJSImpl.removeAll(methodsWithImpl);
      missingJSImpl.removeAll(methodsWithoutImpl);
      if (!missingJSImpl.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", missingJSImpl));
      }

      // Any of the eight left out, for example AudioPlayerDuration, leaves this set non-empty and
      // throws.
      Set<String> notInitialized = new HashSet<>(methodsWithImpl);
      notInitialized.removeAll(constants.keySet());
      if (!notInitialized.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", notInitialized));
      }
    }
    return constants;
  }
}
