/*
 * Lists the two setters the render state delegate calls. Both take primitives, so the delegate
 * must turn a null value into 0 or false before calling them.
 */
package app.lordalia;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RenderStateViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setRenderState(T view, int value);

  void setInitialHidden(T view, boolean value);
}
