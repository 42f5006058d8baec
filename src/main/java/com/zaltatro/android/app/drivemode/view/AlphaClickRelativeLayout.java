package com.zaltatro.android.app.drivemode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims to 30% while pressed, like AlphaClickButton; setEnableTrans(false)
 * holds it at full alpha whatever its state, e.g. while a drag is running.
 */
public class AlphaClickRelativeLayout extends RelativeLayout {
    private boolean enableTrans = true;

    public AlphaClickRelativeLayout(Context context) {
        super(context);
    }

    public AlphaClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaClickRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** false: the layout keeps full alpha whatever its state. */
    public void setEnableTrans(boolean enable) {
        enableTrans = enable;
        if (!enable) {
            setAlpha(1.0f);
        } else {
            refreshDrawableState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (enableTrans) {
            setAlpha(isPressed() || isFocused() ? 0.3f : 1.0f);
        }
    }
}
