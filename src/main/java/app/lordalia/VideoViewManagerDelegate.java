package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

/**
 * Casts its manager to VideoViewManagerInterface on every call, so the manager passed in must
 * implement it.
 */
public class VideoViewManagerDelegate extends BaseViewManagerDelegate {

  public VideoViewManagerDelegate(BaseViewManager<View, ?> viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "adSource":
        ((VideoViewManagerInterface) mViewManager).setAdSource(view, value == null ? null : (String) value);
        break;
      case "poster":
        ((VideoViewManagerInterface) mViewManager).setPoster(view, value == null ? null : (String) value);
        break;
      case "url":
        ((VideoViewManagerInterface) mViewManager).setUrl(view, value == null ? null : (String) value);
        break;
      case "disablePlaybackControl":
        ((VideoViewManagerInterface) mViewManager).setDisablePlaybackControl(
            view, value == null ? false : (boolean) ((Boolean) value));
        break;
      case "autoPlay":
        ((VideoViewManagerInterface) mViewManager).setAutoPlay(view, value == null ? false : (boolean) ((Boolean) value));
        break;
      case "resizeMode":
        ((VideoViewManagerInterface) mViewManager).setResizeMode(view, value == null ? null : (String) value);
        break;
      default:
        // Other names fall back to the base delegate, which handles the shared view props.
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(View view, String commandName, ReadableArray args) {
    // Only "play" is handled; any other command name does nothing, and args is never read.
    switch (commandName) {
      case "play":
        ((VideoViewManagerInterface) mViewManager).play(view);
    }
  }
}
