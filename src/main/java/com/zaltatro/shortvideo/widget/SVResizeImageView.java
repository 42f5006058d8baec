package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A short video's cover that sizes itself to its picture inside the row's container. Scale mode
 * 3 fits the whole picture inside the container, keeping its proportions; any other mode fills
 * the container.
 */
public class SVResizeImageView extends ImageView {
    public static final int SCALE_FIT_INSIDE = 3;

    public SVResizeImageView(Context context) {
        super(context);
    }

    public SVResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sizes the view for a contentWidth x contentHeight picture in a containerWidth x containerHeight box. */
    public void resize(int scaleMode, int containerWidth, int containerHeight, int contentWidth, int contentHeight) {
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        int width = containerWidth;
        int height = containerHeight;
        if (scaleMode == SCALE_FIT_INSIDE && contentWidth > 0 && contentHeight > 0) {
            if ((long) contentWidth * containerHeight > (long) contentHeight * containerWidth) {
                height = (int) ((long) containerWidth * contentHeight / contentWidth);
            } else {
                width = (int) ((long) containerHeight * contentWidth / contentHeight);
            }
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }
}
