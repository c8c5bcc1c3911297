/*
 * A package with no modules: getModule returns null for every name and the info provider returns
 * an empty map, so it adds nothing to module lookup.
 */
package catalystintent;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;

/**
 * Holds no modules or view managers of its own.
 */
public class CatalystIntentPackage extends BaseReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return Collections::emptyMap;
    }
}
