/*
 * Serves a manager that declares no props of its own. setProperty hands every name and value
 * straight to the base delegate, so only the props common to all views take effect.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class PassthroughViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode>>
    extends BaseViewManagerDelegate<T, U> {

  public PassthroughViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    super.setProperty(view, propName, value);
  }
}
