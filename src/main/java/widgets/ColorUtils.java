package widgets;

import android.graphics.Color;

/**
 * Colour helpers for the story widgets.
 */
public final class ColorUtils {
    /**
     * Background and text colour pairs for an avatar initial.
     */
    private static final String[][] INITIAL_COLORS = {
        {"#FDE8E8", "#C81E1E"},
        {"#E1EFFE", "#1A56DB"},
        {"#DEF7EC", "#057A55"},
        {"#FDF6B2", "#8E4B10"},
        {"#EDEBFE", "#6C2BD9"},
    };

    private ColorUtils() {
    }

    /**
     * The colour with its alpha replaced, e.g. (BLACK, 0.4f) gives 0x66000000.
     */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * {background, text} colour strings for the initial of text, picked by its first character.
     */
    public static String[] parseColors(String text) {
        return INITIAL_COLORS[Character.toUpperCase(text.charAt(0)) % INITIAL_COLORS.length].clone();
    }
}
