/*
 * Restyles the base FollowView for a title bar: 11dp text, a spacer with its margins cleared, and
 * skin-dependent colours. It overrides initView, updateColors and updateBackground of FollowView
 * and supplies their values. Followed and unfollowed text use the same colour, and the followed
 * background differs only by being partly transparent.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.comment.views.FollowView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class TitleFollowView extends FollowView {
    public TitleFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View spacer = null;

    /**
     * super.initView runs first so the inherited textView exists before its size is changed; the
     * spacer's margins are zeroed only when its params support margins.
     */
    @Override
    protected void initView() {
        super.initView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        spacer = findViewById(R.id.mep);
        ViewGroup.LayoutParams layoutParams = spacer.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Sets the inherited colour fields: text alpha and border alpha are fixed at 1 and the border
     * is white whatever the follow state.
     */
    @Override
    protected void updateColors() {
        textColor = isFollowed() ? getFollowedTextColor() : getUnfollowedTextColor();
        textAlpha = 1f;
        borderColor = Color.WHITE;
        borderAlpha = 1f;
    }

    /**
     * Dark and night themes are treated the same.
     */
    private boolean isDarkSkin() {
        return SkinUtils.isDarkTheme() || SkinUtils.isNightTheme();
    }

    private int getUnfollowedTextColor() {
        return isDarkSkin() ? SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET) : SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
    }

    private int getFollowedTextColor() {
        return getUnfollowedTextColor();
    }

    /**
     * Dark skins get a solid white pill; other skins get a 1dp COMMON_WIDGET outline with no fill.
     * Both have an 11dp corner radius.
     */
    private GradientDrawable getUnfollowedBackground() {
        GradientDrawable d = new GradientDrawable();
        if (isDarkSkin()) {
            d.setColor(Color.WHITE);
        } else {
            d.setStroke(DisplayUtils.dp(1),
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
        d.setCornerRadius(DisplayUtils.dp(11));
        return d;
    }

    private GradientDrawable getFollowedBackground() {
        GradientDrawable d = getUnfollowedBackground();
        // Alpha 130 out of 255 is about 51% opacity.
        d.setAlpha(130);
        return d;
    }

    @Override
    public void updateBackground() {
        // A new drawable is built each time, so skin changes take effect on the next call.
        GradientDrawable background = isFollowed() ? getFollowedBackground() : getUnfollowedBackground();
        setBackground(background);
    }
}
