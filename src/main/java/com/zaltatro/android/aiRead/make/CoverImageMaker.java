/*
 * Turns a cover image, a local picture, the placeholder resource or the current skin image into
 * the slices a page header draws: a top part, a status-bar strip and a bottom shadow band. The two
 * load methods fetch a bitmap with Glide and, on success or failure, call buildCover, which does
 * the slicing on an io thread and hands the result to the listener on the main thread. The header,
 * status-bar and shadow heights in pixels are computed once in the constructor. They set how each
 * source is split.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CoverImageMaker {
    private DelegateFragment fragment;
    private Context context;
    private int placeholderResId;
    private ResultCallback listener;
    /**
     * Pixel heights from initDimensions: the header is 80dp plus the status bar, and the shadow
     * band is 32dp.
     */
    private int headerHeight;
    private int statusBarHeight;
    private int shadowHeight;

    /**
     * Holds the build in progress so that the next buildCover call can release it before starting
     * its own.
     */
    protected Subscription subscription;

    public CoverImageMaker(DelegateFragment fragment, ResultCallback listener, int placeholderResId) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.placeholderResId = placeholderResId;
        this.listener = listener;
        initDimensions();
    }

    /**
     * Uses the application context, not the fragment's, so the values do not depend on the
     * fragment being attached.
     */
    private void initDimensions() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        headerHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 80.0F) + statusBarHeight;
        shadowHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 32.0F);
    }

    public interface ResultCallback {
        void onResult(ComposedBitmaps result);
    }

    /**
     * Any field can be null; blurredBottom is set only for non-custom skins, and sourceBitmap only
     * when a cover or local picture was chosen.
     */
    public static class ComposedBitmaps {
        public Bitmap topPart;
        public Bitmap upperStrip;
        public Bitmap bottomPart;
        public Bitmap blurredBottom;
        public Bitmap sourceBitmap;
    }

    public void loadCoverFromUrl(String coverUrl, ImageView imageView, Bitmap defaultBitmap, Bitmap localBitmap) {
        // into(Integer.MIN_VALUE, Integer.MIN_VALUE) asks Glide 3 for the original size; the
        // listener returns true, so the image view is filled here rather than by Glide's target.
        com.bumptech.glide.Glide.with(fragment).load(coverUrl).asBitmap().listener(new com.bumptech.glide.request.RequestListener() {

            @Override
            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                return handleReady((Bitmap) resource, (String) model, target, isFromMemoryCache, isFirstResource);
            }

            @Override
            public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                return handleFailure(e, (String) model, target, isFirstResource);
            }

            public boolean handleReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // A null or recycled bitmap is ignored, so neither the view nor the cover is
                // updated in that case.
                if(isBitmapUsable(resource)) {
                    imageView.setImageBitmap(resource);
                    buildCover(resource, localBitmap);
                }
                return true;
            }

            public boolean handleFailure(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                // On failure the cover is still built with a null cover bitmap, so the local
                // picture, the placeholder or the skin takes its place.
                imageView.setImageResource(placeholderResId);
                buildCover(null, localBitmap);
                DebugLog.e(e);
                return true;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public void loadCoverFromFile(File sourceFile, ImageView imageView, Bitmap defaultBitmap, Bitmap localBitmap) {
        com.bumptech.glide.Glide.with(fragment).load(sourceFile).asBitmap().listener(new com.bumptech.glide.request.RequestListener() {

            @Override
            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                return handleReady((Bitmap) resource, (File) model, target, isFromMemoryCache, isFirstResource);
            }

            @Override
            public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                return handleFailure(e, (File) model, target, isFirstResource);
            }

            public boolean handleReady(Bitmap resource, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if(isBitmapUsable(resource)) {
                    imageView.setImageBitmap(resource);
                    buildCover(resource, localBitmap);
                }
                return true;
            }

            public boolean handleFailure(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                DebugLog.e(e);
                imageView.setImageResource(placeholderResId);
                buildCover(null, localBitmap);
                return true;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Either bitmap may be null or recycled; the local picture is used before the cover, and the
     * placeholder only when neither is usable.
     */
    public void buildCover(final Bitmap coverBitmap, final Bitmap localBitmap) {
        // The earlier subscription is handed to RxUtils.unsubscribe before being replaced, so that
        // a newer call takes over from a build still running.
        RxUtils.unsubscribe(subscription);
        // The screen size is read on the calling thread and captured as final, for use inside the
        // io-thread function.
        final int screenWidth = DisplayUtil.getScreenWidth(context);
        final int screenHeight = DisplayUtil.getScreenHeight(context);
        // subscribeOn(io) runs the map below off the main thread; observeOn(mainThread) later
        // brings the result back for the listener.
        subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public CoverImageMaker.ComposedBitmaps call(Object ignored) {
                // 处理Bitmap
                final ComposedBitmaps result = new ComposedBitmaps();

                SkinDrawable tempDrawable = SkinManager2.getInstance().getSkinDrawable(SkinResourceType.MAIN);
                Bitmap skinBitmap = tempDrawable.getBitmap();
                // 皮肤不够大时，放大图片
                if (skinBitmap.getWidth() < screenWidth / 2 || skinBitmap.getHeight() < screenHeight / 2) {
                    try {
                        // If either side is below half the screen, the skin is scaled to exactly
                        // half the screen, e.g. 540x1200 on a 1080x2400 screen; if scaling throws,
                        // the original skin is kept.
                        skinBitmap = BitmapUtils.scale(skinBitmap, screenWidth / 2,
                                screenHeight / 2);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                Bitmap sourceBitmap = null;
                if (!SkinUtils.isCustomSkin()) {
                    //普通皮肤
                    if (!isBitmapUsable(coverBitmap) && !isBitmapUsable(localBitmap)) {
                        //使用默认图片
                        try {
                            // If decoding runs out of memory, sourceBitmap stays null and the skin
                            // fallback further down is used.
                            sourceBitmap = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
                        } catch (OutOfMemoryError e) {
                            if (DebugLog.isDebug) {
                                DebugLog.e(e);
                            }
                        }
                    } else {
                        if (!isBitmapUsable(localBitmap)) {
                            //使用专辑封面
                            int coverHeaderHeight = headerHeight;
                            int coverShadowHeight = shadowHeight;
                            // The cover is turned into a blurred background sized screen width by
                            // header plus shadow height, so it splits cleanly at headerHeight.
                            result.sourceBitmap = CoverBitmapUtil.buildBlurredBackground(coverBitmap, screenWidth, coverHeaderHeight + coverShadowHeight);
                        } else {
                            //使用本地图片
                            result.sourceBitmap = localBitmap;
                        }
                        sourceBitmap = result.sourceBitmap;
                    }
                } else {
                    try {
                        // The black overlay uses the skin drawable's alpha. Only in dark mode is a
                        // source image taken from the skin; otherwise sourceBitmap stays null and
                        // the skin fallback applies.
                        skinBitmap = BitmapUtils.overlayColor(skinBitmap, Color.argb(tempDrawable.getAlpha(), 0, 0, 0));
                        if (PreferenceManager2.getInstance().isDarkMode() && isBitmapUsable(skinBitmap)) {
                            // Maps the on-screen header plus shadow height onto the skin's own
                            // scale, e.g. 408 px of a 2400 px screen on a 1200 px skin gives
                            // 408*1200/2400 = 204 rows.
                            int topHeight = (headerHeight + shadowHeight) * skinBitmap.getHeight() / screenHeight;
                            Bitmap topBitmap = BitmapUtils.crop(skinBitmap, 0, 0,
                                    skinBitmap.getWidth(), topHeight);
                            sourceBitmap = CoverBitmapUtil.blurIfEnabled(topBitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        if (DebugLog.isDebug) {
                            DebugLog.e(e);
                        }
                    }
                }

                if (isBitmapUsable(sourceBitmap)) {
                    int totalWidth = sourceBitmap.getWidth();
                    int totalHeight = sourceBitmap.getHeight();

                    final int sizeTotalHeight = headerHeight + shadowHeight;
                    // Splits the source in the same ratio as header to shadow. With header 312,
                    // shadow 96 and a source height of 816, topHeight is 624, bottomHeight 192 and
                    // statusHeight 144.
                    int topHeight = headerHeight * totalHeight / sizeTotalHeight;
                    int bottomHeight = shadowHeight * totalHeight / sizeTotalHeight;
                    final int statusHeight = statusBarHeight * totalHeight / sizeTotalHeight;
                    result.topPart = BitmapUtils.crop(sourceBitmap, 0, 0, totalWidth, topHeight);

                    if (SkinUtils.isCustomSkin() && PreferenceManager2.getInstance().isDarkMode()) {
                        // For a dark custom skin both pieces come from the top of the image, and
                        // the bottom part starts right below the strip.
                        result.upperStrip = BitmapUtils.crop(sourceBitmap, 0, 0, totalWidth, statusHeight);
                        result.bottomPart = BitmapUtils.crop(sourceBitmap, 0, statusHeight, totalWidth, bottomHeight);
                    } else {
                        // Otherwise the strip is the last status-bar-high rows of the top part,
                        // e.g. rows 480 to 623, and the bottom part follows at row 624.
                        result.upperStrip = BitmapUtils.crop(sourceBitmap, 0, topHeight - statusHeight, totalWidth, statusHeight);
                        result.bottomPart = BitmapUtils.crop(sourceBitmap, 0, topHeight, totalWidth, bottomHeight);
                    }

                    if (!SkinUtils.isCustomSkin()) {
                        // The band is first scaled to screen width by shadow height, then blurred
                        // with a 15dp radius.
                        result.bottomPart = BitmapUtils.scale(result.bottomPart, screenWidth, shadowHeight);
                        int radius = DisplayUtil.dp2px(context, 15.0F);
                        result.blurredBottom = com.zaltatro.common.base.BlurUtils.blur(context, result.bottomPart, radius);
                        // blurredBottom keeps the plain blur. If overlayBitmap runs out of memory,
                        // bottomPart stays as that blur.
                        result.bottomPart = result.blurredBottom;
                        // Non-default, non-dark skins tint with their BOLD_LINE color; the default
                        // and dark skins use white.
                        int boldColor = !SkinUtils.isDefaultSkin() && !SkinUtils.isDarkSkin() ? SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE) : Color.parseColor("#FFFFFF");
                        Bitmap boldBitmap = CoverBitmapUtil.createSolidBitmap(boldColor, screenWidth,
                                shadowHeight);
                        try {
                            // The solid color band and the blurred band are combined into
                            // bottomPart; on out-of-memory the plain blur assigned above stays in
                            // place.
                            result.bottomPart = CoverBitmapUtil.overlayBitmap(boldBitmap, result.bottomPart);
                        } catch (OutOfMemoryError e) {
                            if (DebugLog.isDebug) {
                                DebugLog.e(e);
                            }
                        }
                    }

                } else if (isBitmapUsable(skinBitmap)) {
                    //源图不可用时只保留状态栏部分的皮肤图，封面相关图片用1x1的图隐藏掉
                    final int statusHeight = statusBarHeight * skinBitmap.getHeight() / screenHeight;
                    // Here the strip is cropped from the skin's top rows, scaled from the status
                    // bar height by skin height over screen height.
                    result.upperStrip = BitmapUtils.crop(skinBitmap, 0, 0,
                            skinBitmap.getWidth(), statusHeight);
                    // A single 1x1 ALPHA_8 bitmap serves both topPart and bottomPart.
                    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    result.bottomPart = bitmap;
                    result.topPart = bitmap;
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object result) {
                listener.onResult((ComposedBitmaps) result);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object throwable) {

            }
        });
    }

    /**
     * Treats null and recycled bitmaps alike, so a recycled input takes the same fallback path as
     * a missing one.
     */
    private boolean isBitmapUsable(Bitmap result) {
        return result != null && !result.isRecycled();
    }

}
