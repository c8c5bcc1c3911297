package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.e1_2;

public interface FeOffsetManagerInterface
    extends e1_2 {
  void setHeight(View view, Dynamic value);

  void setX(View view, Dynamic value);

  void setResult(View view, String value);

  /**
   * Offsets arrive as Dynamic wrappers, possibly wrapping null, rather than as floats.
   */
  void setDx(View view, Dynamic value);

  void setIn1(View view, String value);

  void setWidth(View view, Dynamic value);

  void setDy(View view, Dynamic value);

  void setY(View view, Dynamic value);
}
