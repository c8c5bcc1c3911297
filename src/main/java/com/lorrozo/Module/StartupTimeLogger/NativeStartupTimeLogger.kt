/*
 * Measures app startup time with a Firebase Performance trace. The trace and the start time live
 * in the companion object, so native startup code calls startStartupTrace (or setStartTime) before
 * the module exists. Any module instance later ends the trace through stop, which also records the
 * end time.
 */
package com.lorrozo.Module.StartupTimeLogger

import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.lorrozo.Module.NativeStartupTimeLoggerSpec

class NativeStartupTimeLogger(reactContext: ReactApplicationContext) :
  NativeStartupTimeLoggerSpec(reactContext) {
  private var endTime: Long = 0

  override fun getName(): String {
    return NAME
  }

  override fun stop() {
    startupTrace.stop()

    // Store end time in milliseconds
    endTime = System.currentTimeMillis()
  }

  override fun getStartupTimeStamp(): Double {
    return startTime.toDouble()
  }

  override fun getStartupTime(): Double {
    // If either time is still zero, startup was not fully timed and the result is 0.0; otherwise a
    // start of 1000 and an end of 3500 give 2500.0 ms.
    if(endTime == 0L || startTime == 0L)  {
      return 0.0
    }
    return (endTime - startTime).toDouble()
  }

  companion object {
    const val NAME = "StartupTimeLogger"
    // Custom performance trace for rn_startup_performance
    private var startupTrace: Trace = FirebasePerformance.getInstance().newTrace("rn_startup_performance")
    private var startTime: Long = 0

    fun getStartupTrace(): Trace {
      return startupTrace
    }

    fun setStartTime(currentTime: Long) {
      startTime = currentTime
    }

    fun startStartupTrace() {
      startupTrace.start()

      // Store start time in milliseconds
      startTime = System.currentTimeMillis()
    }
  }
}
