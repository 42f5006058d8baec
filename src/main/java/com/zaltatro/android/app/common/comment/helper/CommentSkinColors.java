/*
 * Reads colours from SkinManager2 at call time and changes their alpha, either by replacing the
 * alpha byte or by scaling it. It also builds rounded GradientDrawables from them. Every method is
 * static and stateless, so results follow whichever skin is active when called.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 评论模块共享颜色工具类：
 * 1. 提供统一的皮肤颜色获取（带 Alpha 合成）
 * 2. 提供 Drawable 工厂方法
 */
public class CommentSkinColors {

    // ========== 皮肤颜色 ==========

    public static int getCommentNameColor(String colorName, int defaultColorResId) {
        // Only the comment-name key gets the custom-colour lookup, where a result of 0 is replaced
        // by the headline text colour. Any other key goes straight to the named skin colour.
        if (colorName != null && colorName.equals("skin_comment_name")) {
            int color = SkinManager2.getInstance().getCustomColor(colorName, defaultColorResId);
            if (color == 0) {
                color = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
            }
            return color;
        }
        return SkinManager2.getInstance().getColor(colorName, defaultColorResId);
    }

    @Deprecated
    /** The colour (already read from the skin) with the given alpha. */
    public static int getSkinColorWithAlpha(int color, int alpha) {
        return setColorAlpha(color, alpha);
    }

    public static int getSkinColorWithAlpha(SkinColorType type, int alpha) {
        int color = SkinManager2.getInstance().getColor(type);
        return setColorAlpha(color, alpha);
    }

    @Deprecated
    public static int getCommentNameColorWithAlpha(String colorName, int defaultColorResId, int alpha) {
        int color = getCommentNameColor(colorName, defaultColorResId);
        return setColorAlpha(color, alpha);
    }

    public static int applyAlpha(int color, double alphaRatio) {
        // Scales the existing alpha and truncates. For example, alpha 255 with ratio 0.65 gives
        // 165, cut down from 165.75; RGB stays unchanged.
        return Color.argb((int) (Color.alpha(color) * alphaRatio),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getSkinColorAlphaScaled(SkinColorType type, double alphaRatio) {
        int color = SkinManager2.getInstance().getColor(type);
        // Same scaling as applyAlpha, applied to the current skin colour.
        return Color.argb((int) (Color.alpha(color) * alphaRatio),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    // ========== 便捷方法 ==========

    public static int getPrimaryTextAlpha(double alphaRatio) {
        return getSkinColorAlphaScaled(SkinColorType.PRIMARY_TEXT, alphaRatio);
    }

    // ========== Drawable 工厂方法 ==========

    /**
     * 圆角描边 Drawable
     */
    public static GradientDrawable createRoundedStrokeDrawable(Context ctx, int fillColor, int strokeColor, int radiusDp) {
        // The stroke is fixed at 0.5dp, converted to pixels. radiusDp is in dp, while the width
        // variant takes its stroke in pixels.
        return createRoundedStrokeDrawableWidth(ctx, fillColor, strokeColor, radiusDp, DisplayUtils.dip2px(ctx, 0.5f));
    }

    /**
     * 圆角描边 Drawable（自定义描边宽度）
     */
    public static GradientDrawable createRoundedStrokeDrawableWidth(Context ctx, int fillColor, int strokeColor, int radiusDp, int strokeWidthPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is converted from dp here; the stroke width is used as given, in pixels.
        drawable.setCornerRadius(DisplayUtils.dip2px(ctx, (float) radiusDp));
        drawable.setStroke(strokeWidthPx, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    @Deprecated
    public static int getMsgLabelShadowColor() {
        return getSkinColorAlphaScaled(SkinColorType.MSG_LABEL_SHADOW, 0.5);
    }

    @Deprecated public static int getPrimaryTextAlpha70() { return getPrimaryTextAlpha(0.7); }
    @Deprecated public static int getPrimaryTextAlpha50() { return getPrimaryTextAlpha(0.5); }
    @Deprecated public static int getPrimaryTextAlpha65() { return getPrimaryTextAlpha(0.65); }
    @Deprecated public static int getLineColorAlpha50() { return getSkinColorAlphaScaled(SkinColorType.LINE, 0.5); }

    // ========== 输入框与描边 Drawable ==========

    @Deprecated
    public static GradientDrawable createInputBoxDrawableDeprecated(Context ctx) {
        int fillColor = SkinManager2.getInstance().getColor(SkinColorType.INPUT_BOX);
        // The stroke is Color.TRANSPARENT, so only the fill shows, with 20dp corners.
        return createRoundedStrokeDrawableWidth(ctx, fillColor, Color.TRANSPARENT, 20, DisplayUtils.dp2px(1.0f));
    }

    public static GradientDrawable createInputBoxDrawable(Context ctx) {
        int fillColor = SkinManager2.getInstance().getColor(SkinColorType.INPUT_BOX);
        int strokeColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        // The skin line colour becomes a 0.5dp border, with 3dp corners.
        return createRoundedStrokeDrawable(ctx, fillColor, strokeColor, 3);
    }

    public static GradientDrawable createTransparentStrokeDrawable(Context ctx) {
        // White with its alpha byte replaced by 25, giving 0x19FFFFFF, about 10% opacity.
        int strokeColor = setColorAlpha(0xFFFFFFFF, 25);
        return createRoundedStrokeDrawable(ctx, Color.TRANSPARENT, strokeColor, 20);
    }

    public static GradientDrawable createTransparentStrokeDrawableSmall(Context ctx) {
        int strokeColor = setColorAlpha(0xFFFFFFFF, 25);
        return createRoundedStrokeDrawable(ctx, Color.TRANSPARENT, strokeColor, 4);
    }

    @Deprecated
    public static int setColorAlpha(int color, int alpha) {
        // Replaces the alpha byte rather than scaling it, and only the low 8 bits of alpha survive
        // the shift. For example, (0xFF123456, 153) gives 0x99123456, and alpha 256 gives
        // 0x00123456.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
