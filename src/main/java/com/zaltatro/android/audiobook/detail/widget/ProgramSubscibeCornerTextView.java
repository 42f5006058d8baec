/*
 * A subscribe pill laid out directly in this horizontal LinearLayout: a 10dp icon followed by a
 * label. setSubscibed switches the icon's visibility, the label's text and color, and a rounded
 * background with a 1dp stroke. The background radius is half the measured height, so
 * onSizeChanged also rebuilds it once the real height is known. Nothing here animates.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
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
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class ProgramSubscibeCornerTextView extends LinearLayout {
    /**
     * init replaces this with 1dp converted to pixels.
     */
    private int strokeWidth = 1;
    private boolean subscribed = false;
    /**
     * 0 is a fully transparent ARGB color, so in the subscribed state only the stroke outlines the
     * pill.
     */
    private int subscribedFillColor = 0;
    private int subscribedStrokeColor = Color.parseColor("#66FFFFFF");
    /**
     * Used for both the fill and the stroke when unsubscribed, so no separate border shows.
     */
    private int unsubscribedColor = Color.parseColor("#ffffff");
    private ImageView icon;
    private TextView text;

    public ProgramSubscibeCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public ProgramSubscibeCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        icon = new ImageView(getContext());
        text = new TextView(getContext());
        LayoutParams iconParams = new LayoutParams(DisplayUtil.dip2px(getContext(), 10), DisplayUtil.dip2px(getContext(), 10));
        addView(icon, iconParams);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dip2px(getContext(), 4);
        addView(text, params);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setIncludeFontPadding(false);
        icon.setImageDrawable(getTintedDrawable(R.drawable.cjl, getResources().getColor(R.color.skin_basic_widget)));
        // The stroke width is set before any background is built; the first background comes from
        // onSizeChanged.
        strokeWidth = DisplayUtils.dip2px(context, 1f);
        // Both updates read subscribed, which is still false, so the view starts in the
        // unsubscribed look.
        updateIconVisibility();
        updateText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    /**
     * Does nothing if the state is unchanged. If called before the first measure,
     * getMeasuredHeight is 0 and the corners stay square until onSizeChanged rebuilds the
     * background.
     */
    public void setSubscibed(boolean subscribed) {
        if (this.subscribed == subscribed) {
            return;
        }
        this.subscribed = subscribed;
        updateIconVisibility();
        updateText();
        updateBackground();
    }

    private void applySubscribedBackground() {
        // Half the height makes the ends fully round; for example, a view 24px high gets a 12px
        // radius.
        float radius = (float) getMeasuredHeight() / 2;
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(subscribedFillColor);
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(radius);
        normal.setStroke(strokeWidth, subscribedStrokeColor);
        setBackgroundDrawable(normal);
    }

    private void applyUnsubscribedBackground() {
        GradientDrawable gd = new GradientDrawable();
        float radius = (float) getMeasuredHeight() / 2;
        gd.setColor(unsubscribedColor);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, unsubscribedColor);
        setBackgroundDrawable(gd);
    }

    private Drawable getTintedDrawable(int resId, int color) {
        // mutate() keeps the tint from reaching other drawables loaded from the same resource.
        Drawable tinted = KGApplication.getContext().getResources().getDrawable(resId).mutate();
        tinted.setColorFilter(SkinManager2.getInstance().getColorFilter(color));
        return tinted;
    }

    /**
     * The icon is shown only while unsubscribed.
     */
    private void updateIconVisibility() {
        if (subscribed) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
        }
    }

    private void updateText() {
        if (subscribed) {
            text.setText("已订阅");
            text.setTextColor(Color.WHITE);
        } else {
            text.setText("订阅");
            text.setTextColor(getResources().getColor(R.color.skin_primary_text));

        }
    }

    private void updateBackground() {
        if (subscribed) {
            applySubscribedBackground();
        } else {
            applyUnsubscribedBackground();
        }
    }

}
