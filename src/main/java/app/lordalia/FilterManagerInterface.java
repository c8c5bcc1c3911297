/*
 * Lists the setters that a filter container's view manager must implement. The unit props and name
 * arrive as strings, and the region bounds arrive as Dynamic for the manager to interpret.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FilterManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setPrimitiveUnits(T view, String value);

  void setHeight(T view, Dynamic value);

  void setFilterUnits(T view, String value);

  void setX(T view, Dynamic value);

  void setName(T view, String value);

  void setWidth(T view, Dynamic value);

  void setY(T view, Dynamic value);
}
