/*
 * Renders a follow button in two looks. Unfollowed shows a leading icon and "关注" at full text
 * colour; followed drops the icon and shows "已关注" at 40% alpha. Each state change and each skin
 * update calls refreshStyle, which rebuilds the background and the text colour from the current
 * colour resource.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransTextView;

public class SpecialFollowTextView extends KGTransTextView implements SkinAware {
    private boolean following;

    public SpecialFollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
        refreshStyle();
    }

    /**
     * The background and the text colour both reread the same colour resource on every call, so a
     * skin change is picked up.
     */
    private void refreshStyle() {
        applyBackground();
        placeholder();
        applyTextColor();
    }

    public void setFollowStatus(boolean status) {
        if (!status) {
            setUnfollowed();
        } else {
            setFollowed();
        }
    }

    private void initState() {
        setUnfollowed();
    }

    /**
     * Both state setters end with requestLayout, since the icon and the text change the width.
     */
    public void setUnfollowed() {
        following = false;
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.exs, 0, 0, 0);
        setText("关注");
        refreshStyle();
        requestLayout();
    }

    public void setFollowed() {
        following = true;
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setText("已关注");
        refreshStyle();
        requestLayout();
    }

    private void applyTextColor() {
        float alpha = following ? 0.4f : 1f;
        setTextColor(SkinColorUtils.getAlphaColor(
                getResources().getColor(R.color.a63), alpha
        ));
    }

    /**
     * Builds a new drawable on each call with a 13 dp corner radius, a fill at 4% and a 0.5 dp
     * stroke at 30% of the base colour.
     */
    private void applyBackground() {
        int radius = DisplayUtil.dip2px(getContext(), 13f);
        int baseColor = getResources().getColor(R.color.a63);
        int bgColor = SkinColorUtils.getAlphaColor(baseColor, 0.04f);
        int contourColor = SkinColorUtils.getAlphaColor(baseColor, 0.3f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(bgColor);
        drawable.setStroke(DisplayUtils.dip2px(0.5f), contourColor);
        this.setBackgroundDrawable(drawable);
    }

    // Intentionally does nothing.
    private void placeholder() {
    }

    public boolean isFollowing() {
        return following;
    }

    @Override
    public void updateSkin() {
        refreshStyle();
    }
}
