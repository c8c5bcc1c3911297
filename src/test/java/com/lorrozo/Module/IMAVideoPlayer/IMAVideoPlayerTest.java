/*
 * Robolectric tests that mount the RCTIMAVideoPlayer view through its package's view manager in a
 * plain activity, give it a fixed 300x170 frame, and then drive it only through props, commands,
 * touches and player callbacks, as React Native would. Results are read back from the ExoPlayer
 * held by the view's control view, from the view's child layout (surface at index 0, controls at
 * index 1), and from the events that the JS emitter records. Arguments.createMap is statically
 * mocked in mount so that event maps are JavaOnlyMaps, and drop closes that mock after the view is
 * released.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.lorrozo.SilentWav;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IMAVideoPlayerTest {
  /**
   * Each event sent to JS, flattened to "viewId eventName actionName hasCurrentTime" in arrival
   * order, so one list comparison checks order and content together.
   */
  private final List<String> events = new ArrayList<>();
  private MockedStatic<Arguments> arguments;
  private ViewManager manager;
  private VideoPlayerView view;
  private ExoPlayer player;

  @Before
  public void mount() {
    // This static mock is active only on this thread until it is closed, and it makes every map
    // the view builds for an event a plain JavaOnlyMap.
    arguments = Mockito.mockStatic(Arguments.class);
    arguments.when(Arguments::createMap).thenAnswer(i -> new JavaOnlyMap());
    RCTEventEmitter js = new RCTEventEmitter() {
      @Override public void receiveEvent(int id, String name, WritableMap map) {
        // getMap("data") assumes that every event carries a data map; an event without one fails
        // the test here with a NullPointerException.
        events.add(id + " " + name + " " + map.getString("actionName") + " " + map.getMap("data").hasKey("currentTime"));
      }
      @Override public void receiveTouches(String name, WritableArray touches, WritableArray indices) {}
    };
    // Every JS module lookup, including the RCTEventEmitter that the view dispatches through,
    // returns the recording emitter; the unchecked cast holds only while that is the one interface
    // requested.
    BridgeReactContext reactContext = new BridgeReactContext(RuntimeEnvironment.getApplication()) {
      @Override @SuppressWarnings("unchecked")
      public <T extends JavaScriptModule> T getJSModule(Class<T> type) { return (T) js; }
    };
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ThemedReactContext themed = new ThemedReactContext(reactContext, activity, null, -1);
    manager = new IMAVideoPlayerPackage().createViewManager(reactContext, "RCTIMAVideoPlayer");
    // Tag 7 becomes the view id, which is the first field of every recorded event string.
    view = (VideoPlayerView) manager.createView(7, themed, null, null, null);
    // React Native's parent, which lays out nothing itself; the view gets its frame as Fabric gives it.
    ReactViewGroup parent = new ReactViewGroup(activity);
    activity.setContentView(parent);
    parent.addView(view);
    // The ReactViewGroup parent lays out nothing, so the test measures and lays out the view
    // itself with exact specs, as Fabric would.
    view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(170, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 300, 170);
    // The player is taken from the control view so that the tests assert on the same instance that
    // the controls drive.
    player = (ExoPlayer) controls().getPlayer();
  }

  @After
  public void drop() {
    // fullscreenMovesPlayerOutAndBackThenDropReleases already drops the view, so this second drop
    // must not fail on a released player.
    manager.onDropViewInstance(view);
    // Without close the static mock stays registered on the thread, and the next test's mockStatic
    // call would throw.
    arguments.close();
  }

  /**
   * Props go through a ReactStylesDiffMap, as React Native sends them, and the main looper is then
   * drained so that work the setters post has run before the assertions.
   */
  private void props(Object... keysAndValues) {
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private IMAVideoPlayerView surface() { return (IMAVideoPlayerView) view.getChildAt(0); }

  private PlayerControlView controls() { return (PlayerControlView) view.getChildAt(1); }

  /**
   * The aspect frame is the surface's first child; the poster test takes the cover as this frame's
   * child at index 3.
   */
  private AspectRatioFrameLayout frame() { return (AspectRatioFrameLayout) surface().getChildAt(0); }

  @Test
  public void urlLoadsOnlyWebSchemesAndEmptyClears() {
    // The upper-case scheme is still accepted, so the scheme check ignores case, while the stored
    // URI keeps its spelling.
    props("url", "HTTPS://example.invalid/a.mp4");
    assertEquals("HTTPS://example.invalid/a.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
    // A non-web scheme is ignored and leaves the previous item loaded; it does not clear it.
    props("url", "ftp://example.invalid/b.mp4");
    assertEquals("HTTPS://example.invalid/a.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
    // Only the empty string clears, which leaves the player with no media items.
    props("url", "");
    assertEquals(0, player.getMediaItemCount());
  }

  @Test
  public void resizeModeMapsOneToFourElseZero() {
    // The mode arrives as a string: "4" maps to mode 4, and a value outside 1 to 4, such as "7",
    // falls back to 0.
    props("resizeMode", "4");
    assertEquals(4, frame().getResizeMode());
    props("resizeMode", "7");
    assertEquals(0, frame().getResizeMode());
  }

  @Test
  public void inlineVastBecomesDataUriAdTag() {
    // adSource is set before url: inline VAST XML is not a URL, so it is carried as a data-scheme
    // ad tag on the media item built when the url arrives.
    props("adSource", "<VAST version=\"3.0\"></VAST>");
    props("url", "http://example.invalid/a.mp4");
    assertEquals("data", player.getCurrentMediaItem().localConfiguration.adsConfiguration.adTagUri.getScheme());
  }

  @Test
  public void posterShowsUntilATapStartsPlaybackAndPlayCommandPlays() throws Exception {
    // Port 0 lets the system pick a free port, which is read back for the url prop; 16000 samples
    // at 8000 a second serve two seconds of silent media.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/a.wav", exchange -> {
      byte[] wav = SilentWav.bytes(16000);
      exchange.sendResponseHeaders(200, wav.length);
      exchange.getResponseBody().write(wav);
      exchange.close();
    });
    server.start();
    try {
      props("poster", "http://example.invalid/p.png", "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.wav");
      // The poster cover is taken as the aspect frame's child at index 3.
      ViewGroup cover = (ViewGroup) frame().getChildAt(3);
      assertEquals(View.VISIBLE, cover.getVisibility());
      // a tap on the cover's play button while the controls show
      for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
        // (150, 85) is the centre of the 300x170 frame, and a down followed by an up at the same
        // point makes one click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 150, 85, 0));
      }
      // Loading runs on real threads over a real socket, so each round waits 2 ms of wall time and
      // then advances the main looper by 10 ms; 1000 rounds bound the wait.
      for (int i = 0; i < 1000 && player.getPlaybackState() != Player.STATE_ENDED; i++) {
        Thread.sleep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      }
      assertEquals(Player.STATE_ENDED, player.getPlaybackState());
      // Once playback has started, the cover is made INVISIBLE rather than GONE.
      assertEquals(View.INVISIBLE, cover.getVisibility());
    } finally {
      server.stop(0);
    }

    // Pausing first makes the play command's effect visible as playWhenReady turning back to true.
    player.pause();
    manager.receiveCommand(view, "play", JavaOnlyArray.of());
    assertTrue(player.getPlayWhenReady());
  }

  @Test
  public void playerStateReachesOnEventHandler() {
    // The listener callbacks are called directly; the expected strings show that each one reaches
    // JS as onEventHandler with actionName PLAYING, PAUSED or ENDED and a data map that holds
    // currentTime.
    view.onIsPlayingChanged(true);
    view.onIsPlayingChanged(false);
    view.onPlaybackStateChanged(Player.STATE_ENDED);
    assertEquals(List.of("7 onEventHandler PLAYING true", "7 onEventHandler PAUSED true",
        "7 onEventHandler ENDED true"), events);
  }

  @Test
  public void fullscreenMovesPlayerOutAndBackThenDropReleases() {
    IMAVideoPlayerView surface = surface();
    PlayerControlView controls = controls();
    // The fullscreen button moves the surface and controls out of the view into one new shared
    // parent.
    controls.findViewById(androidx.media3.ui.R.id.exo_fullscreen).performClick();
    assertNotSame(view, surface.getParent());
    assertSame(surface.getParent(), controls.getParent());
    // Idling lets the dialog show before getLatestDialog reads it.
    shadowOf(Looper.getMainLooper()).idle();
    // The back press leaves fullscreen, and the two children must come back at indices 0 and 1
    // with the view's 300x170 size.
    ShadowDialog.getLatestDialog().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(surface, view.getChildAt(0));
    assertSame(controls, view.getChildAt(1));
    // back at the view's own size
    assertEquals(List.of(300, 170, 300, 170), List.of(surface.getWidth(), surface.getHeight(), controls.getWidth(), controls.getHeight()));

    // Dropping the view must release the player that it created.
    manager.onDropViewInstance(view);
    assertTrue(player.isReleased());
  }
}
