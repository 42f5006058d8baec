/*
 * Blurs a loaded image and shows it darkened in the target ImageView. When the image loader
 * delivers a resource, setResource hands its BitmapHolder to loadBlur. loadBlur scales and blurs
 * the bitmap on the io scheduler and drops a null or recycled result. It then tints the result on
 * the main thread and sets it on the view. An exception at any step reaches the error action,
 * which prints it only when DebugLog.isDebug is set.
 */
package com.zaltatro.android.app.remixflutter.view.blur;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.view.BitmapHolder;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BlurBitmapTarget extends ImageViewTarget {

    public BlurBitmapTarget(ImageView view) {
        super(view);
    }

    protected void loadBlur(BitmapHolder resource) {
        // Nothing runs until subscribe at the end of the chain is called; the resource must be
        // non-null because its bitmap is read right here.
        Observable.just(resource.bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        return scaleAndBlur(bitmap);
                    }

                    // Shrinking each side to one eighth first makes the blur work on far fewer
                    // pixels: an 800x600 bitmap is blurred at 100x75, and integer division
                    // truncates, so 805 wide also becomes 100.
                    public Bitmap scaleAndBlur(Bitmap bitmap) {
                        Bitmap bmp = BlurUtils.blur(KGApplication.getContext(),
                                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true),
                                120);
                        return bmp;
                    }
                })
                .filter(new Func1<Bitmap, Boolean>() {

                    @Override
                    public Boolean call(Bitmap bitmap) {
                        // Keeps setImageBitmap from receiving a missing or recycled bitmap.
                        return bitmap != null && !bitmap.isRecycled();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        showBlurred(bitmap);
                    }

                    // Runs on the main thread because of observeOn above, which touching the
                    // ImageView requires.
                    public void showBlurred(Bitmap bitmap) {
                        ((ImageView)getView()).setImageBitmap(BitmapUtils.overlayColor(bitmap, Color.parseColor("#A6000000")));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    public void logError(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void setResource(Object resource) {
        // Only BitmapHolder resources are accepted here; any other type fails this cast with a
        // ClassCastException.
        loadBlur((BitmapHolder) resource);
    }
}
