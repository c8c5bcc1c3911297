/*
 * Registers one legacy native module with React Native. getModule builds a new FirebasePerfLogger
 * only when asked for that name, and the info provider advertises the same name and class so the
 * module can be found.
 */
package extramodules;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.lorrozo.Module.FirebasePerfLogger.FirebasePerfLogger;

import java.util.Collections;

/**
 * "FirebasePerfLogger", a legacy (non-Turbo) module.
 */
public class ExtraModulesPackage extends BaseReactPackage {
    private static final String FIREBASE_PERF_LOGGER = "FirebasePerfLogger";

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Any other name gives null, meaning this package does not supply it.
        return FIREBASE_PERF_LOGGER.equals(name) ? new FirebasePerfLogger(reactContext) : null;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The map key, the info name and the name getModule checks must all be the same constant.
        return () -> Collections.singletonMap(FIREBASE_PERF_LOGGER,
            new ReactModuleInfo(FIREBASE_PERF_LOGGER, FirebasePerfLogger.class.getName(), false, false, false, false));
    }
}
