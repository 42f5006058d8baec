package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An icon of the comment input's bottom bar that remembers whether the panel last showed (0) or hid (1) it. */
public class StatusImageView extends ImageView {
    private int status = 0;

    public StatusImageView(Context context) {
        super(context);
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
