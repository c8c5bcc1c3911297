/*
 * Abstract TurboModule spec for the "StartupTimeLogger" module. It declares two synchronous
 * getters that return doubles and an asynchronous stop, and a subclass implements all three.
 */
package com.lorrozo.Module;

import androidx.annotation.NonNull;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeStartupTimeLoggerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "StartupTimeLogger";

  public NativeStartupTimeLoggerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Blocking synchronous: the JS call waits on its thread until the double is returned.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract double getStartupTime();

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract double getStartupTimeStamp();

  /**
   * Asynchronous, with no value sent back to JS.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void stop();

  @Override
  public @NonNull String getName() {
    return NAME;
  }
}
