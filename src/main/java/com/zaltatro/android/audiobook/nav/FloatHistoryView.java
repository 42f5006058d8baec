/*
 * Builds a horizontal skin-aware tab in code: a 16dp icon followed by a fixed 14dp title, on a
 * background whose left corners are rounded and right corners square. Both constructors run setup,
 * which creates the background first and then adds the two children. On a skin change only the
 * background is tinted with the skin's widget color. The icon and title keep the colors set when
 * they were built.
 */
package com.zaltatro.android.audiobook.nav;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class FloatHistoryView extends LinearLayout implements SkinAware {

    private ImageView iconView;
    private TextView titleView;
    private Drawable background;

    public FloatHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public FloatHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(HORIZONTAL);
        background = createBackground();
        // The drawable is kept in a field so applySkinTint can later tint the same instance that
        // is shown.
        setBackground(background);

        buildChildViews();
    }

    private void buildChildViews() {
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setImageResource(R.drawable.kg_longaudio_listen_recent_play);
        LayoutParams lp = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(getContext(), 16f), DisplayUtils.dpToPx(getContext(), 16f));
        // Only a left margin, so the icon sits 8dp in from the rounded edge and is vertically
        // centered.
        lp.setMargins(DisplayUtils.dpToPx(getContext(), 8f), 0, 0, 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(iconView, lp);

        // title
        titleView = new TextView(getContext());
        titleView.setText("收听历史");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The 9dp left padding separates the text from the icon, and the 8dp right padding closes
        // the tab.
        titleView.setPadding(DisplayUtils.dpToPx(getContext(), 9f), 0,
                DisplayUtils.dpToPx(getContext(), 8f), 0);
        titleView.setTextColor(getResources().getColor(com.zaltatro.android.remix.R.color.a63));
        // Without font padding, the text box is just the glyph height, so vertical centering lines
        // up with the icon.
        titleView.setIncludeFontPadding(false);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(titleView, lp);
    }

    @Override
    public void updateSkin() {
        applySkinTint();
    }

    private GradientDrawable createBackground() {
        // Radius is half of 25dp. For example, 25dp is 50px at density 2, giving a 25px radius, so
        // a view 25dp tall gets a semicircular left end.
        float cornorSize = DisplayUtils.dpToPx(getContext(), 25f) / 2f;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // Radii are given as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the left corners are rounded.
        bg.setCornerRadii(new float[]{
                cornorSize, cornorSize, 0, 0,
                0, 0, cornorSize, cornorSize});
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        bg.setColor(color);
        return bg;
    }

    private void applySkinTint() {
        if (background == null) {
            return;
        }
        // mutate gives this drawable its own state, so the color filter does not change other
        // drawables sharing it.
        background = background.mutate();
        ColorFilter filter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        background.setColorFilter(filter);
    }
}
