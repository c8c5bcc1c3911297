/*
 * Abstract TurboModule spec for the "NativeAppleSignIn" module. Subclasses implement authorize,
 * which answers through the Promise, and supply the exported constants through
 * getTypedExportedConstants. getConstants returns those constants, but in debug or internal builds
 * it first checks that the key set is exactly "authScopes" and "isAvailable", and throws
 * IllegalStateException if it is not.
 */
package com.lorrozo.Module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NativeAppleSignInSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeAppleSignIn";

  public NativeAppleSignInSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  @DoNotStrip
  public abstract void authorize(ReadableArray authScopes, String nonce, Promise promise);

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
      Set<String> methodsWithImpl = new HashSet();
      methodsWithImpl.add("authScopes");
      methodsWithImpl.add("isAvailable");

      // This set is empty, so removing it from the key set below changes nothing.
      Set<String> methodsWithoutImpl = new HashSet();

      // Extra keys fail the check; for example, keys authScopes, isAvailable and foo throw with
      // foo named.
      Set<String> missingJSImpl = new HashSet<>(constants.keySet());
      missingJSImpl.removeAll(methodsWithImpl);
      missingJSImpl.removeAll(methodsWithoutImpl);
      if (!missingJSImpl.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", missingJSImpl));
      }

      // Missing keys fail too; for example, a map holding only authScopes throws with isAvailable
      // named.
      Set<String> notInitialized = new HashSet<>(methodsWithImpl);
      notInitialized.removeAll(constants.keySet());
      if (!notInitialized.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", notInitialized));
      }
    }
    return constants;
  }
}
