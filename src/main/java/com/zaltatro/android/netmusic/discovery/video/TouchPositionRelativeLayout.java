package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The row of a video's cover frames: it is split into equal slots (ten by default), and a touch on
 * it tells the listener the slot under the finger. While the finger moves the listener also gets
 * the pixel offset of a slot-wide square centred on the finger; when it lifts, the slot chosen.
 */
public class TouchPositionRelativeLayout extends RelativeLayout {

    public interface PositionListener {
        /** offset: the square's left edge in pixels (0 at the start); position: the slot under the finger. */
        void onPositionChanged(int offset, int position);

        void onPositionSelected(int position);
    }

    private PositionListener positionListener;
    private int slotCount = 10;

    public TouchPositionRelativeLayout(Context context) {
        super(context);
    }

    public TouchPositionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = Math.max(1, slotCount);
    }

    private int slotAt(float x) {
        int width = getWidth();
        if (width <= 0) {
            return 0;
        }
        int slot = (int) (x * slotCount / width);
        return Math.max(0, Math.min(slotCount - 1, slot));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (positionListener == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int slotWidth = getWidth() / slotCount;
                positionListener.onPositionChanged(Math.max(0, (int) x - slotWidth / 2), slotAt(x));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                positionListener.onPositionSelected(slotAt(x));
                break;
            default:
                break;
        }
        return true;
    }
}
