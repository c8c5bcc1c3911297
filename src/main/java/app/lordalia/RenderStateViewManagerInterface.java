package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.e1_2;

/**
 * renderState receives 0 and initialHidden receives false when the prop is absent.
 */
public interface RenderStateViewManagerInterface extends e1_2 {
  void setRenderState(View view, int value);

  void setInitialHidden(View view, boolean value);
}
