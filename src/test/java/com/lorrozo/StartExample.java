/*
 * A single test, run, reads example/input.json, converts its parts into React Native's Java-only
 * maps and arrays with fromJson, and passes them in turn to PDFViewer, the startup loggers, the
 * blur view, the IMA player view, the AudioPlayer module and the vertical reel, printing what each
 * returns or sends. Feature flags are set before MainApplication is created, and everything after
 * runs inside one static Arguments mock, because module and view code builds its maps and arrays
 * through Arguments. find and pageKinds are static so that the reel tests can share them: find
 * locates overlay buttons by content description, and pageKinds sums up the reel's page types.
 */
package com.lorrozo;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerControlView;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CxxCallbackImpl;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.internal.featureflags.ReactNativeNewArchitectureFeatureFlagsDefaults;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.firebase.FirebaseApp;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.NativeLoaderDelegate;
import com.lorrozo.Module.NativeAudioPlayerSpec;
import com.lorrozo.Module.NativePDFViewerSpec;
import com.lorrozo.Module.NativeStartupTimeLoggerSpec;
import com.lorrozo.Module.VerticalVideo.VerticalVideoReelView;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start example (README): does React Native's part for the app on a desktop JVM, under Robolectric, and prints
 * what reaches JavaScript. It starts MainApplication (standing in for React Native's native loading only), takes
 * its package list, creates the modules and view managers by name as React Native would, mounts the views in an
 * activity and makes module calls and sets props from example/input.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartExample {

  /**
   * Converts org.json values recursively: objects become JavaOnlyMap, arrays become JavaOnlyArray,
   * every number becomes a Double as in JS, and JSONObject.NULL becomes null; for example,
   * {"n":5,"a":[true,null]} gives n 5.0 and a [true, null].
   */
  static Object fromJson(Object value) {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      JavaOnlyMap map = new JavaOnlyMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        Object item = fromJson(object.opt(key));
        // Each converted value goes to the matching typed put; anything not matched, such as a
        // String, is stored by its toString.
        if (item instanceof JavaOnlyMap) map.putMap(key, (JavaOnlyMap) item);
        else if (item instanceof JavaOnlyArray) map.putArray(key, (JavaOnlyArray) item);
        else if (item instanceof Double) map.putDouble(key, (Double) item);
        else if (item instanceof Boolean) map.putBoolean(key, (Boolean) item);
        else if (item == null) map.putNull(key);
        else map.putString(key, item.toString());
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      JavaOnlyArray list = new JavaOnlyArray();
      for (int i = 0; i < array.length(); i++) {
        Object item = fromJson(array.opt(i));
        if (item instanceof JavaOnlyMap) list.pushMap((JavaOnlyMap) item);
        else if (item instanceof JavaOnlyArray) list.pushArray((JavaOnlyArray) item);
        else if (item instanceof Double) list.pushDouble((Double) item);
        else if (item instanceof Boolean) list.pushBoolean((Boolean) item);
        else if (item == null) list.pushNull();
        else list.pushString(item.toString());
      }
      return list;
    }
    // Integers and longs become doubles as well, so 5 is read back as 5.0.
    if (value instanceof Number) return ((Number) value).doubleValue();
    // JSONObject.NULL is mapped to Java null so that the callers store it with putNull and
    // pushNull.
    return value == JSONObject.NULL ? null : value;
  }

  /** JavaScript's side of the bridge: every JS module call is printed. */
  static class JsSide extends BridgeReactContext {
    JsSide(Context context) { super(context); }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
      // A dynamic proxy implements the requested interface; each method call prints its name and
      // arguments and returns null.
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
        System.out.println("JS <- " + type.getSimpleName() + "." + method.getName() + Arrays.toString(args));
        return null;
      }));
    }
  }

  /** The view with this content description (how the overlay names its buttons). */
  public static View find(View root, String description) {
    // String.valueOf turns a null description into "null", so the comparison never throws; the
    // root is tested before its children.
    if (description.contentEquals(String.valueOf(root.getContentDescription()))) return root;
    // The search is depth-first in child order, so the first match wins, and it returns null if
    // nothing matches.
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = find(((ViewGroup) root).getChildAt(i), description);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String pageKinds(VerticalVideoReelView reel) {
    StringBuilder kinds = new StringBuilder();
    for (int i = 0; i < reel.getReelAdapter().getItemCount(); i++) {
      // Type 1 counts as an ad and any other type as a video, for example "video ad video video".
      kinds.append(reel.getReelAdapter().getItemViewType(i) == 1 ? "ad " : "video ");
    }
    return kinds.toString().trim();
  }

  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void run() throws Exception {
    // The path is relative to the working directory of the test run.
    JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get("example/input.json"))));

    // React Native's feature flags in Java, in place of their native accessor.
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    // New-architecture defaults replace the flags' values for the whole run.
    ReactNativeFeatureFlags.override(new ReactNativeNewArchitectureFeatureFlagsDefaults());
    try (MockedStatic<Arguments> nativeMaps = mockStatic(Arguments.class)) {
      nativeMaps.when(Arguments::createMap).thenAnswer(call -> new JavaOnlyMap());
      // createArray is mocked too, because modules such as AudioPlayer can build arrays.
      nativeMaps.when(Arguments::createArray).thenAnswer(call -> new JavaOnlyArray());

      // App start: MainApplication.onCreate with React Native's native loader stood in for.
      FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // what FirebaseInitProvider does first
      // attachBaseContext is protected on ContextWrapper, so it is called by reflection to give
      // the app the Robolectric base context before onCreate.
      MainApplication app = new MainApplication();
      ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
          ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
      // Inside this scope, static calls on ReactNativeApplicationEntryPoint do nothing, and the
      // scope covers only onCreate.
      try (MockedStatic<ReactNativeApplicationEntryPoint> loader = mockStatic(ReactNativeApplicationEntryPoint.class)) {
        app.onCreate();
      }
      // getPackages is protected on ReactNativeHost, so reflection reads the list that the app
      // builds.
      List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(app.getReactNativeHost(), "getPackages");
      System.out.println("packages: " + packages.stream().map(p -> p.getClass().getSimpleName()).toList());

      ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
      // The theme is set before setup runs onCreate, as AppCompat views need.
      host.get().setTheme(R.style.AppTheme);
      AppCompatActivity activity = host.setup().get();
      // JsSide wraps the app, so every JS module call during the run is printed.
      ReactApplicationContext reactContext = new JsSide(app);
      reactContext.onHostResume(activity);
      ThemedReactContext themed = new ThemedReactContext(reactContext, activity, null, -1);
      ViewGroup root = activity.findViewById(android.R.id.content);

      // Modules and view managers by name, created on demand from the packages as React Native does.
      Map<String, NativeModule> modules = new HashMap<>();
      Map<String, ViewManager> managers = new HashMap<>();
      // getModule runs twice for a match; if two packages give the same name, the later one
      // replaces the earlier.
      for (String name : List.of("PDFViewer", "StartupTimeLogger", "FirebasePerfLogger", "AudioPlayer")) {
        for (ReactPackage p : packages) {
          if (p instanceof BaseReactPackage && ((BaseReactPackage) p).getModule(name, reactContext) != null) {
            modules.put(name, ((BaseReactPackage) p).getModule(name, reactContext));
          }
        }
      }
      for (String name : List.of("RCTIMAVideoPlayer", "RCTVerticalVideoList", "ReactNativeBlurView")) {
        for (ReactPackage p : packages) {
          // On-demand packages create managers by name, BaseReactPackage instances are skipped,
          // and any other package lists all its managers, which are then filtered by name.
          if (p instanceof ViewManagerOnDemandReactPackage) {
            ViewManager manager = ((ViewManagerOnDemandReactPackage) p).createViewManager(reactContext, name);
            if (manager != null) managers.put(name, manager);
          } else if (!(p instanceof BaseReactPackage)) {
            for (ViewManager m : (List<ViewManager>) p.createViewManagers(reactContext)) {
              if (m.getName().equals(name)) managers.put(name, m);
            }
          }
        }
      }
      System.out.println("modules: " + modules.keySet() + "\nview managers: " + managers.keySet());

      // PDFViewer
      JSONObject pdf = input.getJSONObject("pdf");
      ((NativePDFViewerSpec) modules.get("PDFViewer")).launchPdfFromUrl(pdf.getString("url"), pdf.getString("title"),
          true, (JavaOnlyMap) fromJson(pdf.getJSONObject("headers")));
      // The intent is taken from the activity that onHostResume made current.
      Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
      System.out.println("PDFViewer.launchPdfFromUrl -> started " + viewer.getComponent().getShortClassName());

      // StartupTimeLogger and FirebasePerfLogger
      NativeStartupTimeLoggerSpec startup = (NativeStartupTimeLoggerSpec) modules.get("StartupTimeLogger");
      // stop runs before getStartupTime reads the measured time.
      startup.stop();
      System.out.println("StartupTimeLogger.getStartupTime -> " + startup.getStartupTime() + " ms");
      // stop is called by reflection, as the module is not cast to a typed spec here.
      ReflectionHelpers.callInstanceMethod(modules.get("FirebasePerfLogger"), "stop");
      System.out.println("FirebasePerfLogger.stop -> trace stopped");

      // Blur view
      ViewManager blurManager = managers.get("ReactNativeBlurView");
      View blur = blurManager.createView(11, themed, null, null, null);
      blurManager.updateProperties(blur, new ReactStylesDiffMap((JavaOnlyMap) fromJson(input.getJSONObject("blur"))));
      // The blur view is added at 200x200 pixels after its props are set.
      root.addView(blur, 200, 200);
      System.out.println("ReactNativeBlurView mounted with " + input.getJSONObject("blur"));

      // IMAVideoPlayer view
      ViewManager player = managers.get("RCTIMAVideoPlayer");
      System.out.println("IMAVideoPlayer constants: " + player.getExportedViewConstants()
          + "\nIMAVideoPlayer commands: " + player.getCommandsMap());
      View video = player.createView(101, themed, null, null, null);
      // The player view is added at 640x360 before its props and the play command arrive.
      root.addView(video, 640, 360);
      player.updateProperties(video, new ReactStylesDiffMap((JavaOnlyMap) fromJson(input.getJSONObject("imaVideoPlayer"))));
      player.receiveCommand(video, "play", JavaOnlyArray.of());
      shadowOf(Looper.getMainLooper()).idle();
      // The control view at child index 1 holds the ExoPlayer.
      Player exoPlayer = ((PlayerControlView) ((ViewGroup) video).getChildAt(1)).getPlayer();
      System.out.println("IMAVideoPlayer mounted: " + exoPlayer.getCurrentMediaItem().localConfiguration.uri
          + " playWhenReady=" + exoPlayer.getPlayWhenReady());
      // The drop releases the player before the view leaves the layout.
      player.onDropViewInstance(video);
      root.removeView(video);

      // AudioPlayer module: its TurboModule event callback is JavaScript's side (its class loads fbjni: stand in
      // for that loading only).
      NativeLoader.initIfUninitialized(mock(NativeLoaderDelegate.class));
      CxxCallbackImpl toJs = mock(CxxCallbackImpl.class);
      // Each invoke on the mocked callback prints its arguments as an event reaching JS.
      doAnswer(call -> {
        System.out.println("JS <- " + Arrays.toString(call.getArguments()));
        return null;
      }).when(toJs).invoke(any(Object[].class));
      NativeAudioPlayerSpec audio = (NativeAudioPlayerSpec) modules.get("AudioPlayer");
      // setEventEmitterCallback is called by reflection to install the mock as BaseJavaModule's
      // event callback.
      ReflectionHelpers.callInstanceMethod(BaseJavaModule.class, audio, "setEventEmitterCallback",
          ClassParameter.from(CxxCallbackImpl.class, toJs));
      System.out.println("AudioPlayer constants: " + audio.getConstants());
      audio.setNewAudioPlayerItems((JavaOnlyArray) fromJson(input.getJSONArray("audioPlaylist")));
      audio.playAudio();
      audio.syncValues();
      // Idling lets work posted by playAudio and syncValues run before the current item is read.
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("AudioPlayer current: " + audio.getCurrentAudioPlayerItem() + " id " + audio.getAudioPlayerMainID());
      // invalidate is followed by an idle so that its teardown finishes before the reel starts.
      audio.invalidate();
      shadowOf(Looper.getMainLooper()).idle();

      // VerticalVideoList view with one ad slot
      ViewManager reelManager = managers.get("RCTVerticalVideoList");
      VerticalVideoReelView reel = (VerticalVideoReelView) reelManager.createView(21, themed, null, null, null);
      root.addView(reel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The reel is added with MATCH_PARENT size before its props are set.
      reelManager.updateProperties(reel, new ReactStylesDiffMap((JavaOnlyMap) fromJson(input.getJSONObject("verticalVideoList"))));
      // The reel builds its pages shortly after mounting; the ad stand-in then reports its failed load.
      for (int i = 0; i < 1000 && reel.getDataSize() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
      System.out.println("reel pages while the ad loads: " + pageKinds(reel));
      // 100 ms more runs the failed ad load, which removes the ad page.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      System.out.println("reel pages after the ad failed: " + pageKinds(reel));
      // Position 0 is the first video page, whose overlay buttons are clicked in turn.
      View page = reel.findViewHolderForAdapterPosition(0).itemView;
      for (String button : new String[] {"btn-like", "btn-share", "btn-sound-on", "btn-close"}) {
        find(page, button).performClick();
      }
      // The drop and the final idle release the reel's players before the Arguments mock closes.
      reelManager.onDropViewInstance(reel);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
