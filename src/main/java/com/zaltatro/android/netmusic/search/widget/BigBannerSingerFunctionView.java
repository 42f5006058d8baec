/*
 * Banner icon view that maps an integer type to an icon, a title and whether a white pulse
 * animation is running. setBannerMode is the only public entry: types 1 to 4 each pick their own
 * icon and title, and only type 3 shows and starts the LivePulseView, while every other type stops
 * and hides it. Like the other widgets here, it dims to 30% opacity while pressed, selected or
 * focused.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * 大banner功能图标：1问答，2直播间，3直播中（带动画），4音乐画报
 */

public class BigBannerSingerFunctionView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;
    private LivePulseView pulseView;

    public BigBannerSingerFunctionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BigBannerSingerFunctionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.brj, this);
        titleView = (TextView) findViewById(R.id.khl);
        iconView = (ImageView) findViewById(R.id.khk);
        pulseView = (LivePulseView) findViewById(R.id.g11);
        // The pulse colour is fixed to white once here; setBannerMode only toggles its visibility
        // and running state.
        pulseView.setColor(Color.WHITE);
    }

    public void setBannerMode(int type) {
        //根据类型，切换图标，文字，动画效果等
        titleView.setVisibility(VISIBLE);
        switch (type) {
            case 4: {
                iconView.setImageResource(R.drawable.ejf);
                titleView.setText("音乐画报");
                // Stopping before hiding keeps the pulse from running while it is gone after a
                // switch away from type 3.
                pulseView.stop();
                pulseView.setVisibility(GONE);
                break;
            }
            case 3: {
                iconView.setImageResource(R.drawable.ejd);
                titleView.setText("直播中");
                pulseView.setVisibility(VISIBLE);
                // Type 3 is the only branch that starts the pulse, and it makes the pulse visible
                // first.
                pulseView.start();
                break;
            }
            case 2: {
                iconView.setImageResource(R.drawable.eje);
                titleView.setText("直播间");
                pulseView.stop();
                pulseView.setVisibility(GONE);
                break;
            }
            case 1: {
                iconView.setImageResource(R.drawable.ejb);
                titleView.setText("问答");
                pulseView.stop();
                pulseView.setVisibility(GONE);
                break;
            }
            default:
                // Any other value hides the title and pulse but keeps the previous icon image; for
                // example, type 0 after type 2 still shows the type 2 icon.
                titleView.setVisibility(GONE);
                pulseView.stop();
                pulseView.setVisibility(GONE);
                break;
        }
    }

    private void updateAlphaState() {
        // Same dimming rule as the other views: alpha 0.3 while pressed, selected or focused,
        // otherwise 1.0.
        float alpha = (isPressed() || isSelected() || isFocused()) ? 0.3F : 1.0F;
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlphaState();
    }
}
