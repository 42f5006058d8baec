/*
 * A touch-driven cropping view: it keeps a list of CropBox overlays, draws them over the image,
 * and copies the view's image matrix into each box whenever the base class lays out, zooms or
 * pans. Touches take one of two paths, chosen by moveImageMode. The image path pans and
 * pinch-scales the picture under the first box's cropRect, clamped so that the crop rect stays
 * covered by the image. The box path selects, moves or resizes boxes and then zooms toward the box
 * that was touched. The context must be a CropImageActivity, whose locked, boxSelectMode and
 * selectedBox fields are read and written here.
 */
package com.zaltatro.fanxing.allinone.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.android.common.imagecrop.ImageViewTouchBase;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {
    /**
     * Boxes are drawn and hit-tested in list order. Index 0 is the only box that panning, pinch
     * scaling, centring and getCropRect use.
     */
    ArrayList<CropBox> cropBoxes = new ArrayList();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1 equals statePointerOne, so the first image touch starts in the single-pointer pan
        // state.
        touchState = 1;
    }

    /**
     * The hitTest code found on ACTION_DOWN, passed unchanged to moveBy for every later move of
     * the same gesture.
     */
    int hitMode;
    float lastTouchX;
    float lastTouchY;
    CropBox activeBox = null;
    boolean moveImageMode = true;


    /**
     * The last pointer position applied to a pan. It only advances when a nonzero clamped step is
     * applied, so truncated sub-pixel motion builds up instead of being lost.
     */
    private float panLastX = 0F;
    private float panLastY = 0F;

    /**
     * The two-finger positions from the previous pinch step; their distance is the denominator of
     * the next scale ratio.
     */
    private float pinchX0 = 0F;
    private float pinchY0 = 0F;
    private float pinchX1 = 0F;
    private float pinchY1 = 0F;

    private final int statePointerOne = 1;
    private final int statePointerDown = 2;
    private final int statePinching = 3;
    private int touchState;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Box matrices are refreshed only once LyricsParser.getBitmap() returns a bitmap.
        if (LyricsParser.getBitmap() != null) {
            for (CropBox box : cropBoxes) {
                // Each box copies the matrix rather than sharing it, so panBy below can
                // post-translate a box's copy on its own.
                box.imageMatrix.set(getImageMatrix());
                box.updateRect();

                if (box.zoomOnLayout) {
                    zoomToBox(box);
                }
            }
        }
    }

    @Override
    protected void zoomTo(float f, float f2, float f3) {
        super.zoomTo(f, f2, f3);
        for (CropBox box : cropBoxes) {
            box.imageMatrix.set(getImageMatrix());
            box.updateRect();
        }
    }

    @Override
    protected void panBy(float f, float f2) {
        super.panBy(f, f2);

        // Keeps the boxes fixed to the image: the same offset the image moved by is
        // post-translated onto each box's matrix.
        for (int i = 0; i < cropBoxes.size(); ++i) {
            CropBox box = cropBoxes.get(i);
            box.imageMatrix.postTranslate(f, f2);
            box.updateRect();
        }
    }


    private void selectBoxAt(MotionEvent event) {
        // First pass clears dimming on every box, so at most one box ends up dimmed after the
        // second pass.
        for (int i = 0; i < cropBoxes.size(); i++) {
            CropBox box = cropBoxes.get(i);
            box.setDimmed(false);
            box.updateRect();
        }
        for (int i = 0; i < cropBoxes.size(); i++) {
            CropBox box = cropBoxes.get(i);
            int hit = box.hitTest(event.getX(), event.getY());
            // 1: the point is not on this box
            if (hit == 1) {
                continue;
            }
            // Only the first box under the point is considered. It is dimmed only if it is not
            // focused; either way the scan stops there.
            if (!box.isFocused()) {
                box.setDimmed(true);
                box.updateRect();
            }
            break;
        }
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CropImageActivity context = (CropImageActivity) getContext();
        // While the activity is locked, every touch is refused by returning false.
        if (context.locked) {
            return false;
        }

        if (moveImageMode) {
            return handleImageTouch(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (context.boxSelectMode) {
                    selectBoxAt(event);
                } else if (activeBox != null) {
                    // Moves by the delta since the previous event, then advances the anchor, so
                    // each MOVE applies only new motion. Example: anchor 100 and event at 112
                    // moves 12, and the anchor becomes 112.
                    activeBox.moveBy(hitMode,
                            event.getX() - lastTouchX,
                            event.getY() - lastTouchY);

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    keepBoxInView(activeBox);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (context.boxSelectMode) {
                    selectBoxAt(event);
                } else {
                    // The first box whose hit test is not 1 wins; boxes later in the list are
                    // ignored even if they also contain the point.
                    for (int i = 0; i < cropBoxes.size(); i++) {
                        CropBox box = cropBoxes.get(i);
                        int hit = box.hitTest(event.getX(), event.getY());
                        // 1: not on this box; 32: inside the box, so the box is moved
                        if (hit != 1) {
                            hitMode = hit;
                            activeBox = box;

                            lastTouchX = event.getX();
                            lastTouchY = event.getY();

                            activeBox.setDragMode(hit == 32
                                    ? CropBox.DragMode.Move
                                    : CropBox.DragMode.Grow);

                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (context.boxSelectMode) {
                    // The first focused box becomes the activity's selectedBox. Every other box is
                    // made focusable, the view zooms to the chosen box, and select mode ends. The
                    // early return skips the centring below.
                    for (int i = 0; i < cropBoxes.size(); i++) {
                        CropBox box = cropBoxes.get(i);
                        if (box.isFocused()) {
                            context.selectedBox = box;
                            for (int j = 0; j < cropBoxes.size(); j++) {
                                if (j != i) cropBoxes.get(j).setFocusable(true);
                            }
                            zoomToBox(box);
                            ((CropImageActivity) getContext()).boxSelectMode = false;
                            return true;
                        }
                    }
                } else if (activeBox != null) {
                    zoomToBox(activeBox);
                    activeBox.setDragMode(CropBox.DragMode.None);
                }
                // Cleared on every UP, so a MOVE with no preceding DOWN on a box does nothing.
                activeBox = null;
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // During moves the image is re-centred only at scale 1, so panning works only
                // while zoomed in.
                if (getScale() == 1F) {
                    center(true, true);
                }
                break;
        }

        return true;
    }

    public boolean handleImageTouch(MotionEvent event) {
        // A small state machine. The first multi-pointer event records the baseline finger
        // positions, the next one enters pinching, and dropping back to one pointer resets the
        // baseline.
        if (event.getPointerCount() > 1) { // > 1 - pinch
            if (touchState == statePointerOne) {
                touchState = statePointerDown;
                pinchX0 = event.getX(0);
                pinchY0 = event.getY(0);
                pinchX1 = event.getX(1);
                pinchY1 = event.getY(1);
            } else if (touchState == statePointerDown) {
                touchState = statePinching;
            }
        } else { // <= 1 - pan
            if (touchState == statePointerDown || touchState == statePinching) {
                pinchX0 = pinchY0 = pinchX1 = pinchY1 = 0F;
                // Re-anchors the pan at the remaining finger, so lifting one finger of a pinch
                // does not make the image jump by the gap between fingers.
                panLastX = event.getX();
                panLastY = event.getY();
            }
            touchState = statePointerOne;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                panLastX = event.getX();
                panLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == statePinching) {
                    float pinch_X0 = event.getX(0);
                    float pinch_Y0 = event.getY(0);
                    float pinch_X1 = event.getX(1);
                    float pinch_Y1 = event.getY(1);

                    float lenX = Math.abs(pinchX1 - pinchX0);
                    float lenY = Math.abs(pinchY1 - pinchY0);
                    float lenX1 = Math.abs(pinch_X1 - pinch_X0);
                    float lenY1 = Math.abs(pinch_Y1 - pinch_Y0);
                    float len = (float) Math.sqrt(lenX1 * lenX1 + lenY1 * lenY1);
                    float len0 = (float) Math.sqrt(lenX * lenX + lenY * lenY);

                    if (len0 > 0) {
                        // The ratio of the current finger distance to the previous one. Example:
                        // 100 px apart before and 150 px now gives 1.5. The baseline then moves to
                        // the current points, so each step scales incrementally.
                        float scale = len / len0;
                        scaleImage(scale);

                        pinchX0 = pinch_X0;
                        pinchY0 = pinch_Y0;
                        pinchX1 = pinch_X1;
                        pinchY1 = pinch_Y1;
                    }
                } else if (touchState == statePointerOne) {
                    int x = (int) (event.getX() - panLastX);
                    int y = (int) (event.getY() - panLastY);

                    Point point = clampTranslation(x, y);
                    x = point.x;
                    y = point.y;

                    if (x != 0 || y != 0) {
                        // Calls the base panBy directly, so this class's per-box translation loop
                        // is skipped. The image moves under boxes that stay where they are on
                        // screen.
                        super.panBy(x, y);
                        super.setImageMatrix(getImageViewMatrix());
                        panLastX = event.getX();
                        panLastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the image is shifted so the view's centre lines up with the centre of
                // the first box's crop rect.
                centerOnCropRect();
                break;
        }

        return true;
    }

    private void centerOnCropRect() {
        Rect rect = new Rect();
        getDrawingRect(rect);

        CropBox box0 = cropBoxes.size() > 0 ? cropBoxes.get(0) : null;
        Rect cropRect = box0 != null ? box0.cropRect : null;
        if (cropRect == null) {
            return;
        }

        int x = rect.centerX() - cropRect.centerX();
        int y = rect.centerY() - cropRect.centerY();

        if (x != 0 || y != 0) {
            translateBy(x, y);
        }
    }

    private void scaleImage(float scale) {
        // Zoom-in is refused once value 0 of getZoomMatrix() times the step would reach 4. Zooming
        // out is never blocked by this check.
        if (scale > 1 && getValue(getZoomMatrix(), 0) * scale >= 4F) {
            return;
        }

        final CropBox box0 = cropBoxes != null && cropBoxes.size() > 0 ? cropBoxes.get(0) : null;
        if (box0 == null) {
            return;
        }
        final Rect cropRect = box0 != null ? box0.cropRect : null;

        Bitmap bitmap = LyricsParser != null ? LyricsParser.getBitmap() : null;

        if (bitmap == null)
            return;

        Point point = null;

        Matrix matrix = getImageViewMatrix();
        RectF imageRect = new RectF(0.0F, 0.0F, (float) bitmap.getWidth(), (float) bitmap.getHeight()); // 图片原始边界
        matrix.mapRect(imageRect);// 图片至当前未知的边界

        if (scale < 1F) {
            // When shrinking stops once the displayed image already matches the crop rect exactly
            // in width or height.
            if (imageRect.width() == cropRect.width() || imageRect.height() == cropRect.height()) {
                return;
            }
        }

        matrix = new Matrix();
        // A trial scale about the image's own centre, used only to test whether the crop rect
        // would still be covered.
        matrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY());

        RectF scaledImageRect = new RectF(imageRect);
        matrix.mapRect(scaledImageRect);

        if (scaledImageRect.contains(new RectF(cropRect.left, cropRect.top, cropRect.right,
                cropRect.bottom)) && scale != 1F) { // 如果裁切框包含在图片中
            // If still covered, the real scale is applied about the crop rect's centre instead, so
            // the crop area stays put on screen.
            EaseOutInterpolator.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            setImageMatrix(getImageViewMatrix());
        } else if (scale < 1F) {
            // 调整到原来边框顶点
            float scaleWidth = imageRect.width() / cropRect.width();
            float scaleHeight = imageRect.height() / cropRect.height();
            if (scaleWidth <= 1F || scaleHeight <= 1F) {
                return;
            }

            // 寻找离图片边框顶点的距离
            float w0 = pointDistance(cropRect.left, cropRect.top, imageRect.left, imageRect.top);
            float w1 = pointDistance(cropRect.left, cropRect.bottom, imageRect.left,
                    imageRect.bottom);
            float w2 = pointDistance(cropRect.right, cropRect.bottom, imageRect.right,
                    imageRect.bottom);
            float w3 = pointDistance(cropRect.right, cropRect.top, imageRect.right, imageRect.top);

            // Picks the crop corner closest to the matching image corner; ties go to the first in
            // the order top-left, bottom-left, bottom-right, top-right.
            float f = Math.min(w0, w1);
            f = Math.min(f, w2);
            f = Math.min(f, w3);

            if (f == w0) {
                point = new Point(cropRect.left, cropRect.top);
            } else if (f == w1) {
                point = new Point(cropRect.left, cropRect.bottom);
            } else if (f == w2) {
                point = new Point(cropRect.right, cropRect.bottom);
            } else if (f == w3) {
                point = new Point(cropRect.right, cropRect.top);
            }

            if (point == null) {
                return;
            }

            float fw = Math.max(Math.abs(imageRect.left - point.x),
                    Math.abs(imageRect.right - point.x));
            float fh = Math.max(Math.abs(imageRect.top - point.y),
                    Math.abs(imageRect.bottom - point.y));

            // These are the smallest factors, about the chosen corner, that keep the crop rect
            // inside the image. Example: image from 0 to 1000 and crop from 100 to 400 with the
            // left corner chosen gives fw = 900 and scaleWidth = 300/900 ≈ 0.33. Taking the max
            // with the requested scale means the shrink can never go past that limit.
            scaleWidth = cropRect.width() / fw;
            scaleHeight = cropRect.height() / fh;

            float scaleFocus = Math.max(scale, Math.max(scaleWidth, scaleHeight));

            EaseOutInterpolator.postScale(scaleFocus, scaleFocus, point.x, point.y);

            setImageMatrix(getImageViewMatrix());
        }
    }

    private float pointDistance(float x0, float y0, float x1, float y1) {
        float x = x1 - x0;
        float y = y1 - y0;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Limits a pan delta so the image edges never move inside the first box's crop rect. With no
     * box the delta passes unchanged; with no bitmap it becomes zero.
     */
    private Point clampTranslation(int x, int y) {
        final CropBox box0 = cropBoxes != null && cropBoxes.size() > 0 ? cropBoxes.get(0) : null;
        if (box0 == null) {
            return new Point(x, y);
        }
        final Rect cropRect = box0 != null ? box0.cropRect : null;

        Bitmap bitmap = LyricsParser.getBitmap();
        if (bitmap == null) {
            return new Point(0, 0);
        }

        Matrix matrix = getImageViewMatrix();
        RectF imageRect = new RectF(0.0F, 0.0F, (float) bitmap.getWidth(), (float) bitmap.getHeight()); // 图片原始边界
        matrix.mapRect(imageRect);// 图片至当前未知的边界

        if (x > 0) {
            // Moving right is allowed only up to the gap between the image's left edge and the
            // crop's left edge. Example: crop left 100, image left 80, request 50 gives 20. If
            // there is no gap, the step is 0.
            int dx = cropRect.left - (int) imageRect.left; // 裁切框的边和图片的边的距离
            if (dx > 0)
                x = Math.min(dx, x);
            else
                x = 0;
        } else if (x < 0) {
            // The mirror case for moving left, using the right edges; dx is negative while the
            // image still extends past the crop.
            int dx = cropRect.right - (int) imageRect.right;
            if (dx < 0)
                x = Math.max(dx, x);
            else
                x = 0;
        }

        if (y > 0)
        {
            int dx = cropRect.top - (int) imageRect.top;
            if (dx > 0)
                y = Math.min(y, dx);
            else
                y = 0;
        }
        else if (y < 0)
        {
            int dx = cropRect.bottom - (int) imageRect.bottom;
            if (dx < 0)
                y = Math.max(y, dx);
            else
                y = 0;
        }

        return new Point(x, y);
    }

    public Rect getCropRect() {
        final CropBox box0 = cropBoxes != null && cropBoxes.size() > 0 ? cropBoxes.get(0) : null;
        if (box0 == null)
            return null;
        final Rect cropRect = box0 != null ? box0.cropRect : null;

        final Bitmap bitmap = LyricsParser != null ? LyricsParser.getBitmap() : null;
        if (bitmap == null)
            return null;

        // compute displayed rect
        final Matrix matrix = getImageViewMatrix();

        RectF imageRect = new RectF(0.0F, 0.0F, (float) bitmap.getWidth(), (float) bitmap.getHeight()); // 图片原始边界
        matrix.mapRect(imageRect);// 图片至当前未知的边界

        //裁剪结果
        final RectF cropResultRect = new RectF(cropRect);
        // Makes the crop rect relative to the displayed image's top-left corner, and dividing by
        // the matrix's value 0 turns screen pixels into bitmap pixels. Example: crop left 300,
        // image left 100, value 2 gives bitmap x 100. The y axis is divided by the same value.
        cropResultRect.offset(-imageRect.left, -imageRect.top); // 把原点移动到图片左上角

        // 实际结果
        float scale = getValue(matrix, 0);
        Rect rect = new Rect((int) (cropResultRect.left / scale), (int) (cropResultRect.top / scale),
                (int) (cropResultRect.right / scale), (int) (cropResultRect.bottom / scale));

        return rect;
    }

    private void keepBoxInView(CropBox box) {
        Rect cropRect = box.cropRect;
        // Positive x or y means the box sticks out past the left or top edge and must shift right
        // or down. The right or bottom overflow, which is zero or negative, is used only when the
        // left or top one is zero.
        int x = Math.max(0, getLeft() - cropRect.left);
        int dx = Math.min(0, getRight() - cropRect.right);
        int y = Math.max(0, getTop() - cropRect.top);
        int dy = Math.min(0, getBottom() - cropRect.bottom);

        if (x == 0) {
            x = dx;
        }
        if (y == 0) {
            y = dy;
        }

        if (x != 0 || y != 0) {
            translateBy(x, y);
        }
    }

    private void zoomToBox(CropBox box) {
        Rect cropRect = box.cropRect;

        float boxWidth = cropRect.width();
        float boxHeight = cropRect.height();

        final float viewPercent = 0.6f;
        // The target is the zoom at which the box fills 60% of the view's tighter dimension.
        // Example: a 1000×800 view and a 200×200 box at scale 1 gives min(3, 2.4) = 2.4.
        float multiple = Math.min(getWidth() / boxWidth * viewPercent,
                getHeight() / boxHeight * viewPercent);
        // The result is never below 1. An animated zoom runs only if it differs from the current
        // scale by more than 10% of the target; in the example, |2.4 − 1| / 2.4 ≈ 0.58, so it
        // zooms.
        multiple = Math.max(1F, multiple * getScale());
        boolean shouldZoom = Math.abs(multiple - getScale()) / multiple > 0.1;

        if (shouldZoom) {
            float[] point = new float[] { box.boxF.centerX(), box.boxF.centerY() };
            // The box's centre is mapped through the image matrix, so the zoom pivots on where the
            // box appears on screen.
            getImageMatrix().mapPoints(point);
            animateZoomTo(multiple, point[0], point[1],
                    300f);
        }

        // Runs whether or not a zoom happened, nudging the box back inside the view's edges.
        keepBoxInView(box);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Boxes are drawn after the image, in list order, so later boxes paint over earlier ones.
        for (int i = 0; i < cropBoxes.size(); ++i) {
            CropBox cropBox = cropBoxes.get(i);
            cropBox.draw(canvas);
        }
    }

    public void addCropBox(CropBox cropBox) {
        cropBoxes.add(cropBox);
        // Redraws at once so the new box appears; its matrix is first synced on the next layout,
        // zoom or pan.
        invalidate();
    }
}
