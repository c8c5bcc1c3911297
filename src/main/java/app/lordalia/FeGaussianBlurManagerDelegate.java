package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Forwards blur filter props to a manager that must implement FeGaussianBlurManagerInterface.
 */
public class FeGaussianBlurManagerDelegate extends BaseViewManagerDelegate {

  public FeGaussianBlurManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "height":
        ((FeGaussianBlurManagerInterface) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      case "x":
        ((FeGaussianBlurManagerInterface) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "result":
        ((FeGaussianBlurManagerInterface) mViewManager).setResult(view, value == null ? null : (String) value);
        break;
      case "stdDeviationX":
        ((FeGaussianBlurManagerInterface) mViewManager).setStdDeviationX(
            view, value == null ? 0f : (float) ((Double) value).floatValue());
        break;
      case "in1":
        ((FeGaussianBlurManagerInterface) mViewManager).setIn1(view, value == null ? null : (String) value);
        break;
      case "width":
        ((FeGaussianBlurManagerInterface) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "edgeMode":
        ((FeGaussianBlurManagerInterface) mViewManager).setEdgeMode(view, (String) value);
        break;
      case "stdDeviationY":
        ((FeGaussianBlurManagerInterface) mViewManager).setStdDeviationY(
            view, value == null ? 0f : (float) ((Double) value).floatValue());
        break;
      case "y":
        ((FeGaussianBlurManagerInterface) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
