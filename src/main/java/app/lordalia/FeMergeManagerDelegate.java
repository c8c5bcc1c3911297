package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards merge filter props to a manager that must implement FeMergeManagerInterface; other
 * names go to the base delegate.
 */
public class FeMergeManagerDelegate extends BaseViewManagerDelegate {

  public FeMergeManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "height":
        ((FeMergeManagerInterface) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      case "x":
        ((FeMergeManagerInterface) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "result":
        ((FeMergeManagerInterface) mViewManager).setResult(view, value == null ? null : (String) value);
        break;
      case "nodes":
        ((FeMergeManagerInterface) mViewManager).setNodes(view, (ReadableArray) value);
        break;
      case "width":
        ((FeMergeManagerInterface) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "y":
        ((FeMergeManagerInterface) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
