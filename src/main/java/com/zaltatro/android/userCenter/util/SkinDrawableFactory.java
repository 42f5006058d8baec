/*
 * Builds rounded, skin-aware backgrounds and holds assorted user center helpers. The drawable
 * builders share a corner radius read once from app resources when the class loads, draw either a
 * transparent-filled outline or a solid fill, and pair a normal drawable with a pressed copy whose
 * colour goes through applyAlpha with 0.6 via DrawableUtils.createPressedDrawable. Colours are
 * passed in or come from the SkinManager2 singleton by SkinColorType. The remaining helpers stand
 * alone: URL checks, image tinting, count formatting with 万 and 亿, binding two playlist-source
 * filter views, and loading a cover through Glide that a private transformation shrinks and blurs.
 */
package com.zaltatro.android.userCenter.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.NewSelectPlaylistSourceView;
import com.zaltatro.common.widget.SelectPlaylistSourceView;

import java.util.Locale;

/**
 * 支持换肤的 Drawable 工厂及用户中心相关的小工具
 * <p>
 * 作用：
 * 1. 创建与皮肤适配的描边 Drawable（普通态 / 按下态、禁用态）。
 * 2. 创建与皮肤适配的实心填充 Drawable（普通态 / 按下态）。
 */
public class SkinDrawableFactory {

    // 圆角半径
    private static int cornerRadius = KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.o0);

    public static Drawable getCommonStrokeDrawable(Context context) {
        // The colour is resolved when this is called, so the drawable keeps the skin colour of
        // that moment; later skin changes do not reach it.
        SkinManager2 manager = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance();
        return createStrokeDrawable(context,
                manager.getColor(SkinColorType.COMMON_WIDGET));
    }

    /**
     * 创建描边的圆角 Drawable
     *
     * @param context        上下文
     * @param strokedTCorlor 描边颜色
     * @return Drawable：普通态描边 + 按下态描边
     */
    public static Drawable createStrokeDrawable(Context context, int strokedTCorlor) {
        // A null context yields null instead of a drawable, so callers must handle a null result.
        if (context == null) {
            return null;
        }

        // 普通态描边
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(Color.TRANSPARENT);
        // 1dp converted to pixels for this context; the transparent fill leaves only the outline
        // visible.
        normalDrawable.setStroke(DisplayUtils.dip2px(context, 1.0f), strokedTCorlor);

        // 按下态描边（降低不透明度）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(Color.TRANSPARENT);
        pressedDrawable.setStroke(DisplayUtils.dip2px(context, 1.0f),
                com.zaltatro.common.skinpro.utils.SkinColorUtils.applyAlpha(strokedTCorlor, 0.6f));

        // The pressed copy keeps the same shape and differs only in its stroke colour.
        return DrawableUtils.createPressedDrawable(normalDrawable, pressedDrawable);
    }

    /**
     * 创建带状态的描边圆角 Drawable
     * <p>
     * 状态策略：
     * 1. 如果未选中 (selected=false)：使用 SkinColorType.BASIC_WIDGET_DISABLE 对应的颜色作为描边颜色，且只返回普通态
     * 2. 如果选中 (selected=true)：使用该 SkinColorType 对应的颜色，并带按下态
     *
     * @param context       上下文
     * @param type          描边颜色来源（仅在 selected=true 时用于普通态）
     * @param selected      选中状态
     * @return Drawable（选中时为普通 / 按下态组合，未选中时为普通态描边）
     */
    public static Drawable createStateStrokeDrawable(Context context,
                                                     SkinColorType type,
                                                     boolean selected) {
        if (context == null) return null;

        SkinManager2 manager = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance();

        // Fetched even when unselected because the pressed copy is always built from it, though
        // that copy is only returned when selected.
        final int stroke = manager.getColor(type);

        // 普通态描边
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setStroke(DisplayUtils.dip2px(context, 1.0f),
                selected ? stroke : manager.getColor(SkinColorType.BASIC_WIDGET_DISABLE));

        // 按下态描边
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(Color.TRANSPARENT);
        pressedDrawable.setStroke(DisplayUtils.dip2px(context, 1.0f),
                com.zaltatro.common.skinpro.utils.SkinColorUtils.applyAlpha(stroke, 0.6f));

        // Unselected returns the plain outline alone, so it gives no pressed feedback.
        return selected ? DrawableUtils.createPressedDrawable(normalDrawable, pressedDrawable) : normalDrawable;
    }

    /**
     * 创建指定描边宽度、带状态的描边圆角 Drawable
     *
     * @param context       上下文
     * @param type          描边颜色来源（仅在 selected=true 时用于普通态）
     * @param width         描边宽度（px）
     * @param selected      选中状态（未选中时使用 BASIC_WIDGET_DISABLE 对应的颜色）
     * @return Drawable（选中时为普通 / 按下态组合，未选中时为普通态描边）
     */
    public static Drawable createStrokeDrawableWithWidth(Context context,
                                                         SkinColorType type,
                                                         int width,
                                                         boolean selected) {
        if (context == null) return null;

        SkinManager2 manager = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance();
        final int stroke = manager.getColor(type);

        // 普通态描边
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(Color.TRANSPARENT);
        // Unlike the two methods above, width is used directly as pixels with no dp conversion.
        normalDrawable.setStroke(width, selected ? stroke : manager.getColor(SkinColorType.BASIC_WIDGET_DISABLE));

        // 按下态描边
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(Color.TRANSPARENT);
        pressedDrawable.setStroke(width, com.zaltatro.common.skinpro.utils.SkinColorUtils.applyAlpha(stroke, 0.6f));

        return selected ? DrawableUtils.createPressedDrawable(normalDrawable, pressedDrawable) : normalDrawable;
    }

    /**
     * 创建以皮肤色为填充色的圆角 Drawable
     *
     * @param context 上下文
     * @return Drawable：普通态实心填充 + 按下态透明度下降的实心填充
     */
    public static Drawable createSkinFillDrawable(Context context, SkinColorType type) {
        // The colour is resolved before createFillDrawable checks the context, so a null context
        // still ends in a null result.
        return createFillDrawable(context, com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(type));
    }

    /**
     * 创建实心填充的圆角 Drawable
     *
     * @param context      上下文
     * @param fillDrawableColor 填充色
     * @return Drawable：普通态实心填充 + 按下态透明度下降的实心填充
     */
    public static Drawable createFillDrawable(Context context, int fillDrawableColor) {
        if (context == null) {
            return null;
        }

        // 普通态实心背景
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(fillDrawableColor);

        // 按下态背景（降低不透明度表现按下效果）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(com.zaltatro.common.skinpro.utils.SkinColorUtils.applyAlpha(fillDrawableColor, 0.6f));

        return DrawableUtils.createPressedDrawable(normalDrawable, pressedDrawable);
    }

    // ================= GIF / 默认封面 判定 =================
    public static boolean isGifUrl(String url) {
        // The extension is compared ignoring case, so "a.GIF" counts; the extension itself comes
        // from FileUtils2.
        return "gif".equalsIgnoreCase(FileUtils2.getExtension(url));
    }

    public static boolean isDefaultCoverUrl(String url) {
        // Matches three fixed default cover addresses ignoring case; a null url matches none and
        // returns false.
        return (("http://img.example/icon/165/20160113/20160113180717663307.jpg").equalsIgnoreCase(url)
                || ("http://img.example/icon/165/20100101/20100101192931478054.jpg".equalsIgnoreCase(url))
                || ("http://img.example/icon/165/20160705/20160705095852117700.jpg".equalsIgnoreCase(url)));
    }

    // ================= 轻量工具方法 =================

    public static void tintImageView(android.widget.ImageView view, int color) {
        if (view == null || view.getDrawable() == null) return;
        // mutate gives this drawable its own state, so the colour filter does not tint other views
        // sharing the same resource drawable.
        Drawable drawable = view.getDrawable().mutate();
        drawable.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getColorFilter(color));
        view.setImageDrawable(drawable);
    }

    /**
     * 播放量数字格式化
     * <p>
     * 不满一万返回原始数字；否则保留1位小数，并带"万"或"亿"单位（如 1.0万、1.1亿）。
     *
     * @param playCount 原始播放量，负数按 0 处理
     * @return 格式化后的字符串
     */
    public static String formatPlayCount(long playCount) {
        if (playCount < 0) {
            playCount = 0;
        }

        String suffix;
        float numFloat;
        String result;

        if (playCount < 10000) {
            // 不满 1 万，直接显示原始数字
            return String.valueOf(playCount);
        }

        // Unlike CountTextFormatter the ".0" is kept: 10000 gives "1.0万", and 123456789 falls in
        // the else branch as "1.2亿".
        if (playCount < 99999500) {
            // 1 万 <= n < 9999.95 万，保留1位小数，以"万"为单位（更大的数会进位为 10000.0万）
            suffix = "万";
            numFloat = playCount / 10000f;
        } else {
            // >= 1 亿，保留1位小数，以"亿"为单位
            suffix = "亿";
            numFloat = playCount / 100000000f;
        }

        // 保留1位小数
        result = String.format(java.util.Locale.CHINA, "%.1f%s", numFloat, suffix);

        return result;
    }

    /**
     * 根据数据类型和可见性，绑定 NewSelectPlaylistSourceView 的显示状态。
     *
     * @param view    需要绑定的视图
     * @param type    1 表示歌单，2 表示专辑，其他为未选中的筛选状态
     * @param visible 是否可见
     */
    public static void bindSourceView(NewSelectPlaylistSourceView view, int type, boolean visible) {
        // 根据可见性设置视图的显示状态
        if (visible) {
            // Text and selection change only while visible; hiding leaves them as they were.
            view.setVisibility(View.VISIBLE);
            // 根据 type 设置不同的文本和选中状态
            switch (type) {
                case 1: // 歌单
                    view.setSelect(true); // 设置为选中状态
                    view.setText("歌单"); // 文案
                    break;
                case 2: // 专辑
                    view.setSelect(true); // 设置为选中状态
                    view.setText("专辑"); // 文案
                    break;
                default:
                    view.setSelect(false); // 设置为非选中状态
                    view.setText("筛选"); // 默认文案
                    break;
            }
        } else {
            // 如果不可见，则隐藏视图
            view.setVisibility(View.GONE);
        }
    }


    /**
     * [用户详情页]绑定筛选状态
     * 根据传入的类型`type`和外部控制的可见性`visible`来更新视图状态。
     *
     * @param view    筛选的view
     * @param type    1 表示歌单，2 表示专辑，其他为未选中的筛选状态
     * @param visible 外部传入的可见性标志。
     *                如果为 `true`，视图将根据`type`的值进行设置并显示；
     *                如果为 `false`，视图会被隐藏 (View.GONE)。
     */
    public static void bindSelectPlaylistSourceView(SelectPlaylistSourceView view, int type, boolean visible) {
        //绑定状态
        if (visible) {
            // Same rules as bindSourceView, applied to the SelectPlaylistSourceView type.
            view.setVisibility(View.VISIBLE);
            switch (type) {
                case 1: //歌单
                    view.setSelect(true); //选中
                    view.setText("歌单"); //文案
                    break;
                case 2: //专辑
                    view.setSelect(true); //选中
                    view.setText("专辑"); //文案
                    break;
                default:
                    view.setSelect(false);//没有选中
                    view.setText("筛选"); //文案
                    break;
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * [用户详情页]加载模糊处理后的封面图
     *
     * @param requestManager 可为空，为空时由 context 获取
     * @param img            图片的url
     * @param defaultImg     url 为空时使用的图片资源 id
     * @param ivCover        显示的控件
     */
    public static void loadCoverImage(RequestManager requestManager, Context context, String img,
                                      int defaultImg, android.widget.ImageView ivCover) {
        // context is needed either way, since the blur transformation is built from it.
        if (requestManager == null) {
            requestManager = Glide.with(context);
        }
        if (!TextUtils.isEmpty(img)) {
            // Loaded as a bitmap so the bitmap transformation can shrink and blur it before
            // display.
            requestManager.load(img).asBitmap().transform(new BitmapTransformation[]{new FastBlurTransformation(context)}).into(ivCover);
        } else {
            // With an empty url and no positive resource id nothing is loaded, and ivCover keeps
            // what it showed before.
            if (defaultImg > 0) {
                requestManager.load(Integer.valueOf(defaultImg)).asBitmap().transform(new BitmapTransformation[]{new FastBlurTransformation(context)}).into(ivCover);
            }
        }
    }


    /**
     * 数量格式化
     * <p>
     * 不满一万，返回原始数字，单位为空
     * 不满十万，返回保留1位小数的万（去掉 ".0"）
     * 不满一亿，返回整数的万
     * 超过1亿，返回保留1位小数的亿（去掉 ".0"）
     *
     * @param playCount 原始播放量也可以表示次数
     * @return 返回 [结果,单位]
     */
    public static String[] formatCountWithUnit(long playCount) {
        String countTxt = "0";
        String suffix = "";
        Resources resources = KGCommonApplication.getContext().getResources();
        // Negative counts are not clamped here; they come back unchanged with an empty unit.
        if (playCount < 10000L) {
            suffix = "";
            countTxt = String.valueOf(playCount);
        } else if (playCount < 100_000_000L) {
            // Unit text comes from app resources: R.string.bjs for this range and R.string.bk4 for
            // the largest range.
            suffix = resources.getString(R.string.bjs);
            if (playCount >= 100_000L) {
                // From 100000 on, whole 万 by integer division, e.g. 123456 gives "12".
                countTxt = String.format(Locale.CHINA, "%d", playCount / 10_000L);
            } else {
                float wan = playCount / 10_000f;
                // Below 100000 one decimal is kept and a trailing ".0" dropped: 56789 gives "5.7",
                // 50000 gives "5", and 99999 rounds to "10.0" and shows "10".
                countTxt = String.format(Locale.CHINA, "%.1f", wan);
                if (!TextUtils.isEmpty(countTxt) && countTxt.contains(".0")) {
                    countTxt = countTxt.replace(".0", "");
                }
            }
        } else {
            suffix = resources.getString(R.string.bk4);
            float yi = playCount / 100_000_000f;
            // e.g. 250000000 gives "2.5", and 100000000 gives "1" after stripping.
            countTxt = String.format(Locale.CHINA, "%.1f", yi);
            if (!TextUtils.isEmpty(countTxt) && countTxt.contains(".0")) {
                countTxt = countTxt.replace(".0", "");
            }
        }
        return new String[]{countTxt, suffix};
    }


    /**
     * Glide bitmap transformation that shrinks the image to a tenth of each side before blurring,
     * so the blur works on about a hundredth of the pixels; outWidth and outHeight are not used.
     */
    private static class FastBlurTransformation extends BitmapTransformation {
        private Context context;

        public FastBlurTransformation(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Null or recycled input is passed through untouched rather than scaled.
            if (toTransform == null || toTransform.isRecycled()) {
                return toTransform;
            }
            // A side shorter than 10 px is kept at 1 px instead of scaling to 0, which
            // createScaledBitmap would reject.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, toTransform.getWidth() / 10), Math.max(1, toTransform.getHeight() / 10), true);
            // The scaled copy, not the original bitmap, is what gets blurred.
            return BlurUtils.fastBlur(context, scaledBitmap, 23);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so all instances share cached results; changing
            // the blur without changing the id would let old cached results be reused.
            return "specialImg_fastblur";
        }
    }
}
