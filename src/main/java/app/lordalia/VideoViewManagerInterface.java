package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.e1_2;

/**
 * Boolean setters receive false when the prop is absent; string setters may receive null.
 */
public interface VideoViewManagerInterface extends e1_2 {
  void setAdSource(View view, String value);

  void setPoster(View view, String value);

  void setUrl(View view, String value);

  void setDisablePlaybackControl(View view, boolean value);

  void setAutoPlay(View view, boolean value);

  void setResizeMode(View view, String value);

  void play(View view);
}
