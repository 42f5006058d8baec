/*
 * Builds, on io threads, a playlist header's bitmap slices, cut as top, middle and bottom pieces
 * from one background, and passes them to a listener on the main thread. loadHeaderDelayed
 * delivers a placeholder set, taken from the bundled header drawable or, in skin mode, from color
 * bitmaps. loadHeaderBitmaps builds the full set from a supplied cover or blurred image, the
 * bundled drawable, or the current skin background. The three height setters must be called before
 * either load, because every slice size is a ratio of them. Each load cancels its own earlier
 * subscription, and errors are swallowed without a callback.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 详情页头部图片构建Loader
 */
public class SpecialHeaderBitmapLoader {
    private Context context;
    private HeaderBitmapListener callback;
    /**
     * One subscription per kind of load. Unsubscribing the old one before starting a new one keeps
     * a stale result from arriving after a newer request.
     */
    protected Subscription bitmapSubscription;
    private Subscription delaySubscription;
    /**
     * topHeight plus bottomHeight divides every slice ratio. If the sum is zero, slicing throws,
     * the error handler swallows it, and the listener is never called.
     */
    private int topHeight;
    private int middleHeight;
    private int bottomHeight;


    public SpecialHeaderBitmapLoader(Context context,
                                     HeaderBitmapListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setMiddleHeight(int middleHeight) {
        this.middleHeight = middleHeight;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    /**
     * 延迟加载默认/皮肤图片
     */
    public void loadHeaderDelayed(long delayMillis) {
        // Cancels any pending delayed load, so only the latest delay counts.
        RxUtils.unsubscribe(delaySubscription);
        delaySubscription = Observable.just((Object) null)
                .delay(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, HeaderBitmaps>() {
                    @Override
                    public HeaderBitmaps call(Object o) {
                        return createDefaultHeader();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HeaderBitmaps>() {
                    @Override
                    public void call(HeaderBitmaps bitmaps) {
                        callback.onDefaultHeaderReady(bitmaps);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 加载头部图片
     */
    public void loadHeaderBitmaps(final Bitmap headerBitmap, final Bitmap blurredBitmap) {
        RxUtils.unsubscribe(bitmapSubscription);
        // The screen size is read on the calling thread and captured for the worker.
        final int screenWidth = DisplayUtil.getScreenWidth(context);
        final int screenHeight = DisplayUtil.getScreenHeight(context);
        bitmapSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, HeaderBitmaps>() {
            @Override
            public HeaderBitmaps call(Object o) {
                final HeaderBitmaps bitmapEntity = new HeaderBitmaps();
                // The skin background is read even outside skin mode, because it is the fallback
                // when no other bitmap proves valid.
                SkinDrawable drawable = SkinManager2.getInstance().getSkinResource(SkinResourceType.MAIN);
                Bitmap srcBgBmp = drawable.getBitmap();

                // Upscales a small skin background to half the screen. On a 1080x1920 screen, any
                // side under 540 or 960 gives a 540x960 copy. A scaling failure keeps the
                // original.
                if (srcBgBmp.getWidth() < screenWidth / 2 || srcBgBmp.getHeight() < screenHeight / 2) {
                    try {
                        srcBgBmp = BitmapUtils.scaleBitmap(srcBgBmp, screenWidth / 2, screenHeight / 2);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                Bitmap bmp = null;
                if (!SkinUtils.isSkinMode()) {
                    // 用传进来的图片生成模糊背景图(传进来的其中一张图有效即算可用)
                    if (isValidBitmap(headerBitmap) || isValidBitmap(blurredBitmap)) {
                        // A valid blurred image is reused; otherwise one is built from
                        // headerBitmap at screen width by topHeight+bottomHeight. Only one of the
                        // two inputs needs to be valid.
                        if (!isValidBitmap(blurredBitmap))//耗时操作
                        {
                            int bitmapHeight = topHeight + bottomHeight;
                            bitmapEntity.blurredBitmap = CoverBitmapUtil.buildBlurredBackground(headerBitmap,
                                    screenWidth, bitmapHeight);
                        } else {
                            bitmapEntity.blurredBitmap = blurredBitmap;
                        }
                        bmp = bitmapEntity.blurredBitmap;
                    }//默认背景图
                    else {
                        // If decoding runs out of memory, bmp stays null and the skin-background
                        // branch further down is used.
                        try {
                            bmp = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.special_playlist_head_bg);
                        } catch (OutOfMemoryError e) {
                            if (DebugLog.isDebugEnabled) {
                                DebugLog.logError(e);
                            }
                        }
                    }
                } else {
                    try {
                        // A mask alpha that is not a number throws past the OutOfMemoryError catch
                        // and ends in the silent error handler, so no header is delivered.
                        int shadowAlpha = Integer.parseInt(SkinUtils.getMaskAlpha());
                        srcBgBmp = BitmapUtils.overlayColor(srcBgBmp, Color.argb(shadowAlpha, 0, 0, 0));
                        if (PreferenceManager2.getInstance().isSkinHeaderEnabled() && isValidBitmap(srcBgBmp)) {
                            // Scales the header height from screen to bitmap rows. For example, a
                            // header of 600, a bitmap height of 960 and a screen height of 1920
                            // keep the top 300 rows.
                            int _newHeight = (topHeight + bottomHeight) * srcBgBmp.getHeight() / screenHeight;
                            bmp = BitmapUtils.cropBitmap(srcBgBmp, 0, 0, srcBgBmp.getWidth(), _newHeight);
                            bmp = CoverBitmapUtil.blurIfEnabled(bmp);
                        }
                    } catch (OutOfMemoryError e) {
                        if (DebugLog.isDebugEnabled) {
                            DebugLog.logError(e);
                        }
                    }
                }
                if (isValidBitmap(bmp)) {
                    int imgWidth = bmp.getWidth();
                    int bmpViewH = bmp.getHeight();
                    int viewH = topHeight + bottomHeight;
                    // Example: a bitmap height of 900 with top 400, bottom 200 and middle 300
                    // gives viewH 600, a top slice of 600 rows, a bottom-band height of 300 and a
                    // cut row of 450.
                    int topBitmapHeight = bmpViewH * topHeight / viewH;
                    int bottomBitmapHeight = bmpViewH * bottomHeight / viewH;
                    int bottomBitmapY = (bmpViewH * middleHeight / viewH);

                    bitmapEntity.topBitmap = BitmapUtils.cropBitmap(bmp, 0, 0, imgWidth, topBitmapHeight);

                    if (SkinUtils.isSkinMode() && PreferenceManager2.getInstance().isSkinHeaderEnabled()) {
                        // In skin-header mode, using the example numbers, bottomBitmap takes rows
                        // 0 to 450 and middleBitmap takes rows 450 to 750.
                        bitmapEntity.bottomBitmap = BitmapUtils.cropBitmap(bmp, 0, 0, imgWidth, bottomBitmapY);
                        bitmapEntity.middleBitmap = BitmapUtils.cropBitmap(bmp, 0, bottomBitmapY, imgWidth, bottomBitmapHeight);

                    } else {
                        // Otherwise bottomBitmap is the band of cut-row height that ends where the
                        // top slice ends (rows 150 to 600 in the example), and middleBitmap takes
                        // rows 600 to 900. A middleHeight larger than topHeight gives a negative
                        // start row.
                        bitmapEntity.bottomBitmap = BitmapUtils.cropBitmap(bmp, 0, topBitmapHeight - bottomBitmapY,
                                imgWidth, bottomBitmapY);
                        bitmapEntity.middleBitmap = BitmapUtils.cropBitmap(bmp, 0, topBitmapHeight,
                                imgWidth, bottomBitmapHeight);
                    }
                    if (!SkinUtils.isSkinMode()) {
                        // Outside skin mode the middle slice is scaled to screen width by
                        // bottomHeight, rounded with a 15dp radius and kept as roundedBitmap. It
                        // is then combined with a solid MSG_BOX-colored bitmap. If that
                        // combination runs out of memory, the rounded slice stays as middleBitmap.
                        bitmapEntity.middleBitmap = BitmapUtils.scaleBitmap(bitmapEntity.middleBitmap, screenWidth, bottomHeight);
                        int radius = DisplayUtil.dipToPx(context, 15F);
                        bitmapEntity.middleBitmap = bitmapEntity.roundedBitmap = CoverBitmapUtil.roundCorners(bitmapEntity
                                .middleBitmap, radius, false, 0);
                        Bitmap collectBitmap = CoverBitmapUtil.createSolidBitmap(
                                SkinManager2.getInstance().getSkinColor(SkinColorType.MSG_BOX), screenWidth, bottomHeight);
                        try {
                            bitmapEntity.middleBitmap = CoverBitmapUtil.overlayBitmap(collectBitmap, bitmapEntity.middleBitmap);
                        } catch (OutOfMemoryError e) {
                            if (DebugLog.isDebugEnabled) {
                                DebugLog.logError(e);
                            }
                        }
                    }
                }
                //加载皮肤
                else if (isValidBitmap(srcBgBmp)) {
                    // Reached only when no valid bmp exists. bottomBitmap is the top strip of the
                    // skin background, middleHeight high after scaling from screen to bitmap:
                    // middle 300, bitmap 960 and screen 1920 give 150 rows. If the skin background
                    // is also invalid, every slice is delivered null.
                    int newHeight = middleHeight * srcBgBmp.getHeight() / screenHeight;
                    Bitmap newBitmap = BitmapUtils.cropBitmap(srcBgBmp, 0, 0, srcBgBmp.getWidth(), newHeight);
                    bitmapEntity.bottomBitmap = newBitmap;
                    // 1x1 alpha-only bitmaps let the listener receive non-null top and middle
                    // slices.
                    bitmapEntity.middleBitmap = bitmapEntity.topBitmap = Bitmap.createBitmap(1, 1,
                            Bitmap.Config.ALPHA_8);
                }
                return bitmapEntity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HeaderBitmaps>() {
            @Override
            public void call(HeaderBitmaps bitmaps) {
                callback.onHeaderBitmapsReady(bitmaps);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Runs on the io thread from loadHeaderDelayed. It leaves bottomBitmap null in every case and
     * slices the bundled drawable with the same ratios as loadHeaderBitmaps.
     */
    private HeaderBitmaps createDefaultHeader() {
        final int screenWidth = DisplayUtil.getScreenWidth(context);
        HeaderBitmaps bitmapEntity = new HeaderBitmaps();

        if (SkinUtils.isSkinMode()) {
            bitmapEntity.middleBitmap = BitmapUtils.createColorBitmap(0);
            bitmapEntity.topBitmap = BitmapUtils.createColorBitmap(0);

        }
        else {
            Bitmap defaultBitmap = null;
            try {
                defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.special_playlist_head_bg);
            } catch (OutOfMemoryError e) {
                if (DebugLog.isDebugEnabled) {
                    DebugLog.logError(e);
                }
            }
            if (isValidBitmap(defaultBitmap)) {
                int imgWidth = defaultBitmap.getWidth();
                int bmpViewH = defaultBitmap.getHeight();
                int viewH = topHeight + bottomHeight;
                int topBitmapHeight = bmpViewH * topHeight / viewH;
                int bottomBitmapHeight = bmpViewH * bottomHeight / viewH;
                int bottomBitmapY = (bmpViewH * middleHeight / viewH);
                bitmapEntity.topBitmap = BitmapUtils.cropBitmap(defaultBitmap, 0, 0, imgWidth, topBitmapHeight);
                bitmapEntity.middleBitmap = BitmapUtils.cropBitmap(defaultBitmap, 0, topBitmapHeight,
                        imgWidth, bottomBitmapHeight);
                bitmapEntity.middleBitmap = BitmapUtils.scaleBitmap(bitmapEntity.middleBitmap, screenWidth, bottomHeight);
                int radius = DisplayUtil.dipToPx(context, 15F);
                bitmapEntity.middleBitmap = CoverBitmapUtil.roundCorners(bitmapEntity
                        .middleBitmap, radius, false, 0);
                Bitmap collectBitmap = CoverBitmapUtil.createSolidBitmap(
                        SkinManager2.getInstance().getSkinColor(SkinColorType.MSG_BOX), screenWidth, bottomHeight);
                try {
                    bitmapEntity.middleBitmap = CoverBitmapUtil.overlayBitmap(collectBitmap, bitmapEntity.middleBitmap);
                } catch (OutOfMemoryError e) {
                    if (DebugLog.isDebugEnabled) {
                        DebugLog.logError(e);
                    }
                }
            }
            else {
                // If the drawable cannot be decoded, 1x1 placeholders stand in for top and middle.
                bitmapEntity.middleBitmap = bitmapEntity.topBitmap = Bitmap.createBitmap(1, 1,
                        Bitmap.Config.ALPHA_8);
            }
        }
        return bitmapEntity;
    }

    public interface HeaderBitmapListener {
        /**
         * 加载默认背景/皮肤背景后的图片回调
         */
        void onDefaultHeaderReady(HeaderBitmaps bitmapEntity);

        /**
         * 加载头部图片后的回调
         */
        void onHeaderBitmapsReady(HeaderBitmaps bitmapEntity);
    }

    /**
     * Which fields are set depends on the branch taken; a listener must expect any of them to be
     * null.
     */
    public static class HeaderBitmaps {
        public Bitmap topBitmap;
        public Bitmap middleBitmap;
        public Bitmap bottomBitmap;
        public Bitmap extraBitmap;
        public Bitmap roundedBitmap;
        public Bitmap blurredBitmap;
    }
}
