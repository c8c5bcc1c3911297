package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards offset filter props to a manager that must implement FeOffsetManagerInterface; unknown
 * names go to the base delegate.
 */
public class FeOffsetManagerDelegate extends BaseViewManagerDelegate {

  public FeOffsetManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "height":
        ((FeOffsetManagerInterface) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      case "x":
        ((FeOffsetManagerInterface) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "result":
        ((FeOffsetManagerInterface) mViewManager).setResult(view, value == null ? null : (String) value);
        break;
      case "dx":
        ((FeOffsetManagerInterface) mViewManager).setDx(view, new DynamicFromObject(value));
        break;
      case "in1":
        ((FeOffsetManagerInterface) mViewManager).setIn1(view, value == null ? null : (String) value);
        break;
      case "width":
        ((FeOffsetManagerInterface) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "dy":
        ((FeOffsetManagerInterface) mViewManager).setDy(view, new DynamicFromObject(value));
        break;
      case "y":
        ((FeOffsetManagerInterface) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
