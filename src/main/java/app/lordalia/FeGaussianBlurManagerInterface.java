/*
 * Lists the typed setters that a blur filter view manager must implement so its delegate can route
 * props by name. Dynamic parameters leave type checks to the manager, strings may be null, and the
 * deviations arrive already unboxed as float.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeGaussianBlurManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setHeight(T view, Dynamic value);

  void setX(T view, Dynamic value);

  void setResult(T view, String value);

  void setStdDeviationX(T view, float value);

  void setIn1(T view, String value);

  void setWidth(T view, Dynamic value);

  void setEdgeMode(T view, String value);

  void setStdDeviationY(T view, float value);

  void setY(T view, Dynamic value);
}
