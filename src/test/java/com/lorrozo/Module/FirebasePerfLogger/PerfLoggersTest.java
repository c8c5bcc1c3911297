/*
 * Tests two startup-timing modules, each taken from its package, with Firebase initialised on the
 * Robolectric application. Trace state is read by calling non-public Trace methods named by string
 * through reflection. The startup logger's start time is held in its companion and is shared by
 * instances, so the first test sets it to 0 before creating an unstarted logger.
 */
package com.lorrozo.Module.FirebasePerfLogger;

import static org.junit.Assert.*;

import appmodules.AppModulesPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.metrics.Trace;
import com.lorrozo.Module.NativeStartupTimeLoggerSpec;
import com.lorrozo.Module.StartupTimeLogger.NativeStartupTimeLogger;
import extramodules.ExtraModulesPackage;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PerfLoggersTest {
  private BridgeReactContext context;

  @Before
  public void setUp() {
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    context = new BridgeReactContext(RuntimeEnvironment.getApplication());
  }

  private static boolean traceIs(Trace trace, String state) throws Exception {
    // getDeclaredMethod looks only at Trace itself. The named method must take no arguments and
    // return a boolean.
    Method method = Trace.class.getDeclaredMethod(state);
    method.setAccessible(true);
    return (boolean) method.invoke(trace);
  }

  private NativeStartupTimeLoggerSpec startupTimeLogger() {
    return (NativeStartupTimeLoggerSpec) new AppModulesPackage().getModule("StartupTimeLogger", context);
  }

  @Test
  public void startupTimeIsZeroUntilBothTimesExistThenEndMinusStart() throws Exception {
    // A start time of 0 stands for not started. Stop then has nothing to measure, and the startup
    // time stays 0.
    NativeStartupTimeLogger.Companion.setStartTime(0);
    NativeStartupTimeLoggerSpec unstarted = startupTimeLogger();
    unstarted.stop();
    assertEquals(0.0, unstarted.getStartupTime(), 0.0);

    long before = System.currentTimeMillis();
    // The start timestamp must fall between the wall-clock readings taken around this call. The
    // startup time stays 0 until stop.
    NativeStartupTimeLogger.Companion.startStartupTrace();
    NativeStartupTimeLoggerSpec logger = startupTimeLogger();
    double start = logger.getStartupTimeStamp();
    assertTrue(start >= before && start <= System.currentTimeMillis());
    assertEquals(0.0, logger.getStartupTime(), 0.0);

    // The result must lie between beforeStop minus start and now minus start. For example, a start
    // of 1000 and a beforeStop of 1025 require at least 25 ms.
    Thread.sleep(20);
    long beforeStop = System.currentTimeMillis();
    logger.stop();
    double startupTime = logger.getStartupTime();
    assertTrue(startupTime >= beforeStop - start && startupTime <= System.currentTimeMillis() - start);
    assertTrue(traceIs(NativeStartupTimeLogger.Companion.getStartupTrace(), "isStopped"));
  }

  @Test
  public void firebasePerfLoggerStopEndsTheTraceItStarted() throws Exception {
    ExtraModulesPackage extraModules = new ExtraModulesPackage();
    // FirebasePerfLogger must be registered as a legacy module, not a TurboModule.
    assertFalse(extraModules.getReactModuleInfoProvider().getReactModuleInfos().get("FirebasePerfLogger").isTurboModule());
    FirebasePerfLogger logger = (FirebasePerfLogger) extraModules.getModule("FirebasePerfLogger", context);
    // Creating the module must already have started its trace, and stop must end that same trace.
    assertTrue(traceIs(logger.startupTrace, "hasStarted"));
    assertFalse(traceIs(logger.startupTrace, "isStopped"));

    logger.stop();
    assertTrue(traceIs(logger.startupTrace, "isStopped"));
  }
}
