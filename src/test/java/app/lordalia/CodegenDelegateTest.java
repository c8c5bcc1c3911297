/*
 * Checks that the generated delegate routes React prop names and command names to the matching
 * setter and command methods of a view manager. The manager records one string per call, so the
 * final list shows which methods ran, in what order and with what values. A prop sent as null must
 * arrive as its default, and a command the delegate does not know must produce no call.
 */
package app.lordalia;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodegenDelegateTest {

  /** Stands in for the library manager that hands itself to the delegate. */
  static class PlaylistManager extends SimpleViewManager<View> implements VideoPlaylistViewManagerInterface<View> {
    /**
     * Log in call order. The map and array setters record only a label, while the int and string
     * methods also record their value.
     */
    final List<String> calls = new ArrayList<>();

    @Override public String getName() { return "Playlist"; }
    @Override protected View createViewInstance(ThemedReactContext context) { return new View(context); }
    @Override public void setConfig(View view, ReadableMap value) { calls.add("config"); }
    @Override public void setVideoAdsList(View view, ReadableArray value) { calls.add("ads"); }
    @Override public void setInitialIndex(View view, int value) { calls.add("initialIndex " + value); }
    @Override public void setVideoList(View view, ReadableArray value) { calls.add("videoList"); }
    @Override public void togglePlay(View view, String action) { calls.add("togglePlay " + action); }
    @Override public void destroy(View view) { calls.add("destroy"); }
  }

  @Test
  public void routesPropsWithTheirDefaultsAndCommandsWithTheirArguments() {
    PlaylistManager manager = new PlaylistManager();
    VideoPlaylistViewManagerDelegate<View, PlaylistManager> delegate = new VideoPlaylistViewManagerDelegate<>(manager);
    View view = new View(RuntimeEnvironment.getApplication());

    // A null value must reach setInitialIndex as the default 0. The double 3.0, which is how JS
    // numbers arrive, must be narrowed to the int 3.
    delegate.setProperty(view, "initialIndex", null);
    delegate.setProperty(view, "initialIndex", 3.0);
    delegate.receiveCommand(view, "togglePlay", JavaOnlyArray.of("pause"));
    // The unknown name must pass without adding an entry and without throwing, or the assertion
    // below would fail.
    delegate.receiveCommand(view, "unknown", JavaOnlyArray.of());

    // Exactly three entries in this order, so no other setter or command fired.
    assertEquals(List.of("initialIndex 0", "initialIndex 3", "togglePlay pause"), manager.calls);
  }
}
