/*
 * Extends TextView with fixed presets for text size and weight, picked by enum and applied through
 * setters that each return the same view for chaining. Sizes are set in scaled pixels, so they
 * follow the user's font-scale setting.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A text view with the app's named text sizes and weights. The setters return this for chaining.
 */
public class StyledTextView extends TextView {
    public enum TextSize {
        MICRO(10),
        SMALL(12),
        REGULAR(14),
        LARGE(16),
        EXTRA_LARGE(20);

        /**
         * Size in sp. For example, LARGE is 16sp, which becomes 32px at a scaled density of 2.
         */
        private final float sp;

        TextSize(float sp) {
            this.sp = sp;
        }
    }

    public enum TextWeight {
        NORMAL,
        MEDIUM,
        BOLD
    }

    public StyledTextView(@NonNull Context context) {
        this(context, null);
    }

    public StyledTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView setTextSize(TextSize size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size.sp);
        return this;
    }

    public StyledTextView setTextWeight(TextWeight weight) {
        // MEDIUM asks for the system family by name in normal style. BOLD uses the default bold
        // face. NORMAL falls to the default typeface. Each case replaces any typeface set earlier.
        switch (weight) {
            case MEDIUM:
                setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                break;
            case BOLD:
                setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                setTypeface(Typeface.DEFAULT);
        }
        return this;
    }

    public StyledTextView setTextPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        return this;
    }
}
