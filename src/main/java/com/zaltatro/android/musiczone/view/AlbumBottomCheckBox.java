/*
 * A skin-aware check box. When checked it shows a filled circle with a tick; when unchecked it
 * shows an outlined ring with no button image. updateDrawables runs after inflation, on every
 * setChecked and on each skin refresh. Tint is applied only when each background drawable is first
 * created, so later calls only choose between the two cached drawables.
 */
package com.zaltatro.android.musiczone.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class AlbumBottomCheckBox extends AbsSkinCheckBox {
    private Drawable circleDrawable = null;
    private Drawable ringDrawable = null;
    
    public AlbumBottomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSkin() {
        updateDrawables();
    }
    
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateDrawables();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateDrawables();
    }
    
    public void updateDrawables() {
        if (circleDrawable == null) { 
            circleDrawable = getResources().getDrawable(R.drawable.com_circle_drawable);
            // SRC_IN keeps the drawable's shape and replaces its pixels with the widget color at
            // 0.8 alpha.
            circleDrawable.setColorFilter(
                SkinManager2.getInstance().getAlphaColor(SkinColorType.COMMON_WIDGET, 0.8f), PorterDuff.Mode.SRC_IN);
        }
        if (ringDrawable == null) {
            ringDrawable = getResources().getDrawable(R.drawable.com_ring_1dp_drawable);
            ringDrawable.setColorFilter(
                SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.8f), PorterDuff.Mode.SRC_IN);
        }
        // isChecked picks the background: checked gives the circle, unchecked gives the ring.
        setBackgroundDrawable(isChecked() ? circleDrawable : ringDrawable);
        // A fully transparent ColorDrawable hides the tick while unchecked. Each checked call
        // loads a fresh tick drawable.
        setButtonDrawable(isChecked() ? getResources().getDrawable(R.drawable.ic_u_center_tick) : new ColorDrawable(0x0));
    }
}
