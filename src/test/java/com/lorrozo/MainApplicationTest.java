/*
 * Builds MainApplication by hand, attaches the Robolectric application's base context to it
 * through reflection, and runs onCreate while React Native's entry point is statically mocked. The
 * tests then read the package list from both the native host and the React host. They check that
 * both lists match an ordered set of names, that two view managers resolve on demand, and that
 * lazy view managers are on. They also check that two font families are registered and that an
 * HTTP inspector is the first interceptor the networking module's client builder adds.
 */
package com.lorrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import androidx.core.content.res.ResourcesCompat;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.modules.network.CustomClientBuilder;
import com.facebook.react.modules.network.NetworkingModule;
import com.facebook.react.views.text.ReactFontManager;
import com.google.firebase.FirebaseApp;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** MainApplication started with React Native's native loading stood in for; everything else is its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainApplicationTest {
  /**
   * Expected simple class names in order. The comparison is ordered, so reordering packages in the
   * application fails it.
   */
  private static final List<String> PACKAGES = List.of("MainReactPackage", "RNBootSplashPackage", "CodePush",
      "ReactNativeBlurPackage", "CatalystIntentPackage", "AppModulesPackage", "ExtraModulesPackage",
      "IMAVideoPlayerPackage", "VerticalVideoPackage", "AudioStoryPackage");

  private MainApplication app;

  @Before
  public void start() {
    // What FirebaseInitProvider does before Application.onCreate on a device.
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    app = new MainApplication();
    // attachBaseContext is protected on ContextWrapper, so reflection gives the bare instance a
    // working context before onCreate needs one.
    ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
        ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
    // The static mock lives only around onCreate, so static calls on the entry point there return
    // defaults. Closing it afterwards restores the real class.
    try (MockedStatic<ReactNativeApplicationEntryPoint> nativeLoader = mockStatic(ReactNativeApplicationEntryPoint.class)) {
      app.onCreate();
    }
  }

  private static List<String> names(List<ReactPackage> packages) {
    List<String> names = new ArrayList<>();
    // Only simple names are compared, so packages are checked by type, not by identity.
    for (ReactPackage p : packages) names.add(p.getClass().getSimpleName());
    return names;
  }

  /**
   * Each manager name must be created by at least one on-demand package. Packages of other types
   * are skipped, and a failure reports the missing name.
   */
  private static void resolvesViewManagers(List<ReactPackage> packages, ReactApplicationContext context) {
    for (String name : List.of("RCTIMAVideoPlayer", "RCTVerticalVideoList")) {
      boolean found = false;
      for (ReactPackage p : packages) {
        if (p instanceof ViewManagerOnDemandReactPackage
            && ((ViewManagerOnDemandReactPackage) p).createViewManager(context, name) != null) found = true;
      }
      assertTrue(name, found);
    }
  }

  @Test
  public void bothHostsListTheAutolinkedAndLocalPackages() {
    ReactApplicationContext context = new BridgeReactContext(app);
    // getPackages and getLazyViewManagersEnabled are not public on the host, hence reflection.
    List<ReactPackage> nativeHostPackages = ReflectionHelpers.callInstanceMethod(app.getReactNativeHost(), "getPackages");
    assertEquals(PACKAGES, names(nativeHostPackages));
    resolvesViewManagers(nativeHostPackages, context);
    assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(app.getReactNativeHost(), "getLazyViewManagersEnabled"));

    List<List<ReactPackage>> hostPackages = new ArrayList<>();
    // Every static method of DefaultReactHost answers through this lambda. It keeps any List
    // argument as a package list and returns null, so getReactHost builds no real host.
    try (MockedStatic<DefaultReactHost> host = mockStatic(DefaultReactHost.class, call -> {
      for (Object argument : call.getArguments()) if (argument instanceof List) hostPackages.add((List<ReactPackage>) argument);
      return null;
    })) {
      app.getReactHost();
    }
    // Only the first captured list is checked. It must match the same names as the native host's
    // list.
    assertEquals(PACKAGES, names(hostPackages.get(0)));
    resolvesViewManagers(hostPackages.get(0), context);
  }

  @Test
  public void registersFontsAndAddsTheHttpInspectorOffProduction() {
    // Each family must resolve to its own font resource, and the two must be different objects, so
    // a single face was not registered under both names.
    Typeface openSans = ReactFontManager.getInstance().getTypeface("Open Sans", Typeface.NORMAL, app.getAssets());
    Typeface lora = ReactFontManager.getInstance().getTypeface("Lora", Typeface.NORMAL, app.getAssets());
    assertEquals(ResourcesCompat.getFont(app, R.font.open_sans), openSans);
    assertEquals(ResourcesCompat.getFont(app, R.font.lora), lora);
    assertNotSame(openSans, lora);

    // React Native applies the custom builder to the client of every request.
    CustomClientBuilder custom = ReflectionHelpers.getStaticField(NetworkingModule.class, "customClientBuilder");
    // A fresh builder is passed through the installed hook. Interceptor 0 being Chucker shows the
    // hook added it first.
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    custom.apply(builder);
    assertTrue(builder.interceptors().get(0) instanceof ChuckerInterceptor);
  }
}
