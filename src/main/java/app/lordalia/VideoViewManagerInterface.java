/*
 * Lists what a video view manager must implement: nullable string setters for the sources and
 * resize mode, primitive boolean setters for the flags, and play, which the delegate's command
 * handler calls.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface VideoViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setAdSource(T view, String value);

  void setPoster(T view, String value);

  void setUrl(T view, String value);

  void setDisablePlaybackControl(T view, boolean value);

  void setAutoPlay(T view, boolean value);

  void setResizeMode(T view, String value);

  void play(T view);
}
