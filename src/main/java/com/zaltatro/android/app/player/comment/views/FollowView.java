/*
 * Renders a rounded follow/followed button whose label, text color and outline come from either
 * fixed values or the current skin. The mode and follow setters (setIsEQMode, setTitleMode,
 * setFollowed) store a flag and call refreshAll. refreshAll first recomputes textColor, textAlpha,
 * borderColor and borderAlpha in updateColors, then applies them through refreshText and
 * updateBackground, so those four fields are shared state between the steps. EQ mode uses fixed
 * white and ignores skin updates, and title mode draws a filled background instead of an outline.
 * Pressing the view dims all of it.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 关注/已关注 按钮
 */

public class FollowView extends LinearLayout implements SkinAware {

    /**
     * Both stroke widths are computed once when the class loads, from the application context;
     * updateBackground uses the alternate one when SkinUtils.isSpecialSkin() returns true.
     */
    protected static final int borderWidth = DisplayUtils.dipToPx(KGApplication.getContext(), 0.5f);
    protected static final int borderWidthAlt = DisplayUtils.dipToPx(KGApplication.getContext(), 0.5f);

    private boolean eqMode = false;               // EQ 模式, 颜色固定, 无关皮肤

    private boolean titleMode = false;            // 标题模式, 无边框, 只有填充背景

    private boolean followed = false;

    protected TextView textView = null;
    protected ImageView imageView = null;			// 加号 图标

    /**
     * Colors and alpha fractions from 0 to 1, written by updateColors and read by applyTextStyle
     * and updateBackground; the colors must be computed before either of those runs.
     */
    protected int textColor = 0;
    protected float textAlpha = 1.0f;
    protected int borderColor = 0;
    protected float borderAlpha = 1.0f;

    private boolean highlightMode = false;        // 高亮模式

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // Attaches the layout's children directly to this view so the icon and text can be found
        // below; because this runs in the constructor, textView already exists when
        // onFinishInflate calls refreshAll.
        LayoutInflater.from(getContext()).inflate(R.layout.comment_follow_view, this, true);

        // Transparent until updateBackground installs the rounded drawable.
        setBackgroundColor(0);

        imageView = (ImageView) findViewById(R.id.follow_plus_icon);
        textView = (TextView) findViewById(R.id.follow_text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshAll();
    }

    public void setIsEQMode(boolean isEqMode) {
        this.eqMode = isEqMode;

        refreshAll();
    }

    /**
     * Returns this so calls can be chained; the label and colors are rebuilt immediately.
     */
    public FollowView setFollowed(boolean followed_) {
        this.followed = followed_;

        refreshAll();

        return this;
    }


    public boolean isFollowed() {
        return followed;
    }


    @Override
    public void updateSkin() {
        // 如果是 EQ 模式, 那么始终使用原始颜色, 跟随皮肤无关
        if (eqMode)
            return;

        // 重新刷新各个颜色
        refreshAll();
    }


    /**
     * 标题模式: 填充背景, 无边框
     */
    public void setTitleMode(boolean titleMode) {
        this.titleMode = titleMode;

        refreshAll();
    }


    /**
     * Picks one of three palettes in priority order: EQ mode before title mode before the default,
     * and within each the followed flag selects the first value. Example: default mode and
     * followed gives BASIC_WIDGET text at 0.6 and a PRIMARY_TEXT border at 0.4, which become alpha
     * 153 and 102 once scaled by 255.
     */
    protected void updateColors() {
        if (eqMode) { // EQ 模式
            textColor = followed ? 0xFFFFFFFF : 0xFFFFFFFF;
            textAlpha = followed ? 0.8f : 1f;
            borderColor = followed ? 0xFFFFFFFF : 0xFFFFFFFF;
            borderAlpha = followed ? 0.8f : 1f;
        }

        else if (titleMode) { // 标题模式
            textColor = followed ? SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT) : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            textAlpha = followed ? 1f : 1f;
            borderColor = followed ? 0xFFFFFFFF : 0xFFFFFFFF;
            borderAlpha = followed ? 1f : 1f;
        }

        else { // 默认情况
            textColor = followed ? SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET) : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            textAlpha = followed ? 0.6f : 1f;
            borderColor = followed ? SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT) : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            borderAlpha = followed ? 0.4f : 0.4f;
        }

        // 高亮模式
        if (highlightMode) {
            textColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
            textAlpha = followed ? 0.5f : 1f;
            borderColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            borderAlpha = followed ? 0.2f : 0.6f;
        }
    }


    /**
     * Order matters: text and background read the color fields, so updateColors must run first.
     */
    private void refreshAll() {
        updateColors();
        refreshText();
        updateBackground();
    }


    /**
     * 刷新背景
     */
    public void updateBackground() {
        // A new drawable is built on each call, so no fill or stroke from a previous mode carries
        // over.
        GradientDrawable bg = new GradientDrawable();

        // Title mode fills the shape with the border color, for example opaque white at alpha 1f
        // (255). Otherwise only a stroke is drawn and the inside stays transparent.
        if (titleMode) {
            // 标题模式, 去掉边框, 只要背景
            bg.setColor(CommentSkinColors.setColorAlpha(borderColor, (int) (borderAlpha * 255f)));
        }
        else {
            bg.setStroke(SkinUtils.isSpecialSkin() ? borderWidthAlt : borderWidth,
                    CommentSkinColors.setColorAlpha(borderColor, (int) (borderAlpha * 255f)));
        }

        bg.setCornerRadius(DisplayUtils.dpToPx(11f));

        setBackground(bg);
    }


    /**
     * 刷新文字
     */
    public void refreshText() {
        applyTextStyle();
    }

    /**
     * 修改关注文字的大小, 颜色和内容
     */
    private void applyTextStyle() {
        // 字体大小
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        // 字体颜色
        textView.setTextColor(CommentSkinColors.setColorAlpha(textColor, (int) (textAlpha * 255f)));

        // Without layout params the method returns here: size and color are already applied, but
        // the label text does not change.
        LayoutParams tvLayoutParams = (LayoutParams) textView.getLayoutParams();
        if (tvLayoutParams == null) {
            return;
        }


        if (followed) {
            textView.setText("已关注");
        }
        else {
            textView.setText("关注");
        }


        // Setting the same params object again requests a new layout, so the width can follow the
        // new label.
        textView.setLayoutParams(tvLayoutParams);
    }


    /**
     * Stores the value without redrawing. The next direct updateBackground call uses it, but any
     * refreshAll overwrites it through updateColors first.
     */
    public void setBaseBorderColor(int color) {
        this.borderColor = color;
    }


    public void setBaseBorderAlpha(float alpha) {
        this.borderAlpha = alpha;
    }



    public ImageView getImageViewPlus() {
        return imageView;
    }


    public TextView getTextViewText() {
        return textView;
    }


    /**
     * Runs on every drawable-state change, setting the whole view to 40% opacity while pressed and
     * back to full opacity otherwise.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        if (isPressed()) {
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }
    }

}
