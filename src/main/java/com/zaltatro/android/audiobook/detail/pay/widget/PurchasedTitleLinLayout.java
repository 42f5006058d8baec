/*
 * Shows a purchased-item title row, either as the title alone or as prefix, title and suffix
 * separated by fixed spacers, and caps the title's maximum width so the other parts still fit.
 * Both show methods first measure a per-character width once, then store the width taken by the
 * non-title parts in contentWidth and call updateMaxWidth with the current width. onLayout applies
 * the cap again when the bounds change, which covers calls made before the first layout while
 * getWidth() is still 0. The uiStyle field picks the title color in updateSkin, and setUIStyle
 * recolors only when the style actually changes.
 */
package com.zaltatro.android.audiobook.detail.pay.widget;

import android.content.Context;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 已购买标题
 */
public class PurchasedTitleLinLayout extends LinearLayout implements SkinAware {


    private TextView prefixText;
    private TextView titleText;
    private TextView suffixText;

    private Space leftSpace;
    private Space rightSpace;

    /**
     * Title color style: 0 uses COMMON_WIDGET, 1 uses PRIMARY_TEXT, and 2 uses the R.color.af
     * resource. Any other value leaves the title color unchanged.
     */
    private int uiStyle = 0;

    /**
     * Pixels taken by prefix, suffix and spacers, subtracted from the row width when capping the
     * title. It is 0 when only the title is shown.
     */
    private int contentWidth = 0;
    /**
     * An extra 10dp kept free beyond the content width and the padding.
     */
    private int reservedWidth = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10);
    /**
     * Estimated width of one character plus 1px, measured lazily. A value of 0 means it has not
     * been measured yet.
     */
    private int charWidth = 0;

    public PurchasedTitleLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PurchasedTitleLinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.a6m, this);
        this.titleText = findViewById(com.tencent.talvarix.R.id.title);
        this.prefixText = findViewById(R.id.gqt);
        this.suffixText = findViewById(R.id.gqw);
        leftSpace = findViewById(R.id.gqu);
        rightSpace = findViewById(R.id.gqv);
    }

    /**
     * 只显示标题
     *
     * @param title 标题
     */
    public void showTitle(String title, int uiStyle) {
        // This must come before setText, because measureCharWidth temporarily replaces the title
        // text with a sample character.
        measureCharWidth();
        PlayerUtils.hideViews(prefixText, suffixText, leftSpace, rightSpace);
        this.titleText.setText(title);
        // With prefix and suffix hidden, the title may use the whole width minus padding and the
        // reserved 10dp.
        this.contentWidth = 0;
        updateMaxWidth(getWidth(), contentWidth);
        // Any style value is accepted here, whereas showThreeParts always forces style 0.
        setUIStyle(uiStyle);
    }

    /**
     * 显示三段式文案
     *
     * @param prefix 前缀
     * @param title  标题
     * @param suffix 后缀
     */
    public void showThreeParts(String prefix, String title, String suffix) {
        measureCharWidth();
        PlayerUtils.showViews(new View[]{prefixText, suffixText, leftSpace, rightSpace});
        this.titleText.setText(title);
        prefixText.setText(prefix);
        suffixText.setText(suffix);
        // Each spacer is fixed at 6dp.
        int spaceWidth = DisplayUtil.dip2px(KGCommonApplication.getContext(), 6);
        LinearLayout.LayoutParams params = (LayoutParams) leftSpace.getLayoutParams();
        params.width = spaceWidth;
        leftSpace.setLayoutParams(params);

        params = (LayoutParams) rightSpace.getLayoutParams();
        params.width = spaceWidth;
        rightSpace.setLayoutParams(params);

        // Estimates the prefix and suffix width from character counts. For example, a 2-char
        // prefix and a 3-char suffix with charWidth 16 and 18px spacers give 5*16 + 36 = 116px.
        // prefix and suffix must be non-null, or length() throws.
        contentWidth = (prefix.length() + suffix.length()) * charWidth + spaceWidth * 2;
        updateMaxWidth(getWidth(), contentWidth);
        setUIStyle(0);
    }

    private void setUIStyle(int uiStyle) {
        // Because the field starts at 0, a first call with style 0 skips updateSkin.
        if (uiStyle != this.uiStyle) {
            this.uiStyle = uiStyle;
            updateSkin();
        }//相同的UI风格 不需要更新

    }

    @Override
    public void updateSkin() {
        prefixText.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        suffixText.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        switch (this.uiStyle) {
            case 0:
                titleText.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                break;
            case 1:
                titleText.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                break;

            case 2:
                titleText.setTextColor(getResources().getColor(R.color.af));
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds change and uses the new width, so a cap skipped earlier for
        // lack of width is applied once the view is sized.
        if (changed) {
            updateMaxWidth(right - left, contentWidth);
        }
    }

    /**
     * 限制标题的最大长度
     *
     * @param width
     * @param contentWidth
     */
    private void updateMaxWidth(int width, int contentWidth) {
        // A width of 0 or less means the view is not laid out yet, so the cap is left for
        // onLayout.
        if (width <= 0) {
            return;
        }
        int paddings = getPaddingLeft() + getPaddingRight();
        // Example: width 600, contentWidth 116, padding 20 and reserved 30 give a title max width
        // of 434px.
        titleText.setMaxWidth(width - contentWidth - paddings - reservedWidth);

    }

    /**
     * 计算标题字符宽度
     */
    private void measureCharWidth() {
        if (charWidth <= 0) {
            // The sample character is measured with an AT_MOST 1000px spec in both directions. The
            // caller's next setText restores the real title.
            titleText.setText("从");
            titleText.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec
                    .makeMeasureSpec(1000, MeasureSpec.AT_MOST));
            charWidth = titleText.getMeasuredWidth();
            // Falls back to 15dp when measurement yields no width.
            if (charWidth <= 0) {
                charWidth = DisplayUtil.dip2px(KGCommonApplication.getContext(), 15);
            }
            charWidth = charWidth + 1;//加上间隙
        }
    }

}
