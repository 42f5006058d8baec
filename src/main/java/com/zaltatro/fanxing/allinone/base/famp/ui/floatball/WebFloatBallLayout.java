/*
 * A float-ball layout that adds no content of its own. It reports the start of each drag to an
 * optional FloatBallListener as onBallClick, after the base class has handled the drag start.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.floatball;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.allinone.common.widget.floatball.AbsFloatBallLayout;

public class WebFloatBallLayout extends AbsFloatBallLayout {
    private FloatBallListener floatBallListener;

    public WebFloatBallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebFloatBallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds no child views of its own.
     */
    @Override // com.zaltatro.fanxing.allinone.common.widget.floatball.AbsFloatBallLayout
    public void initContent(Context context) {
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The base class runs first. When no listener is set, only the base behaviour happens, and
     * this class has no separate click path.
     */
    @Override // com.zaltatro.fanxing.allinone.common.widget.floatball.AbsFloatBallLayout
    public void onDragStart() {
        super.onDragStart();
        if (this.floatBallListener != null) {
            this.floatBallListener.onBallClick();
        }
    }

    public interface FloatBallListener {
        void onBallClick();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setFloatBallListener(FloatBallListener floatBallListener) {
        this.floatBallListener = floatBallListener;
    }
}
