/*
 * A support-count text whose selected colour is selectedTextColor, or the a5i colour resource when
 * that value is 0, and whose unselected colour is the fixed grey 0xFF888888.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;

/**
 * 数字支持数，未选中时文字颜色888888
 */
public class EQCommentSupportText extends CommentSupportText {

    public EQCommentSupportText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EQCommentSupportText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateTextColor() {
        int textColor = isSelected() ?
                (selectedTextColor != 0 ? selectedTextColor : getContext().getResources().getColor(R.color.a5i))
                : 0xFF888888;
        setTextColor(textColor);
    }

}
