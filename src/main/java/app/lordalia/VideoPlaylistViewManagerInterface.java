/*
 * Lists what a playlist view manager must implement: four setters for the props and two methods
 * that the delegate's receiveCommand calls for the destroy and togglePlay commands.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface VideoPlaylistViewManagerInterface<T extends View>
    extends ViewManagerWithGeneratedInterface {
  void setConfig(T view, ReadableMap value);

  void setVideoAdsList(T view, ReadableArray value);

  void setInitialIndex(T view, int value);

  void setVideoList(T view, ReadableArray value);

  void togglePlay(T view, String action);

  void destroy(T view);
}
