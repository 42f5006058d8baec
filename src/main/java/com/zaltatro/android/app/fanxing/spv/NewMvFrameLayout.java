package com.zaltatro.android.app.fanxing.spv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The cover frame of an MV row: a FrameLayout that knows the list position of the row it shows,
 * so that what plays in it can be matched with the row.
 */
public class NewMvFrameLayout extends FrameLayout {

    private int position = -1;

    public NewMvFrameLayout(Context context) {
        super(context);
    }

    public NewMvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewMvFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The list position of the row the frame shows now; -1 before it is bound. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
