/*
 * Creates the app's two TurboModules by name and describes them to React Native's module registry.
 * getModule builds a new module only for a name that the info map also lists, and it returns null
 * for any other name.
 */
package appmodules;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.lorrozo.Module.NativePDFViewerSpec;
import com.lorrozo.Module.NativeStartupTimeLoggerSpec;
import com.lorrozo.Module.PDFViewer.PDFViewer;
import com.lorrozo.Module.StartupTimeLogger.NativeStartupTimeLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's TurboModules: "PDFViewer" and "StartupTimeLogger".
 */
public class AppModulesPackage extends BaseReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // The case labels are the spec classes' NAME constants, so the names matched here and the
        // keys of the info map below are the same strings.
        switch (name) {
            case NativePDFViewerSpec.NAME:
                return new PDFViewer(reactContext);
            case NativeStartupTimeLoggerSpec.NAME:
                return new NativeStartupTimeLogger(reactContext);
            default:
                return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The provider builds a new map each time it is called.
        return () -> {
            Map<String, ReactModuleInfo> reactModuleInfos = new HashMap<>();
            // The arguments after the class name are canOverrideExistingModule, needsEagerInit,
            // isCxxModule and isTurboModule. Only the last is true, so each module is a
            // TurboModule created on first use.
            reactModuleInfos.put(NativePDFViewerSpec.NAME, new ReactModuleInfo(NativePDFViewerSpec.NAME, PDFViewer.class.getName(), false, false, false, true));
            reactModuleInfos.put(NativeStartupTimeLoggerSpec.NAME, new ReactModuleInfo(NativeStartupTimeLoggerSpec.NAME, NativeStartupTimeLogger.class.getName(), false, false, false, true));

            return reactModuleInfos;
        };
    }
}
