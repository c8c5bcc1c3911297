/*
 * Forwards each prop sent from JavaScript for a Gaussian blur filter primitive to the matching
 * typed setter on its view manager, converting the raw value first. Position and size props are
 * wrapped as Dynamic so the manager can check their type itself. Strings are cast and deviations
 * are unboxed to float. Any name not listed falls through to the base delegate, which handles the
 * props shared by all views.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class FeGaussianBlurManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & FeGaussianBlurManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public FeGaussianBlurManagerDelegate(U viewManager) {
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
      case "stdDeviationX":
        // Numbers arrive boxed as Double and are narrowed to float, so 2.5 becomes 2.5f; a null
        // value becomes 0f, so clearing the prop reads the same as zero.
        mViewManager.setStdDeviationX(
            view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "in1":
        mViewManager.setIn1(view, value == null ? null : (String) value);
        break;
      case "width":
        mViewManager.setWidth(view, new DynamicFromObject(value));
        break;
      case "edgeMode":
        // The plain cast lets a null edgeMode reach the manager as null, the same result the
        // explicit checks give for result and in1.
        mViewManager.setEdgeMode(view, (String) value);
        break;
      case "stdDeviationY":
        mViewManager.setStdDeviationY(
            view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "y":
        mViewManager.setY(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
