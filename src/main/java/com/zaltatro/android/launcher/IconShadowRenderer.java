/*
 * Draws drag feedback for launcher icons: a dashed selection ring with optional hint text onto a
 * caller's canvas, and a blurred alpha shadow of a BubbleTextView's icon. One shared instance
 * holds preconfigured paints, blur filters and an internal canvas. renderIconShadow reuses that
 * canvas and keeps one scratch bitmap per scaled icon size, so repeated shadows of the same size
 * allocate no new buffer.
 */
package com.zaltatro.android.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class IconShadowRenderer {

    private static IconShadowRenderer instance;

    private final Paint fillPaint;
    private final Paint alphaPaint;
    private final Paint clearPaint;
    private final Paint strokePaint;
    private final Paint textPaint;
    private final Canvas canvas;
    private final BlurMaskFilter outerBlur;
    private final BlurMaskFilter normalBlur;
    private final BlurMaskFilter wideOuterBlur;
    private final BlurMaskFilter softBlur;
    /**
     * Scratch bitmaps keyed by packed width and height; entries are only ever added, never
     * removed.
     */
    private final SparseArray<Bitmap> bitmapCache;


    private IconShadowRenderer(Context context) {
        canvas = new Canvas();
        bitmapCache = new SparseArray<>(4);

        final Resources resources = context.getResources();
        final float blurPx = resources.getDimension(R.dimen.shadow_blur_radius);
        final float widerBlur = resources.getDimension(R.dimen.shadow_blur_wider_radius);
        final float softBlurPx = resources.getDimension(R.dimen.shadow_blur_soft_radius);

        outerBlur = new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.OUTER);
        normalBlur = new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL);
        wideOuterBlur = new BlurMaskFilter(widerBlur, BlurMaskFilter.Blur.OUTER);
        softBlur = new BlurMaskFilter(softBlurPx, BlurMaskFilter.Blur.NORMAL);

        fillPaint = new Paint();
        fillPaint.setFilterBitmap(true);
        fillPaint.setAntiAlias(true);

        alphaPaint = new Paint();
        alphaPaint.setFilterBitmap(true);
        alphaPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
        clearPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * The first context supplies the blur dimensions; contexts passed on later calls are not used.
     */
    public static IconShadowRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new IconShadowRenderer(context);
        }
        return instance;
    }

    /**
     * Clears the whole canvas first, so every view type ends with a transparent canvas. Only a
     * TextView then gets a ring and, when tip is set, the hint text.
     */
    void drawSelectionRing(View dragView, Canvas canvas, int color, int padding, boolean tip) {
        final Rect srcRect = new Rect();

        canvas.save();
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        dragView.getDrawingRect(srcRect);
        if (dragView instanceof TextView) {
            final TextView textView = (TextView) dragView;

            final Drawable drawable = Workspace.getIconDrawable(textView);
            final Rect bounds = Workspace.getDrawableBounds(drawable);

            srcRect.set(0, 0, dragView.getWidth(), dragView.getHeight());

            int padding2 = padding / 2;
            // Shifts the icon bounds so their top-left corner sits at half the padding. For
            // example, padding 10 with bounds left 8 and top 4 translates by (-3, 1).
            canvas.translate(padding2 - bounds.left, padding2 - bounds.top);

            strokePaint.setColor(color);
            // Circle centred in the icon bounds, with a radius of half the bounds width, in the
            // translated coordinates.
            canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, bounds.width() / 2, strokePaint);

            if (tip) {
                textPaint.setColor(color);
                textPaint.setTextSize((int) Workspace.getIconTextSize(textView));
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                float height = metrics.bottom - metrics.top;
                // The baseline sits one full font height below the icon's bottom edge.
                float dy = bounds.bottom + height;
                // 提示文字
                final String text = "移到这里";

                // An x of -padding/2 + bounds.left lands at canvas x 0 once the translate is
                // applied.
                canvas.drawText(text, -padding2 + bounds.left, dy, textPaint);
            }
            canvas.setBitmap(null);
        }
        try {
            canvas.restore();
        } catch (Exception e) {
            // ignore
        }

    }

    @SuppressLint("WrongConstant")
    Bitmap renderIconShadow(BubbleTextView v) {
        final Drawable d = v.getIcon();
        if (d == null) {
            return null;
        }
        final Rect bounds = d.getBounds();
        final int width = (int) (bounds.width() * v.getScaleX());
        final int height = (int) (bounds.height() * v.getScaleY());

        // Packs the width into the high 16 bits, so 96 by 96 gives 96 << 16 | 96 = 6291552.
        final int key = (width << 16) | height;
        Bitmap buffer = bitmapCache.get(key);
        if (buffer == null) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(buffer);
            bitmapCache.put(key, buffer);
        } else {
            canvas.setBitmap(buffer);
            // A reused buffer still holds the previous icon, so it is cleared to transparent
            // first.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        canvas.save();
        canvas.scale(v.getScaleX(), v.getScaleY());
        canvas.translate(-bounds.left, -bounds.top);
        d.draw(canvas);
        canvas.restore();
        // Detaches the cached buffer so the shared canvas holds no reference to it between calls.
        canvas.setBitmap(null);
        alphaPaint.setMaskFilter(softBlur);
        // extractAlpha returns a new alpha-only bitmap blurred by the soft filter; the cached
        // buffer itself is never handed out.
        final Bitmap shadow = buffer.extractAlpha(alphaPaint, null);
        return shadow;
    }
}
