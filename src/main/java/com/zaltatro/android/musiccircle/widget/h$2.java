package com.zaltatro.android.musiccircle.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import rx.functions.Func1;

/**
 * Io-thread step of showWithBackground: turns the captured screen into the dialog's blurred, dimmed
 * background (scaled down to an eighth and back up with filtering, then darkened). A null or
 * recycled bitmap gives null, which the main-thread step ignores.
 */
class h$2 implements Func1<Object, Object> {
    final DynamicSelectionDialog dialog;

    h$2(DynamicSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object call(Object obj) {
        return blur((Bitmap) obj);
    }

    public Bitmap blur(Bitmap source) {
        if (source == null || source.isRecycled() || source.getWidth() < 1 || source.getHeight() < 1) {
            return null;
        }
        try {
            int w = Math.max(1, source.getWidth() / 8);
            int h = Math.max(1, source.getHeight() / 8);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            Bitmap smaller = Bitmap.createScaledBitmap(small, Math.max(1, w / 2), Math.max(1, h / 2), true);
            Bitmap result = Bitmap.createScaledBitmap(smaller, source.getWidth(), source.getHeight(), true);
            Bitmap mutable = result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(mutable).drawColor(Color.argb(0x66, 0, 0, 0));
            return mutable;
        } catch (Throwable e) {
            return null;
        }
    }
}
