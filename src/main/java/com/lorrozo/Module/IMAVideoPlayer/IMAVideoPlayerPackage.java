/*
 * Exposes the player's view manager to React Native as a lazily created package. It has no native
 * modules: getModule returns null and createNativeModules returns an empty list. Eager
 * createViewManagers is also empty, so the view manager is only built on demand by name through
 * createViewManager. The module info provider and getViewManagerNames each report a single
 * "IMAVideoPlayer" entry.
 */
package com.lorrozo.Module.IMAVideoPlayer;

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

public class IMAVideoPlayerPackage extends BaseReactPackage implements ViewManagerOnDemandReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public ViewManager createViewManager(ReactApplicationContext reactContext, String viewManagerName) {
        // Only the name "RCTIMAVideoPlayer" produces a new IMAVideoPlayerViewManager.
        switch (viewManagerName) {
            case "RCTIMAVideoPlayer":
                return new IMAVideoPlayerViewManager();
            default:
                // A null result tells React Native that this package does not provide the
                // requested manager.
                return null;
        }
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            Map<String, ReactModuleInfo> reactModuleInfos = new HashMap<>();
            // The flags are, in order: no override of an existing module, no eager init, not a C++
            // module, and a TurboModule.
            reactModuleInfos.put("IMAVideoPlayer", new ReactModuleInfo("IMAVideoPlayer", "IMAVideoPlayer", false, false, false, true));

            return reactModuleInfos;
        };
    }

    @Override
    public Collection<String> getViewManagerNames(ReactApplicationContext reactContext) {
        return Collections.singleton("IMAVideoPlayer");
    }
}
