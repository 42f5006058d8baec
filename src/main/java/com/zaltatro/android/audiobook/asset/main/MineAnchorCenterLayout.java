/*
 * Hosts one inflated card row: 50dp tall, full width with 15dp side margins. Its background is
 * recoloured to match the current skin, and the whole view dims while pressed, focused or
 * selected. Skin changes go through the same recolouring step as the first setup.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MineAnchorCenterLayout extends LinearLayout implements SkinAware {
    private View inflatedView;
    /**
     * Alpha at rest, and alpha while pressed, focused or selected.
     */
    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.6f;

    public MineAnchorCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable-state change, so the dimming follows touch and focus without any
        // listener.
        setAlpha((isPressed() || isFocused() || isSelected()) ? pressedAlpha : normalAlpha);
    }

    private void initView() {
        // Inflated with no parent, so its XML layout params are dropped and replaced below.
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.a4_, null, false);
        addView(inflatedView);
        // -1 is MATCH_PARENT width; the margins are then set on the same params object.
        inflatedView.setLayoutParams(new LayoutParams(-1, DisplayUtils.dpToPx(50.0F)));
        LayoutParams layoutParams = (LayoutParams) inflatedView.getLayoutParams();
        layoutParams.leftMargin = DisplayUtils.dpToPx(15.0F);
        layoutParams.rightMargin = DisplayUtils.dpToPx(15.0F);
        applySkinColor();
    }

    @Override
    public void updateSkin() {
        applySkinColor();
    }

    /**
     * The background is recoloured only if it is a GradientDrawable; any other background is left
     * untouched.
     */
    private void applySkinColor() {
        if (inflatedView.getBackground() != null &&
                inflatedView.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) inflatedView.getBackground();
            // Light and default skins get a white card; any other skin uses the skin's BOLD_LINE
            // colour.
            if (SkinUtils.isLightSkin() || SkinUtils.isDefaultSkin()) {
                drawable.setColor(Color.parseColor("#FFFFFF"));
            } else {
                drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }
    }
}
