/*
 * Follow button text view drawn on a rounded background in the skin's line color. setFollowed
 * switches the label, and when followed it uses the basic widget color and marks the view selected
 * and disabled; when unfollowed it restores the primary text color and enables the view.
 */
package com.zaltatro.android.mv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;

public class MvFollowTextView extends KGTransTextView {
    private boolean followed;

    public MvFollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public MvFollowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground() {
        // The background is built once with the line color at construction, and later skin changes
        // do not rebuild it.
        setBackgroundDrawable(getRoundCornerDefaultDrawable());
    }

    /**
     * 设置关注状态，
     *
     * @param followed 已关注
     * @param updateStyle 同时更新样式
     */
    private void updateFollowState(boolean followed, boolean updateStyle) {
        this.followed = followed;
        if (this.followed)
            setText("已关注");
        else
            setText("+ 关注");
        // With updateStyle false only the label changes; setFollowed always passes true.
        if (updateStyle) {
            if (this.followed) {
                setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            } else {
                setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }
            setSelected(this.followed);
            setEnabled(!this.followed);
        }
    }

    public void setFollowed(boolean followed) {
        updateFollowState(followed, true);
    }

    private Drawable getRoundCornerDefaultDrawable() {
        int line_color = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        GradientDrawable drawable = new GradientDrawable();
        // A 12dp radius, converted to pixels for this view's density.
        drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), 12.0f));
        drawable.setColor(line_color);
        return drawable;
    }
}
