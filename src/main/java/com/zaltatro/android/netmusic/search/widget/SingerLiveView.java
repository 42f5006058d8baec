/*
 * Renders a rounded badge with a left-to-right gradient from GRADIENT_COLOR to COMMON_WIDGET,
 * containing a live icon, a status label, an info view and a pulse animation. setLiveStatus
 * switches between the live look, with the pulse visible and started, and the not-live look, with
 * the pulse stopped and gone. setQAStatus replaces the label with caller text and hides the pulse
 * and the info view. Being pressed, selected or focused dims the whole view to 30% opacity.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SingerLiveView extends RelativeLayout implements SkinAware {


    private ImageView liveIcon;
    private TextView statusText;
    private View infoView;
    private LivePulseView pulseView;

    public SingerLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingerLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bri, this);
        statusText = (TextView) findViewById(R.id.khl);
        liveIcon = (ImageView) findViewById(R.id.khk);
        infoView = findViewById(R.id.khj);
        pulseView = (LivePulseView) findViewById(R.id.g11);
        // The pulse is always white, whatever the skin.
        pulseView.setColor(Color.WHITE);
        updateBackground();
    }

    private void updateBackground() {
        // Only the gradient colors come from the skin, so updateSkin rebuilds this drawable to
        // pick them up.
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)});
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius comes from dimen o0 in whole pixels.
        bgDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
        setBackground(bgDrawable);
    }

    public void setLiveStatus(boolean isLive) {
        if (isLive) {
            liveIcon.setImageResource(R.drawable.ejd);
            statusText.setText("直播中");
            pulseView.setVisibility(VISIBLE);
            pulseView.start();
            infoView.setVisibility(VISIBLE);
        } else {
            liveIcon.setImageResource(R.drawable.eje);
            statusText.setText("直播间");
            // The animation is stopped before the view is hidden, so it does not keep running
            // while gone.
            pulseView.stop();
            pulseView.setVisibility(GONE);
            // Both branches show the info view, so either call undoes setQAStatus hiding it.
            infoView.setVisibility(VISIBLE);

        }
    }

    /**
     * The icon is left as it was, while the pulse and info view are hidden.
     */
    public void setQAStatus(CharSequence info) {
        statusText.setText(info);
        pulseView.stop();
        pulseView.setVisibility(GONE);
        infoView.setVisibility(GONE);
    }


    @Override
    public void updateSkin() {
        updateBackground();
    }

    private void updateAlpha() {
        // The dim is recomputed on every drawable-state change, so releasing or deselecting the
        // view restores full opacity.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }
}
