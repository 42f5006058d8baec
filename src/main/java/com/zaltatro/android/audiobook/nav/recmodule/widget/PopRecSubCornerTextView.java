/*
 * A pill-shaped subscribe badge: a horizontal LinearLayout holding a 10 dp icon and a 12 dp label,
 * with two looks chosen by the subscribed flag. setSubscibed changes the flag and reruns the three
 * update methods. When subscribed, the icon is hidden and the label turns secondary. The rounded
 * background depends on the measured height, so it is built in onSizeChanged and rebuilt on each
 * state change, not in initViews.
 */
package com.zaltatro.android.audiobook.nav.recmodule.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 订阅角标控件。
 * 具备已订阅和未订阅两种状态。
 *
 */
public class PopRecSubCornerTextView extends LinearLayout {

    /**
     * Starts false, so initViews draws the unsubscribed look and setSubscibed(false) on a fresh
     * view changes nothing.
     */
    private boolean subscribed = false;
    private ImageView iconView;
    private TextView subscribeText;

    /**
     * Field initializers run after the LinearLayout constructor returns and before initViews, so
     * getResources() is usable here; both colors are read once per view.
     */
    private int lineColor = getResources().getColor(R.color.skin_bold_line);
    /**
     * The widget color passed through getAlphaColor with 0.06 fills the unsubscribed background;
     * lineColor fills the subscribed one.
     */
    private int backgroundColor = SkinColorUtils.getAlphaColor(getResources().getColor(R.color.skin_common_widget), 0.06f);

    public PopRecSubCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopRecSubCornerTextView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
        iconView = new ImageView(getContext());
        subscribeText = new TextView(getContext());
        // The icon is a fixed 10 dp square; the label wraps its content with a 4 dp gap on its
        // left.
        LayoutParams iconParam = new LayoutParams(DisplayUtil.dip2px(getContext(), 10), DisplayUtil.dip2px(getContext(), 10));
        addView(iconView, iconParam);

        LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.leftMargin = DisplayUtil.dip2px(getContext(), 4);
        addView(subscribeText, textParam);

        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        subscribeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // 绘制文本时不使用padding
        subscribeText.setIncludeFontPadding(false);
        // The icon is tinted once; the subscribe state only toggles its visibility.
        iconView.setImageDrawable(createTintedIcon(R.drawable.cjl, getResources().getColor(R.color.skin_common_widget)));
        updateIconVisibility();
        updateTextState();
    }


    /**
     * Runs once layout gives the view a height, which the corner radius needs; before measuring,
     * getMeasuredHeight() is 0 and the corners would be square.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    /**
     * Returns early when the state is unchanged, so repeated calls build no new background.
     */
    public void setSubscibed(boolean subscribed) {
        if (this.subscribed == subscribed) {
            return;
        }
        this.subscribed = subscribed;
        updateIconVisibility();
        updateTextState();
        updateBackground();
    }

    private void applyLineBackground() {
        // Using half the height as the radius makes a pill: a 24 px tall view gets 12 px corners.
        float radius = (float) getMeasuredHeight() / 2;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(lineColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        this.setBackgroundDrawable(drawable);
    }

    private void applyNormalBackground() {
        final float radius = (float) getMeasuredHeight() / 2;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        this.setBackgroundDrawable(drawable);
    }

    /**
     * mutate() gives this drawable its own state, so the color filter does not tint other users of
     * the same resource.
     */
    private Drawable createTintedIcon(int resId, int color) {
        Drawable temp = KGApplication.getContext().getResources().getDrawable(resId).mutate();
        temp.setColorFilter(SkinManager2.getInstance().getColorFilter(color));
        return temp;
    }


    private void updateIconVisibility() {
        if (subscribed) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
        }
    }


    private void updateTextState() {
        if (subscribed) {
            subscribeText.setText("已订阅");
            subscribeText.setTextColor(getResources().getColor(R.color.skin_secondary_text));
        } else {
            subscribeText.setText("订阅");
            subscribeText.setTextColor(getResources().getColor(R.color.skin_common_widget));
        }
    }

    private void updateBackground() {
        if (subscribed) {
            applyLineBackground();
        } else {
            applyNormalBackground();
        }
    }
}
