/*
 * Shows a loaded image and builds a blurred, tinted copy of it for two side panels. Glide hands
 * the resource to setResource, which passes it to showBitmap. The unblurred bitmap goes at once to
 * the target ImageView, the cover view and the listener. An Rx chain then shrinks and blurs a copy
 * on an IO thread, tints it on the main thread and sets it on both side views.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlurredBgTarget extends com.bumptech.glide.request.target.ImageViewTarget {

    /**
     * Called from showBitmap with the original, unblurred bitmap, before the blur chain starts.
     */
    public interface OnBlurredListener {
        void onBlurred(Bitmap blurredBg);
    }

    /**
     * Both side panels get the same tinted, blurred bitmap instance, while coverView gets the
     * original.
     */
    private PlayerBgImageView leftBgView;
    private PlayerBgImageView rightBgView;
    private OnBlurredListener listener;
    private PlayerBgImageView coverView;

    public BlurredBgTarget(ImageView bgView, PlayerBgImageView leftBgView, PlayerBgImageView coverView,
                           PlayerBgImageView rightBgView, OnBlurredListener listener) {
        super(bgView);
        this.leftBgView = leftBgView;
        this.coverView = coverView;
        this.rightBgView = rightBgView;
        this.listener = listener;
    }

    @Override
    protected void setResource(Object resource) {
        // The cast assumes Glide decodes into BitmapHolder; any other resource type throws
        // ClassCastException here.
        showBitmap((BitmapHolder) resource);
    }

    protected void showBitmap(BitmapHolder resource) {
        ((ImageView) this.getView()).setImageBitmap(resource.bitmap);
        coverView.setImageBitmap(resource.bitmap);

        if (listener != null) {
            listener.onBlurred(resource.bitmap);
        }

        rx.Observable.just(resource.bitmap)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        // Integer division by 8 turns a 1080x1920 bitmap into 135x240. A side
                        // under 8 pixels becomes 0, which createScaledBitmap rejects, and that
                        // exception reaches the error handler below.
                        Bitmap originBitmap = (Bitmap) o;
                        // 缩小到 1/8 后再模糊
                        Bitmap thumbnail = Bitmap.createScaledBitmap(originBitmap,
                                originBitmap.getWidth()/8, originBitmap.getHeight()/8, true);

                        return BlurUtils.blur(KGApplication.getContext(), thumbnail, 60);
                    }
                })
                .filter(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        Bitmap blurredBitmap = (Bitmap) o;
                        // Drops a null or recycled blur result, so nothing reaches the main thread
                        // for it.
                        return blurredBitmap != null && !blurredBitmap.isRecycled();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Bitmap blurredBitmap = (Bitmap) o;
                        // The overlay runs on the main thread after observeOn, and its one result
                        // is shared by both side views.
                        Bitmap cornerBlurredBitmap = BitmapUtils.overlayColor(blurredBitmap, Color.parseColor("#80000000"));
                        leftBgView.setImageBitmap(cornerBlurredBitmap);
                        rightBgView.setImageBitmap(cornerBlurredBitmap);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        // Errors are otherwise swallowed, and the side views keep what they showed
                        // before.
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }
}
