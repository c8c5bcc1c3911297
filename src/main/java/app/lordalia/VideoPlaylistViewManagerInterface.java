package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.e1_2;

/**
 * Methods the playlist delegate calls. setInitialIndex receives 0 when the prop is absent.
 */
public interface VideoPlaylistViewManagerInterface
    extends e1_2 {
  void setConfig(View view, ReadableMap value);

  void setVideoAdsList(View view, ReadableArray value);

  void setInitialIndex(View view, int value);

  void setVideoList(View view, ReadableArray value);

  /**
   * action is the first command argument.
   */
  void togglePlay(View view, String action);

  void destroy(View view);
}
