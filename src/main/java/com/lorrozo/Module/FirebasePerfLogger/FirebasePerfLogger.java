package com.lorrozo.Module.FirebasePerfLogger;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.perf.metrics.Trace;

import hi.e_2;

public class FirebasePerfLogger extends ReactContextBaseJavaModule {
    Trace startupTrace;

    FirebasePerfLogger(ReactApplicationContext context) {
        super(context);
        startupTrace = e_2.c().f("rn_startup_performance");
        // Starts when the module is created, so the trace measures until JavaScript calls stop.
        startupTrace.start();
    }

    /**
     * Synchronous, so the JavaScript call returns only after the trace stops.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void stop() {
        startupTrace.stop();
    }

    @NonNull
    @Override
    public String getName() {
        return ("FirebasePerfLogger");
    }
}
