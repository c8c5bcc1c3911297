// Written by hand in place of the PackageList that React Native's autolinking generates: the main React Native
// package, then one package for each autolinked library the app uses.
package com.facebook.react;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.lorrozo.BuildConfig;
import com.lorrozo.R;
import com.microsoft.codepush.react.CodePush;
import com.renrolio.reactnativeblur.ReactNativeBlurPackage;
import com.zoontek.rnbootsplash.RNBootSplashPackage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the app's React package list from either a ReactNativeHost or an Application. The config
 * is passed on unchanged to MainReactPackage.
 */
public class PackageList {
  private Application application;
  private ReactNativeHost reactNativeHost;
  private MainPackageConfig mConfig;

  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost, null);
  }

  public PackageList(Application application) {
    this(application, null);
  }

  /**
   * The host constructors leave application null, because getApplication() reads the Application
   * from the host whenever a host is set.
   */
  public PackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
    this.reactNativeHost = reactNativeHost;
    mConfig = config;
  }

  /**
   * The host is set to null here so that getApplication() returns the stored Application.
   */
  public PackageList(Application application, MainPackageConfig config) {
    this.reactNativeHost = null;
    this.application = application;
    mConfig = config;
  }

  private Application getApplication() {
    if (this.reactNativeHost == null) return this.application;
    return this.reactNativeHost.getApplication();
  }

  private Resources getResources() {
    return this.getApplication().getResources();
  }

  private Context getApplicationContext() {
    return this.getApplication().getApplicationContext();
  }

  /**
   * Each call creates new package instances. CodePush reads its deployment key from string
   * resources and takes the debug flag from BuildConfig. Wrapping the fixed-size Arrays.asList in
   * an ArrayList lets callers add more packages.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(mConfig),
      new RNBootSplashPackage(),
      new CodePush(getResources().getString(R.string.CodePushDeploymentKey), getApplicationContext(), BuildConfig.DEBUG),
      new ReactNativeBlurPackage()
    ));
  }
}
