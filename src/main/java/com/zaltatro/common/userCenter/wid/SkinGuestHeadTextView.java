package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A section title of the user page with a count behind it: the title the layout gives, then the
 * number (for example "关注的歌手 12").
 */
public class SkinGuestHeadTextView extends TextView {

    private CharSequence title = "";

    public SkinGuestHeadTextView(Context context) {
        this(context, null);
    }

    public SkinGuestHeadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() != null) {
            title = getText();
        }
    }

    public void setTitleText(CharSequence title) {
        this.title = title == null ? "" : title;
        setText(this.title);
    }

    /** Shows the title followed by the count; a count below 0 reads as 0. */
    public void setNum(int num) {
        setText(title + " " + Math.max(num, 0));
    }
}
