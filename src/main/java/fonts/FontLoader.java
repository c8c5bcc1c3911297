/*
 * Turns a font resource id into a Typeface through ResourcesCompat; the private constructor keeps
 * the class static-only.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads the app's font resources.
 */
public final class FontLoader {
    private FontLoader() {
    }

    public static Typeface loadTypeface(Context context, int font) {
        return ResourcesCompat.getFont(context, font);
    }
}
