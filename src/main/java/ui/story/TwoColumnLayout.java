/*
 * Horizontal row split into a left and a right vertical column, which callers fill through addLeft
 * and addRight. Both columns start with zero width and weight 1, so they share the width equally
 * until setColumnSize gives the right one a fixed width. Each layout request and layout pass posts
 * a relayout that measures and lays out the row again at its current size.
 */
package ui.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TwoColumnLayout extends LinearLayout {
    private final LinearLayout leftColumn;
    private final LinearLayout rightColumn;

    public void addLeft(View view) {
        leftColumn.addView(view);
    }
    public void addRight(View view) {
        rightColumn.addView(view);
    }

    private final Runnable layoutRunnable = this::relayout;

    // Forces an immediate measure and layout pass with the current bounds
    private void relayout() {
        this.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        this.layout(getLeft(), getTop(), getRight(), getBottom());
    }

    private void scheduleRelayout() {
        post(layoutRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scheduleRelayout();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        scheduleRelayout();
    }


    /**
     * The new params drop the weight, so the left column, still weighted, takes the remaining
     * width: in a 1080 px row, setColumnSize(200) leaves 880 px on the left.
     */
    public void setColumnSize(int width) {
        var params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        rightColumn.setLayoutParams(params);
        rightColumn.setMinimumWidth(width);
    }

    /**
     * Sets an exact height through the row's own params; the cast needs those params to be
     * LinearLayout.LayoutParams.
     */
    public void setMaxHeight(int height) {
        var lp = (LayoutParams) getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public TwoColumnLayout(Context context) {
        this(context, null);
    }

    public TwoColumnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoColumnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);

        leftColumn = new LinearLayout(context);
        leftColumn.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Children of the left column sit at its bottom.
        leftColumn.setVerticalGravity(Gravity.BOTTOM);
        leftColumn.setOrientation(VERTICAL);

        addView(leftColumn);

        rightColumn = new LinearLayout(context);
        rightColumn.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightColumn.setOrientation(VERTICAL);

        addView(rightColumn);
    }
}
