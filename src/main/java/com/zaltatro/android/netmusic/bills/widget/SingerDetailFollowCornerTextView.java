package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.singer.follow.widget.BaseAnimFollowView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * The follow button in the corner of the singer page's header: "关注" on the skin colour, "已关注"
 * faint once followed, or "编辑资料" on the user's own page, where it opens the profile editor.
 */
public class SingerDetailFollowCornerTextView extends BaseAnimFollowView {

    private boolean followed;
    private final GradientDrawable background = new GradientDrawable();

    public SingerDetailFollowCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingerDetailFollowCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DisplayUtil.dip2px(getContext(), 15f));
        setBackgroundDrawable(background);
        setAnimTextColor(0xffffffff);
        setFollowStatus(false);
    }

    public void setFollowStatus(boolean followed) {
        this.followed = followed;
        int skinColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        setColor(skinColor);
        if (followed) {
            setText("已关注");
            background.setColor(0x19ffffff);
            setTextColor(0x7fffffff);
        } else {
            setText("关注");
            background.setColor(skinColor);
            setTextColor(0xffffffff);
        }
    }

    public boolean isFollowed() {
        return followed;
    }

    /** The button as the own page's entry to edit the profile. */
    public void showEditStyle() {
        cancelAnimation();
        setText("编辑资料");
        background.setColor(0x19ffffff);
        setTextColor(0xffffffff);
    }
}
