/*
 * Each prop value from JavaScript is narrowed to the manager's parameter type. Strings are cast
 * with explicit null checks, and the two flags become primitive booleans with null read as false.
 * Unmatched prop names fall to the base delegate, and commands are matched by name in
 * receiveCommand.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes props and the play command to its manager, which implements VideoViewManagerInterface.
 */
public class VideoViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & VideoViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public VideoViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "adSource":
        mViewManager.setAdSource(view, value == null ? null : (String) value);
        break;
      case "poster":
        mViewManager.setPoster(view, value == null ? null : (String) value);
        break;
      case "url":
        mViewManager.setUrl(view, value == null ? null : (String) value);
        break;
      case "disablePlaybackControl":
        // Unboxing a null Boolean would throw, so null is mapped to false first; the autoPlay flag
        // below follows the same rule.
        mViewManager.setDisablePlaybackControl(
            view, value == null ? false : (Boolean) value);
        break;
      case "autoPlay":
        mViewManager.setAutoPlay(view, value == null ? false : (Boolean) value);
        break;
      case "resizeMode":
        mViewManager.setResizeMode(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Only the play command is recognised, and its args are not read, so the manager's play method
    // takes just the view.
    switch (commandName) {
      case "play":
        mViewManager.play(view);
    }
  }
}
