/*
 * A RadioButton without the default button drawable, whose text colour and stroked background come
 * from skin colours according to its checked state. Every constructor runs updateSkin, and in this
 * class it is the only place the look is set. A later change of checked state therefore shows only
 * after updateSkin is called again.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinRadioButton extends RadioButton implements SkinAware {
    public SkinRadioButton(Context context) {
        super(context);
        updateSkin();
    }

    public SkinRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();

    }

    public SkinRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    @Override
    public void updateSkin() {

        int widgetDis = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET_DISABLE);
        int mColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        int mColor_net = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

            // Removes the radio indicator, leaving only the text and the background.
            setButtonDrawable(null);
            // Checked: headline-colour text and the common widget stroke tinted in the same
            // colour.
            if (isChecked()) {
                setTextColor(mColor);

                Drawable enabled = SkinRadioButton.this.getResources().getDrawable(R.drawable.skin_common_widget_stroke_corner);
                enabled.setColorFilter(SkinManager2.getInstance().getColorFilter(mColor));
                setBackgroundDrawable(enabled);
            } else {
                // Unchecked: secondary text colour and the base stroke tinted with the disabled
                // widget colour.
                setTextColor(mColor_net);

                Drawable enabled = SkinRadioButton.this.getResources().getDrawable(R.drawable.skin_base_widget_stroke_corner);
                enabled.setColorFilter(SkinManager2.getInstance().getColorFilter(widgetDis));
                enabled.setAlpha(153);//0.6*255
                setBackgroundDrawable(enabled);
            }
    }
}
