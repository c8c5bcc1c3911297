package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.e1_2;

public interface FeMergeManagerInterface
    extends e1_2 {
  void setHeight(View view, Dynamic value);

  void setX(View view, Dynamic value);

  void setResult(View view, String value);

  /**
   * value is null when nodes is absent; no empty array is substituted.
   */
  void setNodes(View view, ReadableArray value);

  void setWidth(View view, Dynamic value);

  void setY(View view, Dynamic value);
}
