/*
 * Builds a pressable menu row in code: a left label, a right label placed just left of an arrow
 * icon, and a one-pixel divider along the bottom. initColors reads colors from the skin manager
 * and resources into fields, which are applied as the child views are created. updateSkin reads
 * them again and reapplies them when the skin changes. Setters change the texts, add a rounded
 * background behind the right label, and toggle the right label, the arrow and the divider.
 */
package com.zaltatro.android.kuqun.kuqunchat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedBlackTransReLayout;
import com.zaltatro.shortvideo.util.DrawableBuilder;

/**
 * 酷群菜单项：左侧文字、右侧文字与箭头、底部分割线
 */
public class KuQunMenuItemLayout extends KGPressedBlackTransReLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private View bottomLineView;
    private ImageView rightIconView;//这个是右侧的箭头
    private View backgroundView;
    private GradientDrawable rightTextBackground;

    //颜色
    private int primaryTextColor;
    private int secondaryTextColor;
    private int redTextColor;
    private int whiteColor;
    private int lineColor;
    private int iconTintColor;

    /**
     * Both constructors build the children right after super, so the views exist before any setter
     * is called.
     */
    public KuQunMenuItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public KuQunMenuItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Colors are read first because each init method applies them; the icon is created before the
     * right label because the label's LEFT_OF rule needs the icon's id.
     */
    private void initViews(Context context) {
        initColors();
        initLeftText(context);
        initRightIcon(context);
        initRightText(context);
        initBottomLine(context);
    }

    private void initColors() {
        primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // The arrow is tinted with the same secondary text color as the right label.
        iconTintColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        redTextColor = getResources().getColor(R.color.no_skin_red_text_color);
        whiteColor = getResources().getColor(R.color.white);
        lineColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
    }

    private void initLeftText(Context context) {
        leftTextView = new TextView(context);
        // A plain number here is in scaled pixels (sp), so the text follows the user's font size.
        leftTextView.setTextSize(14);
        leftTextView.setTextColor(primaryTextColor);

        LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftTextParams.addRule(ALIGN_PARENT_LEFT);
        leftTextParams.addRule(CENTER_VERTICAL);
        // 10dp is turned into pixels for the current screen density.
        leftTextParams.leftMargin = DisplayUtil.dpToPx(context, 10.0F);
        leftTextView.setLayoutParams(leftTextParams);
        addView(leftTextView);
    }

    private void initRightIcon(Context context) {
        rightIconView = new ImageView(context);
        rightIconView.setImageResource(R.drawable.kg_navigation_arrow_btn);
        rightIconView.setColorFilter(iconTintColor);
        LayoutParams rightIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightIconParams.addRule(CENTER_VERTICAL);
        rightIconParams.addRule(ALIGN_PARENT_RIGHT);
        rightIconParams.rightMargin = DisplayUtil.dpToPx(context, 10.0F);
        rightIconView.setLayoutParams(rightIconParams);
        // The id must be set before initRightText reads it; without one, getId returns NO_ID and
        // the label would have no anchor.
        rightIconView.setId(R.id.kuqun_app_menu_item_right_text);
        addView(rightIconView);
    }

    private void initRightText(Context context) {
        rightTextView = new TextView(context);
        rightTextView.setTextColor(secondaryTextColor);
        rightTextView.setTextSize(13f);
        rightTextView.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not dp, so the 5px gap looks narrower on dense screens.
        rightTextView.setPadding(5, 0, 5, 0);
        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightTextParams.addRule(CENTER_VERTICAL);
        rightTextParams.addRule(LEFT_OF, rightIconView.getId());
        rightTextParams.rightMargin = DisplayUtil.dpToPx(context, 5.0F);
        rightTextView.setLayoutParams(rightTextParams);

        addView(rightTextView);
    }

    private void initBottomLine(Context context) {
        bottomLineView = new View(context);
        // The divider height is one raw pixel at any density.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        // A 10dp inset on both sides matches the left label's margin and the arrow's margin.
        lineParams.leftMargin = lineParams.rightMargin = DisplayUtil.dpToPx(context, 10.0F);
        bottomLineView.setLayoutParams(lineParams);
        bottomLineView.setBackgroundColor(lineColor);
        addView(bottomLineView);
    }


    public void setLeftText(String leftText) {
        // Null or empty input is ignored, so this setter can never clear the label.
        if (!TextUtils.isEmpty(leftText) && leftTextView != null) {
            leftTextView.setText(leftText);
        }
    }

    public void setRightText(String rightText) {
        // Null is ignored but an empty string is accepted, so passing "" clears the right label.
        if (rightText != null && rightTextView != null) {
            rightTextView.setText(rightText);
        }
    }


    public void setRightTextVisible(boolean visible) {
        if (rightTextView != null) {
            // INVISIBLE keeps the label's space, so the layout of the row does not shift.
            rightTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setRightIconVisible(boolean visible) {
        if (rightIconView != null) {
            rightIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setBottomLineVisible(boolean show) {
        if (bottomLineView != null) {
            // GONE removes the divider's one-pixel height from the layout, unlike the INVISIBLE
            // used for the label and the arrow.
            bottomLineView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightTextDrawableColor(int color) {
        // Each call builds a new rounded rectangle with a 12dp radius; updateSkin does not touch
        // this color, so it stays as given.
        rightTextBackground = new GradientDrawable();
        rightTextBackground.setColor(color);
        rightTextBackground.setShape(GradientDrawable.RECTANGLE);
        rightTextBackground.setCornerRadius(DisplayUtils.dpToPx(12.0F));
        if (rightTextView != null) {
            rightTextView.setBackgroundDrawable(rightTextBackground);
        }
    }

    @Override
    public void updateSkin() {
        super.updateSkin();

        // Colors are read again before being reapplied; without this, the views would keep the
        // previous skin's colors.
        initColors();

        if (leftTextView != null) {
            leftTextView.setTextColor(primaryTextColor);
        }
        if (rightTextView != null) {
            rightTextView.setTextColor(secondaryTextColor);
        }
        if (rightIconView != null) {
            rightIconView.setColorFilter(iconTintColor);
        }
        if (backgroundView != null) {
            Drawable myKuQunBorder = new DrawableBuilder().setShape(1)
                    .setRadius(DisplayUtils.dpToPx(4.0F)).setSolidColor(redTextColor).build();
            backgroundView.setBackgroundDrawable(myKuQunBorder);
        }
        if (bottomLineView != null) {
            bottomLineView.setBackgroundColor(lineColor);
        }
    }
}
