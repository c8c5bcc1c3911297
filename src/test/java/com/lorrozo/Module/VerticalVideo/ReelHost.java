/*
 * Shared fixture for the vertical video reel tests. startHost builds an AppCompatActivity with the
 * app theme, a bridge context whose JS modules all resolve to one recording RCTEventEmitter, and
 * the RCTVerticalVideoList manager; mount then creates the reel with tag 11 and makes it the
 * activity's content. Subclasses set props, advance the paused main looper with idle, and read
 * what reached JavaScript through names and data, which scan the shared sent list in order.
 * stopHost drops the reel if it is still set, runs due tasks and closes the static Arguments mock,
 * so a test that drops the reel itself sets reel to null.
 */
package com.lorrozo.Module.VerticalVideo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;


import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lorrozo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Does React Native's part for the reel tests: host activity, contexts, JS event receiver, manager. */
abstract class ReelHost {
  MockedStatic<Arguments> arguments;
  ActivityController<AppCompatActivity> activityController;
  AppCompatActivity activity;
  BridgeReactContext reactContext;
  ThemedReactContext themed;
  VerticalVideoReelManager manager;
  VerticalVideoReelView reel;
  /** What reached JavaScript: {name, event}. */
  final List<ReadableMap> sent = new ArrayList<>();

  @Before
  public void startHost() {
    // The static mock makes every map that the reel builds for events a JavaOnlyMap; stopHost
    // closes it.
    arguments = Mockito.mockStatic(Arguments.class);
    arguments.when(Arguments::createMap).thenAnswer(i -> new JavaOnlyMap());
    activityController = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set on the activity before setup runs onCreate, because AppCompat views need an
    // AppCompat theme when they inflate.
    activityController.get().setTheme(R.style.AppTheme);
    activity = activityController.setup().get();
    RCTEventEmitter js = new RCTEventEmitter() {
      // Each event is kept as a {name, event} map in arrival order; names and data read the list
      // in that order.
      @Override public void receiveEvent(int id, String name, WritableMap event) { sent.add(JavaOnlyMap.of("name", name, "event", event)); }
      @Override public void receiveTouches(String name, WritableArray touches, WritableArray changed) {}
    };
    reactContext = new BridgeReactContext(activity.getApplication()) {
      // type.cast throws ClassCastException if code asks for any JS module other than
      // RCTEventEmitter.
      @Override public <T extends JavaScriptModule> T getJSModule(Class<T> type) { return type.cast(js); }
    };
    // The activity becomes the resumed host here; tests later call onHostPause on this same
    // context to pause playback.
    reactContext.onHostResume(activity);
    themed = new ThemedReactContext(reactContext, activity, null, -1);
    manager = (VerticalVideoReelManager) new VerticalVideoPackage().createViewManager(reactContext, "RCTVerticalVideoList");
  }

  @After
  public void stopHost() {
    if (reel != null) manager.onDropViewInstance(reel);
    // idle(0) runs the tasks already due, such as those posted by the drop, before the static mock
    // closes.
    idle(0);
    arguments.close();
  }

  void mount() {
    reel = manager.createView(11, themed, null, null, null);
    activity.setContentView(reel);
  }

  void props(Object... keysAndValues) {
    // Unlike the IMA player tests, no looper time passes here, so each caller decides how far to
    // advance.
    manager.updateProperties(reel, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
  }

  static void idle(long ms) {
    // Advances the paused main looper's clock by ms and runs each task due by then; idle(0) runs
    // only the tasks already due.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  static JavaOnlyMap video(String id, double likes) {
    // Numbers are doubles, as JS sends them; likes becomes statistic.likeCount, the count shown on
    // the like button, and the image paths are empty.
    return JavaOnlyMap.of("id", id, "videoID", "v-" + id, "title", "Title " + id, "path", "https://media.example.invalid/" + id + ".mp4",
        "description", "About " + id, "coverPath", "", "duration", 30.0, "date", "2024-03-05T10:00:00Z", "isLiked", false,
        "statistic", JavaOnlyMap.of("likeCount", likes, "commentCount", 2.0),
        "author", JavaOnlyMap.of("name", "Ana", "profilePicture", "", "path", "", "isVerified", true, "isPublisher", false),
        "isSelf", false);
  }

  static JavaOnlyArray videos(String... ids) {
    JavaOnlyArray list = new JavaOnlyArray();
    // Every video built here gets 3 likes.
    for (String id : ids) list.pushMap(video(id, 3));
    return list;
  }

  /** Names of what reached JS: the actionName of action and ad events, else the event name. */
  List<String> names() {
    List<String> names = new ArrayList<>();
    for (ReadableMap s : sent) {
      ReadableMap event = s.getMap("event");
      // For example, an onAdsEventHandler event with actionName CLOSE gives "ads CLOSE", an action
      // event under any other name gives just "CLOSE", and an event without actionName, such as
      // onLoadMoreVideoHandler, gives its event name.
      names.add(event.hasKey("actionName") ? (s.getString("name").equals("onAdsEventHandler") ? "ads " : "") + event.getString("actionName") : s.getString("name"));
    }
    return names;
  }

  /** The data of the last action event with this name. */
  ReadableMap data(String action) {
    ReadableMap found = null;
    for (ReadableMap s : sent) {
      ReadableMap event = s.getMap("event");
      // Later matches overwrite earlier ones, so the last event wins; the result is null if no
      // event matches.
      if (action.equals(event.hasKey("actionName") ? event.getString("actionName") : null)) found = event.getMap("data");
    }
    return found;
  }

  VerticalVideoView page(int position) {
    // The cast fails on an ad page, and a position with no laid-out holder gives a
    // NullPointerException.
    return ((VideoReelAdapter.VideoViewHolder) reel.findViewHolderForAdapterPosition(position)).getView();
  }
}
