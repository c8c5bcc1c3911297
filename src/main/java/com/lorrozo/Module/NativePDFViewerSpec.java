/*
 * Abstract TurboModule spec for the "PDFViewer" module. It declares two asynchronous JS-callable
 * methods for a subclass to implement, exports no constants, and has no return values.
 */
package com.lorrozo.Module;

import androidx.annotation.NonNull;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativePDFViewerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "PDFViewer";

  public NativePDFViewerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Opens from a URL with a config map.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void launchPdfFromUrl(String url, String title, boolean headerOnScreen, ReadableMap config);

  /**
   * Opens from a file path with a share flag.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void launchPdfFromFile(String filePath, String title, boolean headerOnScreen, boolean shareEnabled);

  @Override
  public @NonNull String getName() {
    return NAME;
  }
}
