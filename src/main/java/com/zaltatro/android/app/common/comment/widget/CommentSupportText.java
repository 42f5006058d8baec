package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The count beside a comment's like or reply button: in the skin's highlight colour while
 * selected (liked), in its secondary text colour otherwise.
 */
public class CommentSupportText extends TextView {
    /** The colour while selected; 0 takes the skin's. */
    protected int selectedTextColor;

    public CommentSupportText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTextColor();
    }

    public CommentSupportText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateTextColor();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateTextColor();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTextColor();
    }

    public void updateTextColor() {
        int color;
        if (isSelected()) {
            color = selectedTextColor != 0 ? selectedTextColor
                    : SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        } else {
            color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        }
        setTextColor(color);
    }
}
