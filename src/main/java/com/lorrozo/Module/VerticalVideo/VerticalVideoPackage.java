/*
 * Registers the vertical video list view manager with React Native and supplies it on demand. The
 * package provides no native modules: both module lists are empty and getModule returns null.
 */
package com.lorrozo.Module.VerticalVideo;

import androidx.annotation.NonNull;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalVideoPackage extends BaseReactPackage
implements ViewManagerOnDemandReactPackage {

  @Override
  public List<NativeModule> createNativeModules(@NonNull
                                                       ReactApplicationContext reactContext) {
    // No native modules are provided, only a view manager.
    return new ArrayList<>();
  }

  @Override
  public ViewManager createViewManager(
    @NonNull
    ReactApplicationContext reactContext, @NonNull String viewManagerName) {
    // Only the name "RCTVerticalVideoList" produces a VerticalVideoReelManager; any other name
    // yields null.
    switch (viewManagerName) {
      case "RCTVerticalVideoList":
        return new VerticalVideoReelManager(reactContext);
      default:
        return null;
    }
  }

  @Override
  public List<ViewManager> createViewManagers(
                                              @NonNull
                                              ReactApplicationContext reactContext) {
    // Returns an empty list because the manager is created on demand through createViewManager.
    return Collections.emptyList();
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return new ReactModuleInfoProvider() {
      @Override
      public Map<String, ReactModuleInfo> getReactModuleInfos() {
        // Registers one entry under REACT_CLASS. Of the four flags passed to ReactModuleInfo, only
        // the last is true.
        Map<String, ReactModuleInfo> map = new HashMap();
        map.put(REACT_CLASS,
          new ReactModuleInfo(
            REACT_CLASS,
            REACT_CLASS,
            false,
            false,
            false,
            true));
        return map;
      }
    };
  }

  @Override
  public Collection<String> getViewManagerNames(ReactApplicationContext reactContext) {
    // Advertises only REACT_CLASS as this package's view manager name.
    return Collections.singleton(REACT_CLASS);
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return null;
  }

  private static final String REACT_CLASS = "VerticalVideoList";
}
