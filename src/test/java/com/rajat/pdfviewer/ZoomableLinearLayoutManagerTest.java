/*
 * Checks that the zoomable layout manager scales a scroll by its zoom. With a scale of 2, a scroll
 * of 100 pixels should move the pages only 50. Ten pages of 100 by 400 are laid out in a 100 by
 * 500 window and scrolled once.
 */
package com.rajat.pdfviewer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoomableLinearLayoutManagerTest {

  @Test
  public void dividesAScrollByTheZoomScale() {
    Context context = RuntimeEnvironment.getApplication();
    RecyclerView pages = new RecyclerView(context);
    pages.setLayoutManager(new ZoomableLinearLayoutManager(context, () -> 2));
    pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View page = new View(context);
        page.setLayoutParams(new RecyclerView.LayoutParams(100, 400));
        return new RecyclerView.ViewHolder(page) {};
      }
      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
      @Override public int getItemCount() { return 10; }
    });
    // RecyclerView attaches its children only once it is measured and laid out; without these two
    // calls getChildAt(0) would be null.
    pages.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
    pages.layout(0, 0, 100, 500);

    pages.scrollBy(0, 100);

    // The first page starts at top 0, so the expected move of 100 / 2 = 50 leaves its top at -50.
    assertEquals(-50, pages.getChildAt(0).getTop());
  }
}
