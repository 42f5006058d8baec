package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The like (or reply) button of a comment: its icon tinted in the skin's highlight colour while
 * selected (liked), in the common widget colour otherwise.
 */
public class CommentSupportIcon extends ImageView {

    public CommentSupportIcon(Context context) {
        super(context);
        updateTint();
    }

    public CommentSupportIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    public CommentSupportIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateTint();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateTint();
    }

    /** The tint while selected; 0 takes the skin's highlight colour. */
    private int selectedColor;

    public void setSelectedColor(int color) {
        selectedColor = color;
        updateTint();
    }

    private void updateTint() {
        if (isSelected() && selectedColor != 0) {
            setColorFilter(selectedColor);
            return;
        }
        setColorFilter(SkinManager2.getInstance().getColor(
                isSelected() ? SkinColorType.HEADLINE_TEXT : SkinColorType.COMMON_WIDGET));
    }
}
