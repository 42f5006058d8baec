/*
 * A transparent RelativeLayout that shows a title beside either a static tinted icon or an
 * animated wave image, coloured from the current skin through SkinManager2. showIconStatus and
 * setLiveAnimStatus switch between the two modes, stopping or starting the AnimationDrawable held
 * by the wave image as they hide or show it. updateSkin reapplies the background and colours after
 * a skin change without touching the current mode or text. Whenever the view is pressed, selected
 * or focused, it dims to 30% opacity.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 带icon的通用view
 */

public class BannerFunctionView extends RelativeLayout implements SkinAware {
    private ImageView iconView;
    private TextView titleView;
    private ImageView waveView;

    public BannerFunctionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BannerFunctionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflates the layout straight into this view; the three lookups below depend on that
        // layout holding these ids, with the wave id taken from the common resource package.
        inflate(getContext(), R.layout.brh, this);
        iconView = (ImageView) findViewById(R.id.khh);
        titleView = (TextView) findViewById(R.id.khi);
        waveView = (ImageView) findViewById(com.zaltatro.common.R.id.iv_wave);

        clearBackground();

    }


    private void clearBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showIconStatus(int drawableId, String text) {
        waveView.setVisibility(GONE);
        //停止播放声音动画
        AnimationDrawable animationDrawable = (AnimationDrawable) waveView.getDrawable();
        animationDrawable.stop();

        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(drawableId);
        // The tint recolours whatever drawable was passed in with the skin's widget colour;
        // updateSkin repeats the same tint.
        iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        // Text colour is set on every call, so it follows the skin even if the text view was
        // styled differently in the layout.
        titleView.setText(text);
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
    }

    public void setLiveAnimStatus(String text) {
        iconView.setVisibility(GONE);
        waveView.setVisibility(VISIBLE);
        //开始播放声音动画
        AnimationDrawable animationDrawable = (AnimationDrawable) waveView.getDrawable();
        animationDrawable.start();

        titleView.setText(text);
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
    }

    @Override
    public void updateSkin() {
        clearBackground();
        iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
    }

    private void updateAlphaState() {
        // Any one of pressed, selected or focused gives alpha 0.3; with none of them the view is
        // fully opaque at 1.0.
        float alpha = (isPressed() || isSelected() || isFocused()) ? 0.3F : 1.0F;
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        // drawableStateChanged runs each time the pressed, focused or selected state changes, so
        // the alpha always follows the current state.
        super.drawableStateChanged();
        updateAlphaState();
    }
}
