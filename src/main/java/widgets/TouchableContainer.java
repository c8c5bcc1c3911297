package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A container whose touch listener sees every event of a gesture, also those its children handle.
 * Events reach the children as usual unless the listener consumes them.
 */
public class TouchableContainer extends FrameLayout {
    private OnTouchListener touchListener;

    public TouchableContainer(@NonNull Context context) {
        this(context, null);
    }

    public TouchableContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
