package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Declares no props of its own. Every name, including unknown ones, goes to the base delegate.
 */
public class PassthroughViewManagerDelegate extends BaseViewManagerDelegate {

  public PassthroughViewManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    super.setProperty(view, propName, value);
  }
}
