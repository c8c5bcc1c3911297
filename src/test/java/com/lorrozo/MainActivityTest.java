/*
 * Starts MainActivity under a test Application whose React host is a Mockito mock. The tests then
 * check the window background the theme resolves to in night and in day configurations, the main
 * component name, and that the content view takes the system-bar insets as padding. Feature flags
 * are set up again before each test so React Native code reads defaults supplied from Java.
 */
package com.lorrozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.interfaces.fabric.ReactSurface;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.internal.featureflags.ReactNativeNewArchitectureFeatureFlagsDefaults;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MainActivity started as far as a desktop JVM allows: React Native's host is a stand-in whose surface is a plain view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainActivityTest.HostApp.class)
public class MainActivityTest {

  public static class HostApp extends Application implements ReactApplication {
    /**
     * An unconfigured mock, so every call on it returns Mockito's default values.
     */
    @Override public ReactNativeHost getReactNativeHost() { return mock(ReactNativeHost.class); }

    /**
     * Each call builds a new mocked host. createSurface answers with a surface whose view is a
     * real ReactRootView built on the context passed in, so the activity gets an actual View for
     * its content.
     */
    @Override public ReactHost getReactHost() {
      ReactHost host = mock(ReactHost.class);
      when(host.createSurface(any(Context.class), anyString(), any())).thenAnswer(call -> {
        ReactSurface surface = mock(ReactSurface.class);
        when(surface.getView()).thenReturn(new ReactRootView(call.getArgument(0)));
        return surface;
      });
      return host;
    }
  }

  @Before
  public void useJavaFeatureFlags() {
    // The flag holder for tests is set up first and then overridden with the new-architecture
    // defaults, before any activity is built.
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    ReactNativeFeatureFlags.override(new ReactNativeNewArchitectureFeatureFlagsDefaults());
  }

  private static int windowBackground(MainActivity activity) {
    TypedValue value = new TypedValue();
    // With resolveRefs set to true, a reference is followed to its final value. For a colour
    // background, data then holds the ARGB int that the tests compare.
    activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
    return value.data;
  }

  @Test
  @Config(qualifiers = "night")
  public void darkSplashThemeAtNight() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    // The night qualifier must select the dark splash colour.
    assertEquals(ContextCompat.getColor(activity, R.color.splash_background_dark), windowBackground(activity));
    assertEquals("lorrozo", activity.getMainComponentName());
  }

  @Test
  @Config(qualifiers = "notnight")
  public void lightSplashThemeByDayAndContentPaddedBySystemBars() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    assertEquals(ContextCompat.getColor(activity, R.color.splash_background_light), windowBackground(activity));

    View content = activity.findViewById(android.R.id.content);
    // A different value on each side (1, 24, 3, 48), so a swapped side would show in the
    // comparison.
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 3, 48)).build();
    ViewCompat.dispatchApplyWindowInsets(content, insets);
    // Padding must equal the system-bar insets exactly, side by side: left, top, right, bottom.
    assertArrayEquals(new int[] {1, 24, 3, 48},
        new int[] {content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom()});
  }
}
