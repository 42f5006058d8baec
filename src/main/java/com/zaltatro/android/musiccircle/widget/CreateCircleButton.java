/*
 * A "create circle" button whose icon tint and title color follow the skin's primary title color.
 * The colors are applied once on construction and again on every skin update, after the base skin
 * handling.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.musiczone.view.DynamicSkinLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class CreateCircleButton extends DynamicSkinLinearLayout {

    private ImageView iconView = null;
    private TextView titleView = null;

    public CreateCircleButton(Context context) {
        super(context);
        initViews();
    }

    public CreateCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CreateCircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this after super, so the children exist before updateColors reads
     * them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cnc, this, true);

        iconView = (ImageView) findViewById(R.id.mfr);
        titleView = (TextView) findViewById(R.id.mfs);
        updateColors();
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        updateColors();
    }

    /**
     * Reads the current skin color on each call, so a skin switch is picked up only when
     * updateSkin runs.
     */
    private void updateColors() {
        iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
    }
}
