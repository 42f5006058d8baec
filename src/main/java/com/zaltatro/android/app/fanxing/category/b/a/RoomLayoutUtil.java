/*
 * Static helpers that size and decorate room cells in a two-column grid. clampScale keeps each
 * side of an aspect ratio within 1..25. layoutCover turns that ratio into pixel sizes from the
 * screen width minus 15dp outer margins and a 9dp gap. applyMargins gives each column its outer
 * margin and half the gap. bindTags and bindTag style tag labels either as tinted text or as an
 * image loaded with Glide.
 */
package com.zaltatro.android.app.fanxing.category.b.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.category.entity.RoomScale;
import com.zaltatro.fanxing.util.ImageUrlUtil;

import java.util.List;

/**
 * 高频布局工具
 */
public class RoomLayoutUtil {

    /**
     * RoomScale 归一化
     * 保证宽高在 [1, 25] 范围内，null 时使用 {@link RoomScale#RoomScale(int, int)} 默认 1:1
     *
     * @param roomScale 原始 RoomScale，可为 null
     * @return 归一化后的 RoomScale，不会返回 null
     */
    public static RoomScale clampScale(RoomScale roomScale) {
        // A null input gets a new 1:1 scale. A non-null input is changed in place and returned, so
        // the caller's object is altered.
        if (roomScale == null) {
            return new RoomScale(1, 1);
        }
        // Each side is clamped on its own. For example, 30x0 becomes 25x1, giving a ratio of 25.
        if (roomScale.getHeight() > 25) roomScale.setHeight(25);
        if (roomScale.getWidth() > 25) roomScale.setWidth(25);
        if (roomScale.getHeight() < 1) roomScale.setHeight(1);
        if (roomScale.getWidth() < 1) roomScale.setWidth(1);
        return roomScale;
    }

    /**
     * 根据 RoomScale 计算封面宽高并应用到 View
     * 统一使用两列布局的计算公式，按 width/height 比例计算
     *
     * @param containerView 容器视图（仅设置宽度，可为 null）
     * @param shadowView    与 imageView 同宽高的视图（可为 null）
     * @param imageView     封面图片视图
     * @param roomScale     RoomScale，可为 null
     * @return int[]{coverWidth, coverHeight}
     */
    public static int[] layoutCover(View containerView, View shadowView, ImageView imageView,
                                    RoomScale roomScale) {
        Context ctx = KGCommonApplication.getContext();
        // 左右边距、中间间距
        int marginLR = DisplayUtils.dip2px(ctx, 15.0f);
        int marginStar = DisplayUtils.dip2px(ctx, 9.0f);
        // 归一化 RoomScale，仅 width、height 有效
        RoomScale scale = clampScale(roomScale);
        // This cannot divide by zero, because clamping leaves height at 1 or more.
        float ratio = (float) scale.getWidth() / (float) scale.getHeight();
        // 两列布局固定使用 2 列计算
        int contentWidth = DisplayUtils.getScreenWidth(imageView.getContext())
                - marginLR - marginStar - marginLR;
        // Worked example for a 1080px screen at density 3: margins are 45px and the gap is 27px.
        // Content is 1080-45-27-45=963, and integer division gives a cover width of 481. A 3:4
        // scale gives ratio 0.75, so the height is 481/0.75=641.33, truncated to 641.
        int coverWidth = contentWidth / 2;
        int coverHeight = (int) ((float) coverWidth / ratio);
        // The image's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException. The same holds for shadowView below.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        lp.height = coverHeight;
        lp.width = coverWidth;
        imageView.setLayoutParams(lp);

        if (shadowView != null) {
            ViewGroup.MarginLayoutParams shadowLp = (ViewGroup.MarginLayoutParams) shadowView.getLayoutParams();
            shadowLp.height = coverHeight;
            shadowLp.width = coverWidth;
            shadowView.setLayoutParams(shadowLp);
        }
        if (containerView != null) {
            // Only the container's width is set; its height is left unchanged.
            ViewGroup.LayoutParams cl = containerView.getLayoutParams();
            cl.width = coverWidth;
            containerView.setLayoutParams(cl);
        }

        // Index 0 holds the width and index 1 the height, the same pixel values applied above.
        return new int[]{coverWidth, coverHeight};
    }

    /**
     * 两列布局中为指定 View 设置边距
     *
     * @param view     要设置边距的 View
     * @param hasTitle true 时上边距 15dp，否则为 0
     * @param isLeft   true=左侧列(左margin=15dp, 右margin=9dp/2), false=右侧列(左margin=9dp/2, 右margin=15dp)
     */
    public static void applyMargins(View view, boolean hasTitle, boolean isLeft) {
        Context ctx = KGCommonApplication.getContext();
        int marginLR = DisplayUtils.dip2px(ctx, 15.0f);
        int marginStar = DisplayUtils.dip2px(ctx, 9.0f);
        int marginTop = DisplayUtils.dip2px(ctx, 15.0f);
        if (view != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Half the gap uses integer division. At density 3, 27/2 gives 13 on each inner side,
            // so the two inner margins total 26px.
            if (isLeft) {
                lp.leftMargin = marginLR;
                lp.rightMargin = marginStar / 2;
            } else {
                lp.leftMargin = marginStar / 2;
                lp.rightMargin = marginLR;
            }
            if (hasTitle) {
                lp.topMargin = marginTop;
            } else {
                lp.topMargin = 0;
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * 绑定标签：按顺序将 tags 中的每个 entity 绑定到对应的 TextView，第一个使用 first 背景，其余使用 second 背景
     *
     * @param tags    标签列表
     * @param views   按顺序取的 TextView 数组
     */
    public static void bindTags(List<FAMusicTagEntity> tags, TextView... views) {
        if (CollectionUtils.isEmpty(tags) || views == null || views.length == 0) {
            return;
        }
        // The loop stops at the shorter of tags and views. Extra views are left untouched, not
        // hidden.
        for (int i = 0; i < tags.size() && i < views.length; i++) {
            FAMusicTagEntity tag = tags.get(i);
            // Only the first tag gets the first-style background; every later tag gets the second.
            int bgResId = i == 0
                    ? com.zaltatro.common.R.drawable.fa_pub_list_label_first
                    : com.zaltatro.common.R.drawable.fa_pub_list_label_second;
            bindTag(views[i], tag, bgResId);
        }
    }

    /**
     * 绑定标签：canShowTag() 为 true 则设置背景颜色+文本，否则在 tagUrl 非空时加载图片作为背景
     *
     * @param tv       目标 TextView
     * @param tag      标签实体
     * @param fallback canShowTag 为 true 时使用的背景资源
     */
    public static void bindTag(TextView tv, FAMusicTagEntity tag, int fallback) {
        if (tag == null || tv == null) return;
        if (tag.canShowTag()) {
            // Color.parseColor throws IllegalArgumentException unless the string is a #RRGGBB or
            // #AARRGGBB value or a known color name.
            String color = tag.getSafeColor(false);
            tv.setBackgroundResource(fallback);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            // -2 is WRAP_CONTENT. It lets the label fit its text and replaces any fixed width the
            // image branch may have set on a reused view.
            lp.width = -2;
            tv.setLayoutParams(lp);
            // The color multiplies the background that was just set, tinting its drawable.
            tv.getBackground().setColorFilter(
                    Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            tv.setText(tag.tagName);
            tv.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(tag.tagUrl)) {
            // The image branch completes asynchronously. If canShowTag is false and tagUrl is
            // empty, the view is left exactly as it was.
            com.bumptech.glide.Glide.with(tv.getContext())
                    .load(ImageUrlUtil.formatUrl(tag.tagUrl))
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object result, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            applyGifDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) result, glideAnimation);
                        }

                        public void applyGifDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable loadedDrawable,
                                                     com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                            if (loadedDrawable != null) {
                                int fullW = loadedDrawable.getIntrinsicWidth();
                                // The integer division happens before the float conversion. An
                                // intrinsic width of 100 gives 33, which dip2px then treats as
                                // 33dp.
                                float segmentW = (float) (fullW / 3);
                                int widthDp = DisplayUtils.dip2px(
                                        KGApplication.getContext(), segmentW);
                                tv.getLayoutParams().width = widthDp;
                                tv.setBackgroundDrawable(loadedDrawable);
                                tv.setVisibility(View.VISIBLE);
                                // The text is cleared so that only the loaded image shows as the
                                // label.
                                tv.setText("");
                            }
                        }
                    });
        }
    }

    /**
     * 隐藏 View
     *
     * @param tv       目标 TextView
     * @param unused   未使用
     * @param gravity  未使用
     */
    public static void hideView(TextView tv, long unused, int gravity) {
        // Only the visibility changes; the other two arguments are ignored.
        tv.setVisibility(View.GONE);
    }

    /**
     * 设置 TextView 的文字大小（带空检查）
     *
     * @param tv       目标 TextView，可为 null
     * @param textSize 文字大小，按 textSize / 2 以 dp 为单位设置，<=0 时不设置
     */
    public static void setTextSizeScaled(TextView tv, int textSize) {
        if (tv == null) return;
        if (textSize > 0) {
            // The value is halved and applied as dp: 28 becomes 14dp. A value of zero or less
            // keeps the current size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / 2.0f);
        }
    }
}
