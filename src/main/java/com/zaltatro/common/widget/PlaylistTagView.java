/*
 * Small badge TextView that switches between fixed tag looks. Each apply method sets the fill
 * color, corner radius, padding, text and text size, usually resizes the layout params, and ends
 * in refreshBackground, which pushes the params back and repaints one shared GradientDrawable.
 * Large styles are 15dp high with 4dp margins, small ones 12dp with 2dp margins, compact ones a
 * 15dp pill, and the stroked style a transparent box with a colored outline. Styles that change
 * layout need the view to already hold layout params.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

/**
 *
 * 多期标签  优质标签 自定义  TextView
 *
 */
public class PlaylistTagView extends TextView {
    /**
     * The first entry feeds showCollectTag.
     */
    String[] labelTexts = new String[]{"人气收藏","华语新歌榜8名","星河飙升榜15名"};
    private GradientDrawable background;
    private int fillColor;
    private int blueColor;
    private int goldColor;
    private int blackColor;
    /**
     * Holds the last params obtained from getLayoutParams; refreshBackground reapplies them when
     * non-null, so size and margin edits take effect.
     */
    private ViewGroup.LayoutParams layoutParams;

    private int cornerRadius;

    public PlaylistTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public PlaylistTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * One GradientDrawable is reused by every style. Each refresh clears the stroke, and
     * applyStrokedStyle sets it again after refreshing.
     */
    private void initDefaults() {
        // 初始化背景形状
        background = new GradientDrawable();

        // 初始化颜色
        blueColor = Color.parseColor("#0090ff");
        goldColor = Color.parseColor("#eec36d");
        blackColor = Color.parseColor("#000000");

        this.setGravity(Gravity.CENTER);
    }

    // 公开方法
    public void applyLargeBlueStyle() {
        fillColor = blueColor;
        cornerRadius = DisplayUtils.dp(7);
        updateLayoutParams(true);
        setPadding(DisplayUtils.dp(7), 0, DisplayUtils.dp(7), 0);
        setText("多期");
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(0xffffffff);
        refreshBackground();
    }

    public void applySmallBlueStyle() {
        fillColor = blueColor;
        cornerRadius = DisplayUtils.dp(6);
        updateLayoutParams(false);
        setPadding(DisplayUtils.dp(5), 0, DisplayUtils.dp(5), 0);
        setText("多期");
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        setTextColor(0xffffffff);
        refreshBackground();

    }

    public void applySmallGoldStyle() {
        fillColor = goldColor;
        cornerRadius = DisplayUtils.dp(6);
        updateLayoutParams(false);
        setPadding(DisplayUtils.dp(5), 0, DisplayUtils.dp(5), 0);
        setText("优质");
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        setTextColor(0xffffffff);
        refreshBackground();

    }
    public void applyAlbumStyle() {
        fillColor = blackColor;
        cornerRadius = DisplayUtils.dp(6);
        updateLayoutParams(false);
        setPadding(DisplayUtils.dp(5), 0, DisplayUtils.dp(5), 0);
        setText("专辑");
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        setTextColor(0xffffffff);
        refreshBackground();

    }


    public void applyLargeGoldStyle() {
        fillColor = goldColor;
        cornerRadius = DisplayUtils.dp(7);
        updateLayoutParams(true);
        setPadding(DisplayUtils.dp(7), 0, DisplayUtils.dp(7), 0);
        setText("优质");
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(0xffffffff);

        refreshBackground();
    }

    /**
     * An alpha of 0x7f over black gives roughly half-transparent black (127/255); the text comes
     * from the caller.
     */
    public void applyCustomStyle(String text) {
        fillColor = Color.parseColor("#7f000000");
        cornerRadius = DisplayUtils.dp(7);
        updateLayoutParams(true);
        setPadding(DisplayUtils.dp(7), 0, DisplayUtils.dp(7), 0);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(0xffffffff);

        refreshBackground();
    }
    /** The popular-collection label, the first of labelTexts, in the custom style. */
    public void showCollectTag() {
        applyCustomStyle(labelTexts[0]);
    }

    public void setStrokedText(String text) {
        // One dp is converted with DisplayUtil before being used as the outline width.
        int strikeWidth = DisplayUtil.dpToPx(getContext(),1f);
        applyStrokedStyle(text,strikeWidth);
    }

    public void applyStrokedStyle(String text,int strikeWidth) {
        fillColor = Color.TRANSPARENT; // 透明
        // Unlike the other styles, this one leaves the layout params alone and fixes the height
        // through setHeight at 12dp, so width and margins keep whatever an earlier style set.
        cornerRadius = DisplayUtils.dp(2f);

        this.setHeight(DisplayUtil.dpToPx(getContext(),12f));
        this.setPadding(DisplayUtils.dp(3f), 0, DisplayUtils.dp(3f), 0);
        int color = Color.parseColor("#fd7673");
        setTextColor(color);

        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        refreshBackground();
        background.setStroke(strikeWidth,color);
    }


    private void updateLayoutParams(boolean isLarge) {
        // 更新布局参数
        ViewGroup.LayoutParams params = getLayoutParams();
        layoutParams = params;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Margins are set only for FrameLayout and RelativeLayout params; other param types keep
        // their margins and get only the width and height.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)layoutParams).leftMargin = DisplayUtils.dp(isLarge ? 4:2);
            ((FrameLayout.LayoutParams)layoutParams).topMargin = DisplayUtils.dp(isLarge ? 4:2);
        }
        else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).leftMargin = DisplayUtils.dp(isLarge ? 4:2);
            ((RelativeLayout.LayoutParams)layoutParams).topMargin = DisplayUtils.dp(isLarge ? 4:2);
        }

        // The height is 15dp for large tags and 12dp for small ones, applied later by
        // refreshBackground.
        int height = isLarge ? 15 : 12;
        layoutParams.height = DisplayUtils.dp(height);
    }

    public void applyShortBlueStyle() {
        // Short styles choose only the fill and text; applyCompactStyle supplies everything else,
        // so calling it alone keeps the previous fill and text.
        fillColor = blueColor;
        setText("多期");
        applyCompactStyle();
    }

    public void applyShortGoldStyle() {
        fillColor = goldColor;
        setText("优质");
        applyCompactStyle();
    }

    public void applyShortAlbumStyle() {
        fillColor = blackColor;
        setText("专辑");
        applyCompactStyle();
    }

    public void applyCompactStyle() {
        ViewGroup.LayoutParams params =   getLayoutParams();
        layoutParams = params;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Only RelativeLayout params get the 4dp margins here; FrameLayout params keep theirs.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).leftMargin = DisplayUtils.dp(4);
            ((RelativeLayout.LayoutParams)layoutParams).topMargin = DisplayUtils.dp(4);
        }

        // 应用统一的紧凑样式
        layoutParams.height = DisplayUtils.dp(15);
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setPadding(DisplayUtils.dp(7), 0, DisplayUtils.dp(7), 0);
        // A 20dp radius on a 15dp-high box exceeds half the height, so the ends are fully rounded.
        cornerRadius = DisplayUtils.dp(20);
        refreshBackground();
    }
    private void refreshBackground() {
        // 设置背景颜色
        background.setStroke(0, Color.TRANSPARENT);
        background.setColor(fillColor);
        background.setCornerRadius(cornerRadius);
        // Setting the params again requests a new layout, which is how edits made on the shared
        // params object get applied.
        if(layoutParams != null)
            setLayoutParams(layoutParams);
        // setBackground exists from API 16 on; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }
}
