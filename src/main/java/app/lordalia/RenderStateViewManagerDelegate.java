package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class RenderStateViewManagerDelegate extends BaseViewManagerDelegate {

  public RenderStateViewManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "renderState":
        ((RenderStateViewManagerInterface) mViewManager).setRenderState(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "initialHidden":
        ((RenderStateViewManagerInterface) mViewManager).setInitialHidden(
            view, value == null ? false : (boolean) ((Boolean) value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
