/*
 * Resizes a FrameLayout after its normal measurement so that it keeps a target width-to-height
 * ratio under one of five integer resize modes. The ratio and mode setters store a value and
 * request layout only when it changes. onMeasure then adjusts one or both sides to match the ratio
 * and measures again with exact sizes.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    /**
     * 0 and any value other than 1 to 4 take the default branch of onMeasure.
     */
    private int resizeMode = 0;
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context)
    {
        this(context,null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public void resetAspectRatio()
    {
        this.aspectRatio = 0.0F;
    }

    public float getAspectRatio()
    {
        return this.aspectRatio;
    }

    public int getResizeMode()
    {
        return resizeMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero ratio means no ratio is set, as after resetAspectRatio, so the plain FrameLayout
        // measurement stands.
        if (this.aspectRatio == 0.0F) {
            return ;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Differences of at most 1% are ignored; for example, a ratio of 1.778 against a measured
        // 1080x608 (1.776) gives 1.0011, so nothing changes.
        if (Math.abs(this.aspectRatio / viewAspectRatio - 1.0F) <= 0.01F) {
            return ;
        }
        int zoomedWidth = 0;
        switch (this.resizeMode) {
            default:
                // If the target is wider than the view, the width is kept and the height shrinks,
                // otherwise the height is kept; for example, 1080x1080 at ratio 1.778 becomes
                // 1080x607.
                if (this.aspectRatio / viewAspectRatio - 1.0F > 0.0F) {
                    height = (int)(width / this.aspectRatio); break;
                }
                width = (int)(this.aspectRatio * height);
                break;
            case 1:
                height = (int)(width / this.aspectRatio);
                break;
            case 2:
                width = (int)(this.aspectRatio * height);
                break;
            case 3:
                // Mode 3 keeps the measured size, but the children are still measured again at
                // that exact size.
                break;
            case 4:
                // If the ratio-based width is narrower than the view, both sides scale up to fill
                // the width; for example, 1080x400 at ratio 1.5 gives 600, scale 1.8, then
                // 1080x720.
                zoomedWidth = (int)(this.aspectRatio * height);
                if (zoomedWidth < width) {
                    float scale = ((float) width / zoomedWidth);
                    width = (int)(zoomedWidth * scale);
                    height = (int)(height * scale);
                } else {
                    width = zoomedWidth;
                }
                break;
        }

        // The children are forced to the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio)
    {
        if (this.aspectRatio != aspectRatio)
        {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode)
    {
        if (this.resizeMode != resizeMode)
        {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
