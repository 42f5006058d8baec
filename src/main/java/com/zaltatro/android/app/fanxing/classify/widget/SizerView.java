/*
 * A filter chip with a label and a trailing arrow that flips to show an expanded state. The label
 * is always drawn in the selected, bold style of the skin colour list, capped at 128dp wide on one
 * ellipsized line. The background and arrow are tinted with the skin's secondary text colour, and
 * updateSkin reapplies all three after a skin change.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SizerView extends LinearLayout implements SkinAware {

    private TextView labelView;
    private ImageView arrowView;
    /**
     * Lets expand and collapse ignore repeated calls in the same direction.
     */
    private boolean expanded;

    public SizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // setBackgroundResource goes through setBackgroundDrawable, so the override below tints
        // this background as well.
        setBackgroundResource(R.drawable.rq);

        labelView = new TextView(context);
        applyTextSkin();
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        labelView.setMaxWidth(DisplayUtil.dipToPx(context, 128f));
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        addView(labelView);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.bvn);
        LayoutParams arrowLp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = DisplayUtil.dipToPx(context, 4.5f);
        applyArrowSkin();
        addView(arrowView, arrowLp);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Tinting each new background here means a background set later gets the skin colour
        // without waiting for updateSkin.
        super.setBackgroundDrawable(background);
        setBackgroundSkin(background);
    }

    @Override
    public void updateSkin() {
        applyTextSkin();
        setBackgroundSkin(getBackground());
        applyArrowSkin();
    }

    public void setLabel(String label) {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    public void setLabelMaxWidth(int maxWidth) {
        if (labelView != null) {
            labelView.setMaxWidth(maxWidth);
        }
    }

    public void expand() {
        if (expanded) return;
        expanded = true;
        // Rotating 180 degrees about the x axis turns the arrow upside down; collapse rotates to
        // 360, which looks the same as the starting position.
        arrowView.setRotationX(180f);
    }

    public void collapse() {
        if (!expanded) return;
        expanded = false;
        arrowView.setRotationX(360f);
    }

    private void applyTextSkin() {
        if (labelView == null) {
            return;
        }
        ColorStateList colorStateList = SkinManager2.getInstance().getColorStateList("skin_ltc_text", R.drawable.skin_ltc_text);
        labelView.setTextColor(colorStateList);
        labelView.getPaint().setFakeBoldText(true);
        // Forcing the label selected makes the colour list always give its selected colour,
        // whatever the chip's own state is.
        labelView.setSelected(true);
    }

    private void setBackgroundSkin(Drawable background) {
        if (background instanceof GradientDrawable) {
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            ((GradientDrawable) background).setColor(SkinColorUtils.getAlphaColor(color, 0.1f));
        }
    }

    private void applyArrowSkin() {
        // Uses arrowView without a null check, so this may only run after initView has created the
        // arrow.
        Drawable d = arrowView.getDrawable();
        if (d != null) {
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            d.setColorFilter(SkinManager2.createColorFilter(color));
        }
    }
}
