/*
 * Props are matched by name: config is cast to a bridge map, both lists are cast to bridge arrays,
 * and initialIndex becomes an int. The casts have no null checks, so cleared lists or config reach
 * the manager as null. Unmatched prop names fall to the base delegate, while commands are
 * dispatched by their own name.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes props and commands from JavaScript to a manager that implements
 * VideoPlaylistViewManagerInterface.
 */
public class VideoPlaylistViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & VideoPlaylistViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public VideoPlaylistViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "config":
        mViewManager.setConfig(view, (ReadableMap) value);
        break;
      case "videoAdsList":
        mViewManager.setVideoAdsList(view, (ReadableArray) value);
        break;
      case "initialIndex":
        // The Double from JS is truncated to int, so 1.0 gives index 1; a null value gives index
        // 0.
        mViewManager.setInitialIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "videoList":
        mViewManager.setVideoList(view, (ReadableArray) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // The command name selects the manager method, and a matched command runs once per call.
    switch (commandName) {
      case "destroy":
        mViewManager.destroy(view);
        break;
      case "togglePlay":
        // togglePlay reads its action from the first entry of args, so the caller must send at
        // least one string element.
        mViewManager.togglePlay(view, args.getString(0));
        break;
    }
  }
}
