/*
 * Composites up to five bitmaps into one round group icon. setFrames stores the sources and marks
 * them dirty; the next layout of a square view crops each into a white-ringed circle, bites out
 * where a neighbour overlaps, and keeps the results in layoutFrames. onDraw places those tiles on
 * a white disc in a fixed pattern per count and darkens the disc when a tile's key matches the
 * playing task id from TaskFloatManager.
 */
package com.zaltatro.android.app.floattask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TaskIconView extends View {

    /**
     * Set by setFrames and cleared once onLayout has rebuilt the tiles, so later layouts reuse
     * them.
     */
    private boolean needsLayout = true;

    private List<Frame> frames = new ArrayList<>();

    private List<Frame> layoutFrames = new ArrayList<>();

    private Paint paint;

    private int borderWidth = 5;
    /**
     * How far a neighbouring tile reaches into this one, in pixels; set in onLayout, reused by
     * onDraw for spacing, and left unchanged for six or more frames.
     */
    private float overlapOffset;
    private Xfermode srcInMode;
    private Xfermode srcOutMode;

    public TaskIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int num = frames.size();
        if (num == 0) {
            layoutFrames.clear();
        }
        // Tiles are only built for a square view; otherwise the dirty flag stays set for a later
        // layout.
        if (num > 0 && needsLayout && getHeight() == getWidth()) {
            needsLayout = false;
            layoutFrames.clear();
            // In a 100 px view one icon is 95 px, two are 60 px and three or more 40 px; adding
            // the border twice gives tiles of 70 px for two and 50 px for three.
            float scale = num == 1 ? 0.95f : num == 2 ? 0.6f : 0.4f;
            float sub_icon_size_org = getWidth() * scale;
            int newIconSize = (int) (borderWidth * 2 + sub_icon_size_org);
            Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tmpPaint.setFilterBitmap(false);
            tmpPaint.setAntiAlias(true);
            tmpPaint.setColor(Color.WHITE);
            int angle = 360 / num, curAnger = 0;

            // overlapOffset is how far a neighbouring tile reaches into this one; the two-icon
            // case makes the pair span the view width. For the 50 px tile of three icons it is 12.5 px.
            if (num == 2) {
                // Two icons in a 100 px view: 2 * 70 - 100 = 40 px of overlap.
                overlapOffset = 2f * newIconSize - getWidth();
            } else if (num == 3) {
                overlapOffset = newIconSize / 2.0f / 2f;
            } else if (num == 4) {
                // Four tiles cut from -45 degrees, turning 90 each time; for 50 px tiles the
                // offset is 25 * 0.707 + 5, about 22.7 px.
                curAnger = -45;
                overlapOffset = newIconSize / 2.0f * 0.707f + borderWidth;
            } else if (num == 5) {
                overlapOffset = newIconSize / 2.0f * 0.69f + borderWidth;
            }

            for (int i = 0; i < num; i++) {
                Frame frame = frames.get(i);
                Bitmap iconBitmap = scaleBitmap(frame.bitmap, sub_icon_size_org, sub_icon_size_org);
                Bitmap circleBitmap = Bitmap.createBitmap(newIconSize, newIconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circleBitmap);
                float iconRadius = iconBitmap.getWidth() / 2f;
                float cx = borderWidth + iconRadius;
                float cy = cx;
                // For a 40 px icon and a 5 px border the centre is 25 and the ring radius 20.5,
                // just outside the icon edge.
                float borderRadius = iconRadius + borderWidth / 2f - 2f;
                tmpPaint.setStyle(Paint.Style.FILL);
                // The white disc goes first so that SRC_IN keeps only icon pixels inside it,
                // cropping the square icon to a circle.
                canvas.drawCircle(cx, cy, iconRadius, tmpPaint);
                tmpPaint.setXfermode(srcInMode);
                canvas.drawBitmap(iconBitmap, borderWidth, borderWidth, tmpPaint);
                tmpPaint.setXfermode(null);
                tmpPaint.setStyle(Paint.Style.STROKE);
                tmpPaint.setStrokeWidth(borderWidth);
                canvas.drawCircle(cx, cy, borderRadius, tmpPaint);
                // One tile, and the second of two, stay uncut; the second of two is drawn over the
                // first, so only the first needs a bite.
                if (num == 1 || (num == 2 && i > 0)) {
                    Frame newFrame = new Frame(circleBitmap, frame.key);
                    layoutFrames.add(newFrame);
                } else {
                    tmpPaint.setStyle(Paint.Style.FILL);
                    Bitmap dstBitmap = Bitmap.createBitmap(newIconSize, newIconSize, Bitmap.Config.ARGB_8888);
                    Canvas dstCanvas = new Canvas(dstBitmap);
                    // The neighbour disc sits one tile width minus the overlap from the centre, in
                    // the rotated direction; for three 50 px tiles its centre is 25 + 50 - 12.5 =
                    // 62.5 px.
                    dstCanvas.rotate(curAnger, cx, cy);
                    dstCanvas.drawCircle(cx + newIconSize - overlapOffset, cy, borderRadius, tmpPaint);
                    tmpPaint.setXfermode(srcOutMode);
                    // With the rotation undone, SRC_OUT copies only tile pixels outside the
                    // neighbour disc, leaving a curved bite.
                    dstCanvas.rotate(-curAnger, cx, cy);
                    dstCanvas.drawBitmap(circleBitmap, 0, 0, tmpPaint);
                    curAnger = (curAnger + angle) % 360;
                    Frame newFrame = new Frame(dstBitmap, frame.key);
                    layoutFrames.add(newFrame);
                }
            }
        }
    }

    /**
     * Only marks tiles dirty; they are rebuilt on the next layout of a square view.
     */
    public void setFrames(List<Frame> frames) {
        this.frames = frames;
        needsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int num = layoutFrames.size();
        if (num == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        paint.setXfermode(null);
        // Setting an opaque colour also resets the alpha of 50 left by the previous draw's
        // overlay.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(w / 2.0f, h / 2.0f, w / 2.0f, paint);
        // Saved so the overlay can return to untranslated coordinates after the two-icon shift.
        canvas.save();
        if (num == 1) {
            Bitmap drawBitmap = layoutFrames.get(0).bitmap;
            canvas.drawBitmap(drawBitmap, (w - drawBitmap.getWidth()) / 2, (h - drawBitmap.getHeight()) / 2, paint);
        } else {
            float stokeWidthOffset = borderWidth / 2f;
            if (num == 2) {
                Bitmap drawBitmap = layoutFrames.get(0).bitmap;
                // For a 100 px view with 70 px tiles and 40 px overlap, startX is (100 - 140 + 40)
                // / 2 = 0, and the second tile is shifted 30 px.
                float p1 = w - drawBitmap.getWidth() * 2 + overlapOffset;
                float p2 = h - drawBitmap.getHeight();
                float startX = p1 / 2f;
                float startY = p2 / 2f;
                canvas.drawBitmap(drawBitmap, startX, startY, paint);
                canvas.translate(drawBitmap.getWidth() - overlapOffset, 0);
                canvas.drawBitmap(layoutFrames.get(1).bitmap, startX, startY, paint);
            } else if (num == 3) {
                Bitmap drawBitmap = layoutFrames.get(0).bitmap;
                // For 50 px tiles in a 100 px view the interval is 37.5; tile 0 sits lower left,
                // tile 1 is lifted to the top and tile 2 is moved right.
                float interval = drawBitmap.getWidth() - overlapOffset;
                float p1 = w - (drawBitmap.getWidth() * 2) + overlapOffset;
                float startX = p1 / 2f;
                float startY = h / 2.0f + (interval * 0.866f) / 2f - drawBitmap.getHeight() / 2f;
                canvas.drawBitmap(layoutFrames.get(0).bitmap, startX, startY, paint);
                int saveCount = canvas.save();
                canvas.translate(interval / 2.0f, -interval * 0.866f - stokeWidthOffset);
                canvas.drawBitmap(layoutFrames.get(1).bitmap, startX, startY, paint);
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                canvas.translate(interval + stokeWidthOffset, 0);
                canvas.drawBitmap(layoutFrames.get(2).bitmap, startX, startY, paint);
                canvas.restoreToCount(saveCount);
            } else if (num == 4) {
                Bitmap drawBitmap = layoutFrames.get(0).bitmap;
                // The tiles form a diamond in the order bottom, left, top, right, each nudged
                // inward by half the border.
                float startX = (w - drawBitmap.getWidth() * 2) / 2f;
                float startY = (h - drawBitmap.getHeight()) / 2f;
                canvas.drawBitmap(layoutFrames.get(0).bitmap, startX + drawBitmap.getWidth() / 2f, startY + drawBitmap.getHeight() / 2f - stokeWidthOffset, paint);
                canvas.drawBitmap(layoutFrames.get(1).bitmap, startX + stokeWidthOffset, startY, paint);
                canvas.drawBitmap(layoutFrames.get(2).bitmap, startX + drawBitmap.getWidth() / 2f, startY - drawBitmap.getHeight() / 2f + stokeWidthOffset, paint);
                canvas.drawBitmap(layoutFrames.get(3).bitmap, startX + drawBitmap.getWidth() - stokeWidthOffset, startY, paint);
            } else if (num == 5) {
                Bitmap drawBitmap = layoutFrames.get(0).bitmap;
                final float percent1 = 0.588f;
                // Tiles run clockwise from the lower left: 0 lower left, 1 upper left, 2 top, 3
                // upper right, 4 lower right.
                float diffX = drawBitmap.getWidth() / 2f * percent1;
                float leftX = w / 2.0f - diffX - drawBitmap.getWidth() / 2f;
                final float percent = 0.81f;
                float startY = (h / 2.0f) + drawBitmap.getWidth() / 2f * percent - drawBitmap.getHeight() / 2f;
                canvas.drawBitmap(layoutFrames.get(0).bitmap, leftX, startY, paint);
                canvas.drawBitmap(layoutFrames.get(2).bitmap, w / 2.0f - drawBitmap.getWidth() / 2f, h / 2.0f - drawBitmap.getHeight(), paint);
                canvas.drawBitmap(layoutFrames.get(4).bitmap, w / 2.0f + diffX - drawBitmap.getWidth() / 2f, startY, paint);

                float halfSize = drawBitmap.getWidth() / 2f;
                final float percent2 = 0.951f;
                canvas.drawBitmap(layoutFrames.get(1).bitmap, w / 2.0f - halfSize * percent2 - drawBitmap.getWidth() / 2f, h / 2.0f - drawBitmap.getHeight() / 2f * 0.31f - drawBitmap.getHeight() / 2f, paint);
                canvas.drawBitmap(layoutFrames.get(3).bitmap, w / 2.0f + halfSize * percent2 - drawBitmap.getWidth() / 2f, h / 2.0f - drawBitmap.getHeight() / 2f * 0.31f - drawBitmap.getHeight() / 2f, paint);
            }
        }
        String playId = TaskFloatManager.getInstance().getPlayingTaskId();
        // TextUtils.equals treats two nulls as equal, so a null playing id matches a tile with a
        // null key.
        if (Frame.containsKey(layoutFrames, playId)) {
            canvas.restore();
            paint.setColor(Color.BLACK);
            paint.setAlpha(50);
            canvas.drawCircle(w / 2.0f, h / 2.0f, w / 2.0f, paint);
        }
    }

    public static class Frame {

        public final Bitmap bitmap;

        public final String key;

        public Frame(Bitmap bitmap, String key) {
            // A null bitmap is replaced by a 1 x 1 bitmap, so bitmap is never null.
            this.bitmap = bitmap == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : bitmap;
            this.key = key;
        }

        public static boolean containsKey(List<Frame> list, String key) {
            for (Frame item : list) {
                if (TextUtils.equals(item.key, key)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Returns bm itself when it already has the requested size; otherwise a filtered scaled copy,
     * for example 200 x 200 to 40 x 40 scales by 0.2 on each axis.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float newWidth, float newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth;
        float scaleHeight;
        if (width != newWidth || height != newHeight) {
            scaleWidth = newWidth / width;
            scaleHeight = newHeight / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                    true);
        }
        return bm;
    }
}
