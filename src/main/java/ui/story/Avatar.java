/*
 * Round 32 dp avatar that shows either a loaded image or the first character of a text on a
 * colored circle. A frame stacks a circular icon button underneath a 32 dp centered row that holds
 * the initial. setText picks the initial and the colors from the text, while setImageUrl hides the
 * initial so only the image shows.
 */
package ui.story;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.ViewUtils;
import widgets.ColorUtils;
import widgets.IconButton;
import widgets.StyledTextView;

public class Avatar extends FrameLayout {
    /**
     * Default circle color, read by createImage; field initializers run before the constructor
     * body, so the value is already set when the image is built.
     */
    private int backgroundColor = 0xfff6f8fc;
    private final IconButton image;
    private final StyledTextView initial;

    private IconButton createImage(Context context) {
        var image = new IconButton(context);

        image.setId(View.generateViewId());
        image.setCircular(true).setSize(ViewUtils.dpToPx(context, 32));
        image.setBackgroundColor(backgroundColor);

        return image;
    }

    private StyledTextView createInitialText(Context context) {
        var text = new StyledTextView(context);
        text.setTextSize(StyledTextView.TextSize.EXTRA_LARGE);
        text.setTextWeight(StyledTextView.TextWeight.BOLD);
        return text;
    }

    /**
     * Stores the color and forwards it to the circle image instead of painting the frame, so the
     * color only fills the 32 dp circle.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        image.setBackgroundColor(backgroundColor);
    }

    /**
     * Once hidden, the initial stays hidden; setText only changes its characters.
     */
    public void setImageUrl(String url) {
        image.setImageUrl(url);
        initial.setVisibility(View.GONE);
    }

    public void setText(String text) {
        // Empty text shows no initial and keeps the colors; only the first UTF-16 unit is shown.
        if (text.isEmpty()) {
            this.initial.setText("");
            return;
        }
        // For example, setText("zeta") shows "z".
        var initial = text.charAt(0);
        this.initial.setText(Character.toString(initial));

        // ColorUtils.parseColors gives a background color at index 0 and a text color at index 1.
        // A null entry leaves that color unchanged, and non-null entries go through
        // Color.parseColor.
        var colors = ColorUtils.parseColors(text);
        var backgroundColor = colors[0];
        var textColor = colors[1];

        if (backgroundColor != null) {
            setBackgroundColor(Color.parseColor(backgroundColor));
        }

        if (textColor != null) {
            this.initial.setTextColor(Color.parseColor(textColor));
        }
    }

    public Avatar(@NonNull Context context) {
        this(context, null);
    }

    public Avatar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Avatar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Avatar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        image = createImage(context);
        // Row the same size as the circle, centering its content, and added after the image so the
        // initial is drawn on top of it.
        var container = new LinearLayout(context);
        container.setLayoutParams(new LayoutParams(ViewUtils.dpToPx(context, 32), ViewUtils.dpToPx(context, 32)));
        container.setGravity(Gravity.CENTER);

        initial = createInitialText(context);
        container.addView(initial);

        addView(image);
        addView(container);
    }
}
