/*
 * Caption that is cut to three lines when it runs longer, with a "see more"/"see less" toggle
 * below it. setText caps the lines and schedules updateCollapse, which decides from the line count
 * whether the text is truncated. Only truncated text can be expanded or collapsed, by tapping the
 * caption or the toggle. Each layout request and layout pass is followed by a posted relayout that
 * measures and lays out the view again at its current size.
 */
package ui.story;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.ViewUtils;
import widgets.StyledTextView;

public class ExpandableText extends LinearLayout {
    private String text = "";
    private final StyledTextView textView;
    private final StyledTextView toggleView;
    private View.OnClickListener clickListener;
    /**
     * Stays false until updateCollapse finds more lines than collapsedLines; while it is false,
     * setExpanded and toggle do nothing.
     */
    private boolean truncated = false;
    private boolean expanded = false;
    /**
     * Receives the touches on the caption, not on this layout, because setOnTouchListener stores
     * it here instead of attaching it.
     */
    private View.OnTouchListener touchListener;
    private String seeMoreText;
    private String seeLessText;
    private final int collapsedLines = 3;

    /**
     * Removes the line limit and shows the "see less" label if one is set, then requests layout so
     * the taller text is measured again.
     */
    private void expand() {
        textView.setMaxLines(Integer.MAX_VALUE);
        if (seeLessText != null) toggleView.setText(seeLessText);

        expanded = true;

        requestLayout();
    }

    private void collapse() {
        textView.setMaxLines(collapsedLines);
        if (seeMoreText != null) toggleView.setText(seeMoreText);

        expanded = false;

        requestLayout();
    }

    private StyledTextView createTextView(Context context) {
        var textView = new StyledTextView(context);
        textView.setTextSize(StyledTextView.TextSize.REGULAR);
        textView.setTextColor(Color.WHITE);
        textView.setContentDescription("video-story-caption");
        textView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The outside listener sees each event first and its result is ignored, so it
                // cannot stop the tap handling below.
                if (touchListener != null) touchListener.onTouch(view, event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        // Claiming the down event is what lets this listener receive the matching
                        // ACTION_UP.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Raw Y is in screen coordinates: a press at 500 released at 506 gives 6
                        // and counts as a tap, while a release at 520 gives 20 and falls through
                        // to return false.
                        var diffY = event.getRawY() - downY;

                        // A release close to the press position counts as a tap
                        if (Math.abs(diffY) < 10) {
                            if (clickListener != null) clickListener.onClick(textView);
                            toggle();
                            return true;
                        }
                }

                return false;
            }
        });
        return textView;
    }

    /**
     * With collapsedLines at 3, a five-line caption is capped, shows the toggle with the "see
     * more" label, and becomes truncated and collapsed. A two-line caption hides the toggle and
     * counts as expanded but not truncated.
     */
    private void updateCollapse() {
        if (textView.getLineCount() > collapsedLines) {
            textView.setMaxLines(collapsedLines);
            toggleView.setVisibility(View.VISIBLE);
            if (seeMoreText != null) toggleView.setText(seeMoreText);

            this.truncated = true;
            this.expanded = false;
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            toggleView.setVisibility(View.GONE);

            this.truncated = false;
            this.expanded = true;
        }
    }

    /**
     * Same effect as tapping the caption: notify with the caption view, then toggle.
     */
    private void onToggleClick(View view) {
        if (clickListener != null) clickListener.onClick(textView);
        toggle();
    }

    private final Runnable layoutRunnable = this::relayout;

    // Forces an immediate measure and layout pass with the current bounds
    private void relayout() {
        this.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        this.layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * The 100 ms delay lets a layout pass run first, since TextView reports its line count from
     * its text layout.
     */
    public void scheduleUpdate() {
        ViewUtils.postDelayed(this::updateCollapse, 100);
    }

    public String getText() {
        return text;
    }


    public boolean isExpanded() {
        return expanded;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    /**
     * Posting queues the relayout on the message queue, so it runs after the current layout pass
     * has finished.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        post(layoutRunnable);
    }

    public void setExpanded(boolean expanded) {
        if (!truncated) {
            return;
        }

        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * textView and toggleView are still null while the LinearLayout constructor runs, because
     * subclass fields are assigned only after it returns; hence the null checks.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(layoutRunnable);

        if (textView != null) textView.requestLayout();
        if (toggleView != null) toggleView.requestLayout();
    }

    public void setOnClickTextListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSeeLessText(String seeLessText) {
        this.seeLessText = seeLessText;
    }

    /**
     * Unlike the "see less" text, which waits for expand, this label appears on the toggle right
     * away.
     */
    public void setSeeMoreText(String seeMoreText) {
        this.seeMoreText = seeMoreText;
        this.toggleView.setText(seeMoreText);
    }

    /**
     * Resets the caption to three lines first; truncated and expanded keep their old values until
     * the scheduled updateCollapse runs.
     */
    public void setText(String text) {
        this.text = text;
        textView.setText(text);
        textView.setMaxLines(collapsedLines);

        requestLayout();
        scheduleUpdate();
    }

    public ExpandableText(@NonNull Context context) {
        this(context, null);
    }

    public ExpandableText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        textView = createTextView(context);
        // Added below the caption; updateCollapse decides whether it is visible.
        toggleView = new StyledTextView(context);

        toggleView.setPadding(0, ViewUtils.dpToPx(context, 8), 0, 0);
        toggleView.setTextSize(StyledTextView.TextSize.SMALL);
        toggleView.setTextColor(0xff1f8dd6);
        toggleView.setOnClickListener(this::onToggleClick);

        addView(textView);
        addView(toggleView);
    }
}
