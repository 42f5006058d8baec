/*
 * An ImageView that works as a two-state check box: it keeps a checked flag and swaps between two
 * drawables loaded at construction, so the image follows each setChecked or toggle call.
 */
package com.zaltatro.android.app.flexowebview.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;

class WebInputCheckBox extends ImageView {

    protected boolean checked;

    protected Drawable checkedDrawable;

    protected Drawable uncheckedDrawable;

    public WebInputCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public WebInputCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDrawables();
    }

    private void loadDrawables() {
        Resources res = getResources();
        checkedDrawable = res.getDrawable(R.drawable.dug);
        uncheckedDrawable = res.getDrawable(R.drawable.duh);
    }

    /**
     * Applies the same SRC_ATOP color filter to both drawables, so the tint stays when the state
     * flips.
     */
    public void setTintColor(int color) {
        checkedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The image is only assigned here, so this class shows neither drawable until the first
     * setChecked call.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
}
