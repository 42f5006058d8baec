/*
 * Builds the background bitmaps for a detail page header and passes them to a subclass through
 * onBitmapsReady. loadBlurBackground does the work on an io thread. The source image is chosen by
 * skin type: the blurred album cover, a bundled default image or the skin's own image. That image
 * is cut into header, top-strip and footer pieces in proportion to contentHeight, topInset and
 * bottomHeight. Subclasses set those heights through initViews and onBitmapsReady. loadCoverImage
 * and updateFeeModel trigger a rebuild when the cover or the tint choice changes.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 详情页顶部背景图 widget
 */
public abstract class AlbumBlurWidget extends BaseWidget {
    /**
     * topInset, contentHeight and bottomHeight are pixel heights; every crop ratio in
     * loadBlurBackground divides by contentHeight + bottomHeight, so their sum must be above zero
     * when an image is cut.
     */
    protected int topInset;
    protected int coverHeight;
    protected int bottomHeight;
    /**
     * Reused as the default-skin source when valid, so the cover is not blurred again; only
     * releaseBitmaps recycles it.
     */
    protected Bitmap blurBitmap;
    protected int contentHeight;
    protected int spacing;
    protected Bitmap fadedBitmap;
    /**
     * Holds the pending build so that a new loadBlurBackground call cancels the previous one
     * before starting.
     */
    protected Subscription loadSubscription;
    /**
     * Chooses the footer mask colour: the faint tint from getTintColor when true, the skin's TAB
     * colour when false.
     */
    protected boolean useMainTint = false;
    /**
     * Album cover from loadCoverImage; blurred into the default-skin background when blurBitmap is
     * not valid.
     */
    protected Bitmap cachedBitmap;

    /**
     * initViews runs from this constructor, before any subclass field initialisers, so it must not
     * rely on them.
     */
    public AlbumBlurWidget() {
        initViews();
    }

    /**
     * cachedBitmap is only dropped, not recycled, because loadCoverImage shows the same bitmap in
     * the cover view.
     */
    protected void releaseBitmaps() {
        recycleBitmap(blurBitmap);
        cachedBitmap = null;
        blurBitmap = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void refresh() {
        loadBlurBackground();
    }

    /**
     * A listen-free album, or a missing model or data, gives isFree false. A rebuild happens only
     * when freeType changes useMainTint and the album is not free.
     */
    public void updateFeeModel(boolean freeType, ProgramAlbumFeeModel programAlbumFeeModel) {
        boolean isFree = programAlbumFeeModel != null && programAlbumFeeModel.getData() != null && programAlbumFeeModel.getData().isListenFree();
        if (this.useMainTint != freeType && !isFree) {
            this.useMainTint = freeType;
            loadBlurBackground();
        }
    }

    /**
     * Half of the space between the top inset and the content bottom, e.g. (600 − 100) / 2 = 250.
     */
    public int getCoverOffset() {
        return (contentHeight - topInset) / 2;
    }

    /**
     * 返回应用级 Context
     */
    public Context getAppContext() {
        return KGCommonApplication.getContext();
    }

    protected abstract void initViews();

    protected int getTintColor() {
        int tint = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        // The primary text colour is passed through applyAlpha with 0.03, giving the tint used for
        // the footer mask when useMainTint is set.
        return SkinColorUtils.applyAlpha(tint, 0.03f);
    }

    public void loadBlurBackground() {
        RxUtils.unsubscribe(loadSubscription);

        final int screenWidth = DisplayUtil.getScreenWidth(getAppContext());
        final int screenHeight = DisplayUtil.getScreenHeight(getAppContext());
        loadSubscription = rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, BlurResult>() {
                    @Override
                    public BlurResult call(Object previous) {
                        BlurResult blurResult = new BlurResult();

                        SkinDrawable skinDrawable = SkinManager2.getInstance().getResource(SkinResourceType.MAIN);
                        Bitmap tempBitmap = skinDrawable.getBitmap();
                        // A skin image smaller than half the screen in either dimension is scaled
                        // to exactly half, e.g. 400×800 on a 1080×1920 screen becomes 540×960; a
                        // failed scale keeps the original.
                        if (tempBitmap.getWidth() < screenWidth / 2 || tempBitmap.getHeight() < screenHeight / 2) {
                            try {
                                tempBitmap = BitmapUtils.scale(tempBitmap, screenWidth / 2, screenHeight / 2);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        Bitmap temp = null;
                        if (!SkinUtils.isCustomSkin()) {
                            // Default skin with no usable cover or blur falls back to the bundled
                            // head background; an OutOfMemoryError leaves temp null and moves to
                            // the skin-image fallback below.
                            if (!isBitmapValid(cachedBitmap) && !isBitmapValid(blurBitmap)) {
                                try {
                                    temp = BitmapFactory.decodeResource(getAppContext().getResources(), com.zaltatro.common.R.drawable.special_playlist_head_bg);
                                } catch (OutOfMemoryError e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.e(e);
                                    }
                                }
                            } else {
                                if (!isBitmapValid(blurBitmap)) {
                                    int h = contentHeight + bottomHeight;
                                    // The cover is blurred to screen width and the full header
                                    // plus footer height.
                                    blurResult.tinted = CoverBitmapUtil.buildBlurredBackground(cachedBitmap, screenWidth, h);
                                } else {
                                    blurResult.tinted = blurBitmap;
                                }
                                temp = blurResult.tinted;
                            }
                        } else {
                            try {
                                // A custom skin is darkened with black at the skin drawable's
                                // alpha. Only when skin blur is enabled is a top band taken,
                                // scaled from screen height to bitmap height, e.g. 800 × 960 /
                                // 1920 = 400 rows, then blurred.
                                tempBitmap = BitmapUtils.overlayColor(
                                        tempBitmap,
                                        Color.argb(skinDrawable.getAlpha(), 0, 0, 0));
                                if (PreferenceManager2.getInstance().isSkinBlurEnabled() && isBitmapValid(tempBitmap)) {
                                    int h = contentHeight + bottomHeight;
                                    temp = BitmapUtils.crop(tempBitmap, 0, 0, tempBitmap.getWidth(), h * tempBitmap.getHeight() / screenHeight);
                                    temp = CoverBitmapUtil.blurBitmap(temp);
                                }
                            } catch (OutOfMemoryError e) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.e(e);
                                }
                            }
                        }


                        if (isBitmapValid(temp)) {
                            final int w = temp.getWidth();
                            final int h = temp.getHeight();
                            final int totalHeight = contentHeight + bottomHeight;
                            // With contentHeight 600, bottomHeight 200, topInset 100 and a 400-row
                            // image, the total is 800, so header = 300, footer = 100 and the strip
                            // = 50 rows.
                            final int headerHeight = contentHeight * h / totalHeight;
                            int footerHeight = bottomHeight * h / totalHeight;
                            int transitionHeight = topInset * h / totalHeight;

                            blurResult.header = BitmapUtils.crop(temp, 0, 0, w, headerHeight);
                            // Custom blurred skins take the strip from the top, 0–50, and the
                            // footer right after it, 50–150. Other cases take the strip from the
                            // bottom of the header, 250–300, and the footer below it, 300–400.
                            if (SkinUtils.isCustomSkin() && PreferenceManager2.getInstance().isSkinBlurEnabled()) {
                                blurResult.blurred = BitmapUtils.crop(temp, 0, 0, w, transitionHeight);
                                blurResult.footer = BitmapUtils.crop(temp, 0, transitionHeight, w, footerHeight);
                            } else {
                                blurResult.blurred = BitmapUtils.crop(temp, 0, headerHeight - transitionHeight, w, transitionHeight);
                                blurResult.footer = BitmapUtils.crop(temp, 0, headerHeight, w, footerHeight);
                            }
                            // Outside custom skins the footer is scaled to screen width by
                            // bottomHeight, rounded with a 15 dp radius and combined with a solid
                            // mask of the tint or TAB colour; on OutOfMemoryError the rounded
                            // footer is kept.
                            if (!SkinUtils.isCustomSkin()) {
                                blurResult.footer = BitmapUtils.scale(blurResult.footer, screenWidth, bottomHeight);

                                int radius = DisplayUtil.dipToPx(getAppContext(), 15.0f);
                                blurResult.footer = CoverBitmapUtil.roundCorners(blurResult.footer,
                                        radius, false, 0);
                                Bitmap mask = CoverBitmapUtil.createSolidBitmap(useMainTint ? getTintColor() : SkinManager2.getInstance().getColor(SkinColorType.TAB),
                                        screenWidth, bottomHeight);
                                try {
                                    blurResult.footer = CoverBitmapUtil.overlayBitmap(mask, blurResult.footer);
                                } catch (OutOfMemoryError e) {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.e(e);
                                    }
                                }
                            }
                        } else {
                            if (isBitmapValid(tempBitmap)) {
                                // With no cut source image, only the top strip comes from the skin
                                // image, e.g. topInset 100 on a 960-row image with a 1920 px
                                // screen gives 50 rows; header and footer become 1×1 ALPHA_8
                                // placeholders.
                                int overlapStatus = topInset * tempBitmap.getHeight() / screenHeight;
                                blurResult.blurred = BitmapUtils.crop(tempBitmap, 0, 0, tempBitmap.getWidth(), overlapStatus);
                                blurResult.header = blurResult.footer = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                            }
                        }


                        // Records the tint choice used, so a subclass can tell which mask the
                        // footer carries.
                        blurResult.isMain = useMainTint;
                        return blurResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BlurResult>() {
                    @Override
                    public void call(BlurResult blurResult) {
                        // Delivered on the main thread; errors from the build are dropped, so no
                        // onBitmapsReady call follows a failed build.
                        onBitmapsReady(blurResult);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 出错时不做处理
                    }
                });
    }

    /**
     * An empty URL does nothing. The load is tied to the fragment's lifecycle at original size,
     * and both callbacks return true so Glide sets no target itself. On success the cover is
     * cached, shown in the given view and the background rebuilt. On failure the background is
     * rebuilt from whatever bitmaps remain.
     */
    public void loadCoverImage(DelegateFragment delegateFragment, String coverUrl, final RoundedImageView binding) {
        if (StringUtils.isEmpty(coverUrl)) return;

        Glide.with(delegateFragment)
                .load(coverUrl)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        // 封面加载失败时重新生成背景
                        loadBlurBackground();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                        if (BitmapUtils.isValid(bitmap)) {
                            cachedBitmap = bitmap;
                            binding.setImageBitmap(bitmap);
                            loadBlurBackground();
                        }
                        return true;
                    }
                })
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    protected boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    protected abstract void onBitmapsReady(BlurResult result);

    public static class BlurResult {
        /**
         * 按 contentHeight 比例截取的部分
         */
        public Bitmap header;
        /**
         * 按 bottomHeight 比例截取的部分
         */
        public Bitmap footer;
        /**
         * 按 topInset 比例截取的部分
         */
        public Bitmap blurred;
        /**
         * Set only for the default skin with a valid cover or blurBitmap: the full-height blurred
         * cover that the header, strip and footer were cut from.
         */
        public Bitmap tinted;
        public boolean isMain = false;
    }
}
