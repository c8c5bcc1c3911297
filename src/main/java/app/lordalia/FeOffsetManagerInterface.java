/*
 * Lists the setters that an offset filter view manager must implement. The offsets, position and
 * size arrive as Dynamic, and the input and result names arrive as nullable strings.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeOffsetManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setHeight(T view, Dynamic value);

  void setX(T view, Dynamic value);

  void setResult(T view, String value);

  void setDx(T view, Dynamic value);

  void setIn1(T view, String value);

  void setWidth(T view, Dynamic value);

  void setDy(T view, Dynamic value);

  void setY(T view, Dynamic value);
}
