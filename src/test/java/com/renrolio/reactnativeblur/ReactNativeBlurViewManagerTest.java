/*
 * Checks the blur view manager that the package creates first. Its name must be
 * ReactNativeBlurView. Setting stdDeviationX and stdDeviationY must leave the view with a blur of
 * those radii, and zero radii must leave it with none. The view is a Mockito spy, so each
 * setRenderEffect call is recorded. RenderEffect's static factory is mocked, so the expected blur
 * is a known object.
 */
package com.renrolio.reactnativeblur;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.app.Activity;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReactNativeBlurViewManagerTest {

  /** The effect the view was left with (React Native's own filter handling sets one first). */
  private static RenderEffect lastRenderEffect(View view) {
    // The captor collects the argument of every setRenderEffect call, and getValue returns the
    // last one. atLeastOnce makes the check fail if the view never got an effect.
    ArgumentCaptor<RenderEffect> effects = ArgumentCaptor.forClass(RenderEffect.class);
    verify(view, atLeastOnce()).setRenderEffect(effects.capture());
    return effects.getValue();
  }

  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void blurPropsGiveTheViewABlurWithThoseRadiiAndNoneAtZero() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    BridgeReactContext context = new BridgeReactContext(activity.getApplication());
    ViewManager manager = new ReactNativeBlurPackage().createViewManagers(context).get(0);
    assertEquals("ReactNativeBlurView", manager.getName());
    View view = spy(manager.createView(1, new ThemedReactContext(context, activity, null, -1), null, null, null));
    RenderEffect blur = mock(RenderEffect.class);

    try (MockedStatic<RenderEffect> effects = mockStatic(RenderEffect.class)) {
      // Only a call with exactly 4, 2 and CLAMP returns the mock, so the assertSame below also
      // checks that edgeMode duplicate maps to CLAMP.
      effects.when(() -> RenderEffect.createBlurEffect(4f, 2f, Shader.TileMode.CLAMP)).thenReturn(blur);
      manager.updateProperties(view, new ReactStylesDiffMap(
          JavaOnlyMap.of("stdDeviationX", 4.0, "stdDeviationY", 2.0, "edgeMode", "duplicate")));
      assertSame(blur, lastRenderEffect(view));

      manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("stdDeviationX", 0.0, "stdDeviationY", 0.0)));
      assertNull(lastRenderEffect(view));
    }
  }
}
