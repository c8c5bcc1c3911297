/*
 * Robolectric test of the PDFViewer TurboModule, obtained from AppModulesPackage by name as React
 * Native looks modules up. While no activity is resumed, launch calls start nothing. After the
 * host resumes, they start PdfViewerActivity from that activity with the url, title and headers as
 * intent extras, and they set the viewer's static save-to-downloads flag from each call.
 */
package com.lorrozo.Module.PDFViewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import appmodules.AppModulesPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.lorrozo.Module.NativePDFViewerSpec;
import com.rajat.pdfviewer.HeaderData;
import com.rajat.pdfviewer.PdfViewerActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFViewerTest {

  @Test
  public void launchesTheViewerFromTheCurrentActivityOnly() {
    BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    AppModulesPackage appModules = new AppModulesPackage();
    // The package's module info must register PDFViewer as a TurboModule.
    assertTrue(appModules.getReactModuleInfoProvider().getReactModuleInfos().get("PDFViewer").isTurboModule());
    NativePDFViewerSpec pdf = (NativePDFViewerSpec) appModules.getModule("PDFViewer", context);

    // No host activity has resumed yet, so both launches must start nothing, not even from the
    // application context.
    pdf.launchPdfFromUrl("https://example.invalid/a.pdf", "A", true, JavaOnlyMap.of("k", "v"));
    pdf.launchPdfFromFile("/data/a.pdf", "A", false, false);
    // This checks the application's queue of started activities, where a launch without an
    // activity would land.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // onHostResume makes this the current activity, which later launches start from.
    context.onHostResume(activity);
    pdf.launchPdfFromUrl("https://example.invalid/report.pdf", "Report", true,
        JavaOnlyMap.of("k", "v", "n", 5.0, "nested", JavaOnlyMap.of("x", "y")));
    Intent url = shadowOf(activity).getNextStartedActivity();
    assertEquals(PdfViewerActivity.class.getName(), url.getComponent().getClassName());
    assertEquals("https://example.invalid/report.pdf", url.getStringExtra("pdf_file_url"));
    assertEquals("Report", url.getStringExtra("pdf_file_title"));
    assertEquals(Map.of("k", "v", "n", "5.0"), url.getParcelableExtra("headers", HeaderData.class).getHeaders());
    // The flag is a static on the viewer's companion, so each launch overwrites it: the URL launch
    // leaves it false.
    assertFalse(PdfViewerActivity.Companion.getSAVE_TO_DOWNLOADS()); // ASK_EVERYTIME

    // getNextStartedActivity consumes the queue, so this reads the file launch's intent, not the
    // URL one.
    pdf.launchPdfFromFile("/data/local.pdf", "Local", false, false);
    Intent file = shadowOf(activity).getNextStartedActivity();
    assertEquals("/data/local.pdf", file.getStringExtra("pdf_file_url"));
    assertEquals("Local", file.getStringExtra("pdf_file_title"));
    // After the file launch, the same static reads true.
    assertTrue(PdfViewerActivity.Companion.getSAVE_TO_DOWNLOADS()); // DOWNLOADS
  }
}
