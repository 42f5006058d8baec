/*
 * A skin-aware entry row that inflates an icon, label, count text and a small red dot into itself
 * when constructed. The icon is drawn only after setIconRes gives a positive resource. It is
 * re-tinted for the current skin on every setter call and on updateSkin. Count setters format
 * numbers as a clamped count, a "today N updates" phrase, or a 万/亿 abbreviation.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ComNoScrollTextView;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 带图标、文字和数量的入口项
 */
public class MineProgramLocalEntry extends RelativeLayout implements SkinAware {

    /**
     * Forced to a 7dp square in inflateLayout; its visibility is switched by setRedHotVisible.
     */
    private View redHotView;//红点

    /**
     * 图标
     */
    private int iconRes = 0;
    /**
     * 图标的资源名，用于切换皮肤
     */
    private String iconResName = null;
    /**
     * 显示的文字
     */
    private TextView labelTv = null;

    private KGTransImageView iconIv = null;
    /**
     * 数量文字
     */
    private ComNoScrollTextView countTv = null;

    public MineProgramLocalEntry(Context context) {
        this(context, null);
    }

    public MineProgramLocalEntry(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineProgramLocalEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        inflateLayout(context);
    }

    private void refreshIcon() {
        // Guards against the default 0, which is why the refresh() call during inflation has no
        // visible effect.
        if (iconRes > 0) {
            boolean newSkin = SkinUtils.isNewSkin();
            if (iconResName == null) {
                iconIv.setImageResource(iconRes);
            } else {
                int i_id = iconRes;
                Drawable drawable = null;
                if (newSkin) {
                    // mutate() gives this drawable its own state, so the colour filter below does
                    // not tint other users of the same resource.
                    drawable = getResources().getDrawable(i_id).mutate();
                } else {
                    drawable = SkinManager2.getInstance().getSkinDrawable(iconResName, iconRes).mutate();
                }
                // The drawable itself is tinted with LOCAL_TEXT for the default skin or any skin
                // that is not a solid colour.
                if (SkinUtils.isDefaultSkin() || !SkinUtils.isSolidColorSkin()) {
                    drawable.setColorFilter(SkinManager2.getInstance().getColor(
                            SkinColorType.LOCAL_TEXT),
                            PorterDuff.Mode.SRC_IN);
                }
                iconIv.setImageDrawable(drawable);
            }
            // A view-level filter is then applied on top of the drawable. Custom, picture and new
            // skins use LOCAL_TEXT, the default skin uses COMMON_WIDGET, and any other skin clears
            // it.
            if (SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin()) {
                iconIv.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                        PorterDuff.Mode.SRC_IN));
            } else {
                if (newSkin) {
                    iconIv.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT),
                            PorterDuff.Mode.SRC_IN));
                } else if (SkinUtils.isDefaultSkin()) {
                    iconIv.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET),
                            PorterDuff.Mode.SRC_IN));
                } else {
                    iconIv.setColorFilter(null);
                }
            }
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.apx, this, true);
        iconIv = (KGTransImageView) findViewById(R.id.hx9);
        labelTv = (TextView) findViewById(R.id.hxa);
        countTv = (ComNoScrollTextView) findViewById(R.id.hxc);
        redHotView = findViewById(R.id.bh3);
        // The red dot is resized to 7dp square regardless of the size set in the layout file.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redHotView.getLayoutParams();
        params.width = params.height = DisplayUtils.dipToPx(7.0F);
        redHotView.setLayoutParams(params);
        countTv.setText("");
        refresh();
    }

    /**
     * 返回图标
     */
    public KGTransImageView getIconIv() {
        return iconIv;
    }

    /**
     * 设置显示文字
     */
    public void setLabel(int resId) {
        labelTv.setText(resId);
    }

    /**
     * 设置显示图标
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        refreshIcon();
    }

    /**
     * 设置显示图标
     */
    public void setIconResNameID(int iconResNameId) {
        // Each setter calls refreshIcon, so setIconRes and setIconResNameID can be called in
        // either order; the icon reflects both once both are set.
        this.iconResName = getContext().getString(iconResNameId);
        refreshIcon();
    }

    /**
     * 刷新
     */
    public void refresh() {
        refreshIcon();
    }

    public ComNoScrollTextView getCountTv() {
        return countTv;
    }

    /**
     * 设置数量
     *
     * @param num
     */
    public void setCountTxt(int num) {
        if (countTv != null) {
            // Clamps the display: 0 or below shows "0", 1 to 9999 show as-is, and 10000 or more
            // shows "9999+".
            if (num <= 0) {
                countTv.setText("0");
            } else if (num < 10000) {
                countTv.setText(String.valueOf(num));
            } else {
                countTv.setText("9999+");
            }
        }
    }


    /**
     * 设置今日更新数量文案
     *
     * @param num
     */
    public void setCountTxtString(int num) {
        if (countTv != null) {
            // Passes the count through formatCount. For example, 12345 shows "今日1.2万更新".
            countTv.setText("今日" + formatCount(num) + "更新");
        }
    }

    /**
     * 设置数量文字大小(dp)
     *
     * @param num
     */
    public void setTextSize(int num) {
        // The size is in dp, not sp, so it does not follow the system font scale.
        countTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, num);
    }

    /**
     * 将数量转换为万/亿格式
     *
     * @param count
     * @return
     */
    public static String formatCount(long count) {
        // Values below 10000, including negatives, print as plain integers. Values below
        // 100,000,000 are divided by 10000: 12345 becomes 1.2345, rounded to 1.2, giving "1.2万".
        // 10000 gives "1.0万" because a double always prints a decimal. 99,999,999 rounds to
        // "10000.0万".
        if (count < 0) {
            return String.valueOf(count);
        } else if (count < 10000 && count >= 0) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            return roundToOneDecimal(count / 10000D) + "万";
        } else {
            return roundToOneDecimal(count / 100000000D) + "亿";
        }
    }

    /**
     * 保留一位小数，四舍五入
     *
     * @param toRound
     * @return
     */
    public static double roundToOneDecimal(double toRound) {
        // Scales by 10, rounds half up, then scales back. For example, 1.25 becomes 12.5, then 13,
        // then 1.3.
        return (double) Math.round(toRound * 10) / 10;
    }

    /**
     * 设置数量文字
     *
     * @param countStr
     */
    public void setCountTxt(String countStr) {
        if (countTv != null) {
            countTv.setText(countStr);
        }
    }

    public void setCountTvVisible(boolean visible) {
        if (countTv != null) {
            countTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置数量的字体颜色
     *
     * @param type
     */
    public void setCountTxtColor(SkinColorType type) {
        if (countTv != null) {
            int color = SkinManager2.getInstance().getColor(type);
            countTv.setTextColor(color);
        }
    }

    public int getCountTxt() {
        try {
            if (countTv != null) {
                // Only plain integer text parses. Texts such as "9999+", "今日…更新" or "" throw, and
                // 0 is returned instead.
                return Integer.valueOf(countTv.getText().toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void updateSkin() {
        // Re-applies only the icon tint; the count colour set by setCountTxtColor is not refreshed
        // here.
        refresh();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }


    public void setRedHotVisible(boolean visible) {
        if (redHotView != null) {
            // GONE removes the dot from layout, whereas setCountTvVisible(false) uses INVISIBLE
            // and keeps the count's space.
            redHotView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
