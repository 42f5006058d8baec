/*
 * A skin-aware check box that loads one of two checked/unchecked image pairs: the sync pair or the
 * default pair. applyDrawables stores the pair in fields inherited from the base class, copies
 * their bitmaps into new BitmapDrawables, and sets the unchecked image as the button. It runs once
 * after inflation, so setSyncStyle only matters if it is called before inflation ends or is
 * followed by another applyDrawables. Colors come from an optional stub color, or else from the
 * skin's basic widget color. They are applied only when the sync style is off.
 */
package com.zaltatro.android.musiczone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class CustomCheckBox extends AbsSkinCheckBox {
    /**
     * null means the skin's basic widget color is used instead.
     */
    private Integer stubColor = null;
    private boolean syncStyle = false;
    
    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Returns this so the call can be chained.
     */
    public CustomCheckBox setSyncStyle(boolean syncStyle) {
        this.syncStyle = syncStyle;
        return this;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyDrawables();
    }
    
    public void applyDrawables() {
        if (syncStyle) {
            pressedDrawable = getResources().getDrawable(R.drawable.ic_uc_img_mz_sync_checked);
            normalDrawable = getResources().getDrawable(R.drawable.ic_uc_img_mz_sync_unchecked);
        } else {
            pressedDrawable = getResources().getDrawable(R.drawable.ic_cmt_checkbox_checked);
            normalDrawable = getResources().getDrawable(R.drawable.ic_cmt_checkbox_unchecked);
        }
        // The cast assumes the resource decodes to a BitmapDrawable; any other drawable type would
        // throw ClassCastException here.
        if (pressedDrawable != null && ((BitmapDrawable)pressedDrawable).getBitmap() != null) {
            pressedBitmapDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) pressedDrawable).getBitmap());
        }
        if (normalDrawable != null && ((BitmapDrawable)normalDrawable).getBitmap() != null) {
            normalBitmapDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) normalDrawable).getBitmap());
        }
        if (!syncStyle)
            updateColors();
        setButtonDrawable(normalDrawable);
    }
    
    /**
     * Passing null clears the stub color, so the next update falls back to the skin color.
     */
    public void setStubColor(Integer color) {
        this.stubColor = color;
        if (!syncStyle)
            updateColors();
    }

    /**
     * 供皮肤动态刷新调用
     */
    @Override
    public void updateSkin() {
        if (!syncStyle)
            updateColors();
    }
    
    /**
     * 更新颜色
     */
    public void updateColors() {
        // All three colors resolve to the same value: the stub color when set, otherwise the basic
        // widget color. Note that setColors takes the unchecked color first.
        int checked = stubColor != null ? stubColor.intValue() : SkinManager2.getInstance()
                .getColor(SkinColorType.BASIC_WIDGET);
        int unchecked = stubColor != null ? stubColor.intValue() : SkinManager2.getInstance()
                .getColor(SkinColorType.BASIC_WIDGET);
        int text = stubColor != null ? stubColor.intValue() : SkinManager2.getInstance()
                .getColor(SkinColorType.BASIC_WIDGET);
        setColors(unchecked, checked, text);
    }
}
