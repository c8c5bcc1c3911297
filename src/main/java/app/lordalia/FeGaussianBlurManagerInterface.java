package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.e1_2;

/**
 * Length setters get raw Dynamic wrappers. Deviations receive 0 when absent, and strings may be
 * null.
 */
public interface FeGaussianBlurManagerInterface
    extends e1_2 {
  void setHeight(View view, Dynamic value);

  void setX(View view, Dynamic value);

  void setResult(View view, String value);

  void setStdDeviationX(View view, float value);

  void setIn1(View view, String value);

  void setWidth(View view, Dynamic value);

  void setEdgeMode(View view, String value);

  void setStdDeviationY(View view, float value);

  void setY(View view, Dynamic value);
}
