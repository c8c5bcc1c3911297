/*
 * Routes the props of a filter container from JavaScript to its view manager by name. Region
 * position and size are wrapped as Dynamic, while the two unit props and name are cast to strings.
 * Names that are not matched go to the base delegate for the shared view props.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class FilterManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & FilterManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public FilterManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "primitiveUnits":
        // Both unit props are cast directly, so a null value reaches the manager as null, the same
        // outcome the explicit check gives for name.
        mViewManager.setPrimitiveUnits(view, (String) value);
        break;
      case "height":
        mViewManager.setHeight(view, new DynamicFromObject(value));
        break;
      case "filterUnits":
        mViewManager.setFilterUnits(view, (String) value);
        break;
      case "x":
        mViewManager.setX(view, new DynamicFromObject(value));
        break;
      case "name":
        mViewManager.setName(view, value == null ? null : (String) value);
        break;
      case "width":
        mViewManager.setWidth(view, new DynamicFromObject(value));
        break;
      case "y":
        mViewManager.setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
