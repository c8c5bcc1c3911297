/*
 * Routes the props of a merge filter primitive from JavaScript to its view manager by name.
 * Position and size are wrapped as Dynamic, result is cast to a string and nodes is cast to a
 * bridge array. Any other name goes to the base delegate so the common view props still apply.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class FeMergeManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & FeMergeManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public FeMergeManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "height":
        mViewManager.setHeight(view, new DynamicFromObject(value));
        break;
      case "x":
        mViewManager.setX(view, new DynamicFromObject(value));
        break;
      case "result":
        mViewManager.setResult(view, value == null ? null : (String) value);
        break;
      case "nodes":
        // The array is cast without a null check, so a cleared nodes prop reaches the manager as
        // null.
        mViewManager.setNodes(view, (ReadableArray) value);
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
