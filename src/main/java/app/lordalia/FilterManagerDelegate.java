package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards filter region props to a manager that must implement FilterManagerInterface; unknown
 * names go to the base delegate.
 */
public class FilterManagerDelegate extends BaseViewManagerDelegate {

  public FilterManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "primitiveUnits":
        ((FilterManagerInterface) mViewManager).setPrimitiveUnits(view, (String) value);
        break;
      case "height":
        ((FilterManagerInterface) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      case "filterUnits":
        ((FilterManagerInterface) mViewManager).setFilterUnits(view, (String) value);
        break;
      case "x":
        ((FilterManagerInterface) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "name":
        ((FilterManagerInterface) mViewManager).setName(view, value == null ? null : (String) value);
        break;
      case "width":
        ((FilterManagerInterface) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "y":
        ((FilterManagerInterface) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
