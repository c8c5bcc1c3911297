/*
 * Lists the setters that a merge filter view manager must implement. Position and size arrive as
 * Dynamic, and nodes arrives as a bridge array whose entries the manager reads itself.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeMergeManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setHeight(T view, Dynamic value);

  void setX(T view, Dynamic value);

  void setResult(T view, String value);

  void setNodes(T view, ReadableArray value);

  void setWidth(T view, Dynamic value);

  void setY(T view, Dynamic value);
}
