/*
 * Helpers for the user-center pages: a null-safe check for a comment playlist on a music-circle
 * bean, and a Glide load that blurs a cover image before it is set on an ImageView. The blur is
 * done by a private BitmapTransformation. It holds the target view weakly and reads the view's
 * measured size at transform time, so the blurred bitmap matches what the view shows.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class UserCenterImageUtils {

    /**
     * True only when the bean, its dynamic and the comment playlist are all non-null. A null bean
     * gives false.
     */
    public static boolean hasCmtPlaylist(MusicCircleBean musicCircleBean) {
        if (musicCircleBean != null && musicCircleBean.entity != null && musicCircleBean.entity.getCmtPlaylist() != null) {
            return true;
        }
        return false;
    }

    /**
     * Glide shows defResId until the bitmap is ready. The decoded bitmap then goes through
     * BlurCoverTransform, which is given the same ImageView that receives the result.
     */
    public static void loadBlurredCover(RequestManager requestManager, String url, int defResId, ImageView imageView) {
        requestManager.load(url)
                .asBitmap()
                .placeholder(defResId)
                .transform(new BitmapTransformation[]{new BlurCoverTransform(KGCommonApplication.getContext(), imageView)})
                .into(imageView);
    }

    /**
     * Blurs to the target view's measured size rather than the w and h Glide passes in. If the
     * view is gone or not yet measured, it falls back to the last size it used, which starts at
     * 100dp by 50dp.
     */
    private static class BlurCoverTransform extends BitmapTransformation {

        /**
         * Weak, so a pending load does not keep the view alive.
         */
        private WeakReference<View> viewRef;
        private int width;
        private int height;

        BlurCoverTransform(Context context, View view) {
            super(context);
            this.viewRef = new WeakReference<>(view);
            this.width = DisplayUtils.dpToPx(100f);
            this.height = DisplayUtils.dpToPx(50f);
        }

        @Override
        protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int w, int h) {
            // A null or recycled bitmap cannot be blurred, so it is handed back unchanged.
            if (bitmap == null || bitmap.isRecycled()) {
                return bitmap;
            }
            View view = viewRef == null ? null : viewRef.get();
            // A width of 0 means the view has not been measured yet. The previous size is kept,
            // and a measured size stays stored for later transforms too.
            if (view != null && view.getMeasuredWidth() > 0) {
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            return CoverBitmapUtil.buildBlurredBackground(bitmap, width, height);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key. Because it is fixed, cached results do not vary
            // with the size used.
            return "specialImg_cover_fastblur";
        }
    }
}
