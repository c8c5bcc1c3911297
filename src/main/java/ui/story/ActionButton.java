/*
 * Vertical, centered layout that shows an image decoded from a drawable resource above an optional
 * text label, and reports taps on either child or on itself to one listener. The constructor
 * builds both child views, but only updateImage and updateLabel put them into the layout. These
 * two methods run together when the view is attached, and separately when the resource or the text
 * changes. Each one removes and re-adds its child, so the order stays image first, label second.
 */
package ui.story;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import widgets.StyledTextView;

public class ActionButton extends LinearLayout {
    private boolean buttonTextDisabled;
    private final int baseSize;
    private final ImageButton imageButton;
    private final LinearLayout container;
    private final StyledTextView label;
    private final int iconSize;
    private final String tag;
    private final int textMargin;
    private View.OnClickListener clickListener;
    private int resource;
    private String text;

    /**
     * Tap on the image. Like the label and container handlers, it passes the container (this
     * layout) to the listener, so the listener gets the same view whichever part was touched.
     */
    private void onButtonClick(View view) {
        if (clickListener != null) clickListener.onClick(container);
    }

    private void onContainerClick(View view) {
        if (clickListener != null) clickListener.onClick(container);
    }

    private void onLabelClick(View view) {
        if (clickListener != null) clickListener.onClick(container);
    }

    /**
     * The image must be placed before the label, because updateLabel positions the label from the
     * image's index.
     */
    private void updateViews() {
        updateImage();
        updateLabel();
    }

    private void updateImage() {
        // Decodes the resource into a bitmap, then has Glide draw it into the button with all disk
        // caching enabled and its target size overridden to 2400 by 2400 pixels.
        var options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).override(2400, 2400);
        var bitmap = BitmapFactory.decodeResource(getResources(), resource);

        Glide.with(getContext()).load(bitmap).apply(options).into(imageButton);

        // Re-insert the image so it is always the first child
        if (imageButton.getParent() == null) {
            container.addView(imageButton, 0);
        } else {
            container.removeView(imageButton);
            container.addView(imageButton, 0);
        }
    }

    private void updateLabel() {
        // Disabling only stops later updates; a label added earlier stays in place with its last
        // text.
        if (buttonTextDisabled) {
            return;
        }

        label.setText(text);

        // The label goes right after the image, or first while the image is not added yet;
        // updateViews runs updateImage first.
        if (label.getParent() == null) {
            container.addView(label, container.indexOfChild(imageButton) + 1);
        } else {
            container.removeView(label);
            container.addView(label, container.indexOfChild(imageButton) + 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateViews();
    }

    public void setDisableButtonText(boolean disabled) {
        buttonTextDisabled = disabled;
        updateLabel();
    }

    public void setOnClick(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Reloads only on a real change. Since resource starts at 0, setResource(0) on a fresh button
     * does nothing, and onAttachedToWindow loads whatever value is set.
     */
    public void setResource(int resource) {
        if (this.resource != resource) {
            this.resource = resource;
            updateImage();
        }
    }

    /**
     * Same change check as setResource, comparing with String.equals against the stored text,
     * which starts as "".
     */
    public void setText(String text) {
        if (!this.text.equals(text)) {
            this.text = text;
            updateLabel();
        }
    }

    public ActionButton(@NonNull Context context) {
        this(context, null);
    }

    public ActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tag = "Components:ActionButton";
        baseSize = 100;
        iconSize = 100;
        textMargin = 24;
        text = "";
        // The button itself is the container, so both children are added straight into this
        // vertical layout.
        container = this;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageButton = new ImageButton(context);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setLayoutParams(new LayoutParams(2400, 2400));
        imageButton.setOnClickListener(this::onButtonClick);
        imageButton.setPadding(0, 0, 0, 0);
        // These params replace the fixed 2400 by 2400 ones set just above: the image fills the
        // space offered and keeps an 8 pixel bottom margin, which separates it from the label.
        var params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 8);
        imageButton.setLayoutParams(params);

        // The label is configured here but only joins the layout when updateLabel runs.
        label = new StyledTextView(context);
        label.setTextSize(StyledTextView.TextSize.MICRO);
        label.setTextColor(Color.WHITE);
        label.setTextWeight(StyledTextView.TextWeight.MEDIUM);
        label.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        label.setOnClickListener(this::onLabelClick);

        setOnClickListener(this::onContainerClick);
    }
}
