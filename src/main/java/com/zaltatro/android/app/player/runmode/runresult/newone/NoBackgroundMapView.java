/*
 * Draws a run track as a plain polyline with start and end markers, with no map behind it.
 * setLatLng finds the bounding box of the points and picks one scale so the box fits the measured
 * size minus padding. It then turns each point into pixels with latitude flipped and stores the
 * results. onDraw shifts the canvas by the centering offset and strokes the stored path. The sizes
 * used come from onMeasure/onLayout, so setLatLng must run after measuring, and points are not
 * recomputed if the size changes later.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zaltatro.android.app.player.runmode.runresult.entity.GeoPoint;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class NoBackgroundMapView extends View {

    private ArrayList<PathPoint> points;
    private Paint paint;
    private Bitmap startBitmap, endBitmap;

    /**
     * Centering shift for the axis that has spare room after scaling; set by setLatLng and applied
     * by translate in onDraw.
     */
    private double offsetX;
    private double offsetY;
    /**
     * This 15dp value is replaced by 100dp in initView. The padding is taken off both dimensions,
     * and half of it is added to every point.
     */
    private int padding = DisplayUtils.dp2px(15f);

    /**
     * Measured size minus padding: the area the track is scaled into.
     */
    private int viewWidth;
    private int viewHeight;

    public NoBackgroundMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NoBackgroundMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLatLng(ArrayList<GeoPoint> geoPoints) {
        // Old points are always discarded, even when the new list is null or empty.
        points.clear();
        if (geoPoints != null && geoPoints.size() > 0) {
            double latitudeMax = geoPoints.get(0).getLatitude();
            double latitudeMin = geoPoints.get(0).getLatitude();
            double longitudeMin = geoPoints.get(0).getLongitude();
            double longitudeMax = geoPoints.get(0).getLongitude();


            for (int i = 0; i < geoPoints.size(); i++) {
                GeoPoint point = geoPoints.get(i);
                if (point.getLatitude() > latitudeMax) {
                    latitudeMax = point.getLatitude();
                }
                if (point.getLatitude() < latitudeMin) {
                    latitudeMin = point.getLatitude();
                }

                if (point.getLongitude() < longitudeMin) {
                    longitudeMin = point.getLongitude();
                }

                if (point.getLongitude() > longitudeMax) {
                    longitudeMax = point.getLongitude();
                }
            }
            double latitudeSize = latitudeMax - latitudeMin;
            double longitudeSize = longitudeMax - longitudeMin;
            offsetX = 0;
            offsetY = 0;
            // Use the smaller scale so the whole track fits, and center it along the other axis
            double widthScale = viewHeight / latitudeSize;
            double heightScale = viewWidth / longitudeSize;
            double scale;
            // A single location, or all points identical: a scale of 0 puts every point at
            // (padding/2, padding/2), and the half-size offset then places it at the view's
            // center.
            if (latitudeSize == 0 && longitudeSize == 0) {
                scale = 0;
                offsetX = viewWidth * 0.5;
                offsetY = viewHeight * 0.5;
            } else if (widthScale > heightScale) {
                scale = heightScale;
                offsetY = (viewHeight - latitudeSize * scale) * 0.5;
            } else {
                scale = widthScale;
                offsetX = (viewWidth - longitudeSize * scale) * 0.5;
            }
            for (GeoPoint point : geoPoints) {
                // Subtracting from the span flips the axis, so the highest latitude gets y = 0
                // (top) and the lowest longitude gets x = 0.
                double y = (latitudeSize - (point.getLatitude() - latitudeMin)) * scale;
                double x = (point.getLongitude() - longitudeMin) * scale;
                // padding / 2 is integer division and shifts each point by half the margin that
                // was removed from the size.
                double pathX = x + padding / 2;
                double pathY = y + padding / 2;
                PathPoint point1 = new PathPoint(pathX, pathY);
                points.add(point1);
                Log.i("NoBackgroundMapView", "pathX" + pathX + "  pathY" + pathY);
            }
            invalidate();
        }
    }

    private void initView() {
        points = new ArrayList<>();
        // Overrides the field initializer, so the effective margin is 100dp.
        padding = DisplayUtils.dip2px(getContext(), 100);

        initPaint();

        loadBitmaps();
    }

    private void loadBitmaps() {
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fhd);
        endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dqc);
        // Both markers are resized to a 12dp square.
        startBitmap = BitmapUtil.scaleBitmap(startBitmap, DisplayUtils.dp2px(12), DisplayUtils.dp2px(12));
        endBitmap = BitmapUtil.scaleBitmap(endBitmap, DisplayUtils.dp2px(12), DisplayUtils.dp2px(12));
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#00ce95"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 4));

        paint.setAntiAlias(true);
        // The blur softens the stroke's edges.
        paint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating first applies the offset to the path and both markers alike.
        canvas.translate((float) offsetX, (float) offsetY);
        if (points.size() > 0) {
            Path path = new Path();
            // Points are joined in list order, from the first to the last.
            path.moveTo((float) points.get(0).x, (float) points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo((float) points.get(i).x, (float) points.get(i).y);
            }
            canvas.drawPath(path, paint);
            // Each marker is centered on its point; the end marker is drawn last, so it covers the
            // start marker when the two coincide.
            canvas.drawBitmap(startBitmap, (float) points.get(0).x - startBitmap.getWidth() / 2, (float) points.get(0).y - startBitmap.getHeight() / 2, paint);
            canvas.drawBitmap(endBitmap, (float) points.get(points.size() - 1).x - endBitmap.getWidth() / 2, (float) points.get(points.size() - 1).y - endBitmap.getHeight() / 2, paint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure and onLayout store the same values; only the next setLatLng reads them.
        viewWidth = getMeasuredWidth() - padding;
        viewHeight = getMeasuredHeight() - padding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth() - padding;
        viewHeight = getMeasuredHeight() - padding;
    }
}
