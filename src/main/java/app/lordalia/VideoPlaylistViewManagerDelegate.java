package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Routes props and commands from JavaScript to a manager that must implement
 * VideoPlaylistViewManagerInterface, or the cast fails.
 */
public class VideoPlaylistViewManagerDelegate extends BaseViewManagerDelegate {

  public VideoPlaylistViewManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "config":
        ((VideoPlaylistViewManagerInterface) mViewManager).setConfig(view, (ReadableMap) value);
        break;
      case "videoAdsList":
        ((VideoPlaylistViewManagerInterface) mViewManager).setVideoAdsList(view, (ReadableArray) value);
        break;
      case "initialIndex":
        ((VideoPlaylistViewManagerInterface) mViewManager).setInitialIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "videoList":
        ((VideoPlaylistViewManagerInterface) mViewManager).setVideoList(view, (ReadableArray) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(View view, String commandName, ReadableArray args) {
    // Command names not listed here are ignored without error.
    switch (commandName) {
      case "destroy":
        ((VideoPlaylistViewManagerInterface) mViewManager).destroy(view);
        break;
      case "togglePlay":
        ((VideoPlaylistViewManagerInterface) mViewManager).togglePlay(view, args.getString(0));
        break;
    }
  }
}
