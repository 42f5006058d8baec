/*
 * Draws a follow button that switches between a followed and a not-followed appearance. The state
 * lives in focused, is set through setFocusStatus, and is turned into icon visibility, label text,
 * text color and border by updateFollowStyle. updateSkin runs the same method to pick up new skin
 * colors. The view starts in the not-followed state from the constructor.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SingerFollowView extends RelativeLayout implements SkinAware {


    private TextView followText;
    private ImageView iconView;
    /**
     * When true, the followed state is rendered: the icon is hidden and the label reads 已关注.
     */
    private boolean focused = false;


    public SingerFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingerFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bs5, this);
        iconView = (ImageView) findViewById(R.id.kic);
        followText = (TextView) findViewById(R.id.kid);
        updateFollowStyle();
    }

    private void updateFollowStyle() {
        if (focused) {
            iconView.setVisibility(GONE);
            followText.setText("已关注");
            // Followed text uses BASIC_WIDGET at 60% alpha, so it reads dimmer than the full-color
            // not-followed label.
            followText.setTextColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.6f));

            // Both branches build the same border: transparent fill, 8dp corners and a 0.5dp
            // stroke in BASIC_WIDGET at 40% alpha. Only the icon, label and text color differ
            // between the states.
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.RECTANGLE);
            bgDrawable.setCornerRadius(DisplayUtil.dip2px(getContext(), 8f));
            bgDrawable.setColor(Color.TRANSPARENT);
            bgDrawable.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.4f));
            setBackgroundDrawable(bgDrawable);
        } else {
            iconView.setVisibility(VISIBLE);
            followText.setText("关注");
            // The icon is tinted only in this branch, because it is hidden in the followed state.
            iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            followText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.RECTANGLE);
            bgDrawable.setCornerRadius(DisplayUtil.dip2px(getContext(), 8f));
            bgDrawable.setColor(Color.TRANSPARENT);
            bgDrawable.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.4f));
            setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Each call rebuilds the background drawable, even when the value has not changed.
     */
    public void setFocusStatus(boolean focused) {
        this.focused = focused;
        updateFollowStyle();
    }

    @Override
    public void updateSkin() {
        updateFollowStyle();
    }
}
