/*
 * Measures app startup with a Firebase Performance trace, which starts when React Native
 * constructs this module and ends when JavaScript calls stop.
 */
package com.lorrozo.Module.FirebasePerfLogger;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerfLogger extends ReactContextBaseJavaModule {
    Trace startupTrace;

    public FirebasePerfLogger(ReactApplicationContext context) {
        super(context);
        startupTrace = FirebasePerformance.getInstance().newTrace("rn_startup_performance");
        startupTrace.start();
    }

    /**
     * Runs synchronously, so the JavaScript caller gets control back only after the trace has been
     * stopped.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void stop() {
        startupTrace.stop();
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return ("FirebasePerfLogger");
    }
}
