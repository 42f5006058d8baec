/*
 * Limits images in a dynamic comment's reply layout to the screen width minus 73dp, for example
 * 1080 - 219 = 861px on a 1080px screen at density 3.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class DynCmtReplyLayout extends ExpandableTextViewReplyLayout {
    public DynCmtReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynCmtReplyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getImageWidgetMaxWidth() {
        return DisplayUtil.getScreenWidth(getContext()) - DisplayUtils.dpToPx(73.0f);
    }
}
