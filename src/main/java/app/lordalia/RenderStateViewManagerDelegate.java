/*
 * Routes two props from JavaScript to a view manager by name. A numeric render state is converted
 * to int, and an initial hidden flag is converted to a primitive boolean. Any other name goes to
 * the base delegate.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RenderStateViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RenderStateViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public RenderStateViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "renderState":
        // JS numbers arrive as Double, and intValue truncates toward zero, so 2.9 becomes 2; null
        // becomes 0.
        mViewManager.setRenderState(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "initialHidden":
        // A null value maps to false, the same as an explicit false, so the primitive boolean
        // setter never sees null.
        mViewManager.setInitialHidden(
            view, value == null ? false : (Boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
