/*
 * Wraps ImageView with setters for the icon source, square size and circular clipping. setCircular
 * and setSize return the same view so they can be chained, while setIcon and setImageUrl return
 * nothing and so end a chain. A URL is handed to Glide, which loads the image into this view using
 * the view's own context.
 */
package widgets;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * A square image button showing a drawable resource or an image loaded from a URL, optionally
 * clipped to a circle.
 */
public class IconButton extends ImageView {
    /**
     * One provider is shared by every instance. It reads the view's width and height each time the
     * outline is asked for, so the circle follows later size changes. A view that is wider than it
     * is tall gets an ellipse.
     */
    private static final ViewOutlineProvider OVAL = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    public IconButton(@NonNull Context context) {
        this(context, null);
    }

    public IconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resource) {
        setImageResource(resource);
    }

    public IconButton setCircular(boolean circular) {
        // Turning circular off restores the background-based outline and stops clipping, which
        // gives back the default rectangular bounds.
        setOutlineProvider(circular ? OVAL : ViewOutlineProvider.BACKGROUND);
        setClipToOutline(circular);
        return this;
    }

    /**
     * Width and height in px; MATCH_PARENT (-1) and WRAP_CONTENT (-2) work too.
     */
    public IconButton setSize(int size) {
        // If the view has no layout params yet, new plain ones are made. Otherwise the existing
        // object is kept, so any parent-specific subclass with margins survives, and only its
        // width and height change.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        setLayoutParams(params);
        return this;
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
