/*
 * Draws a background split by a slanted band into a white strip between a gradient-filled area
 * above and a gradient-filled area below. onLayout works out the band's corners from the view
 * height and two dimension resources, rebuilds the three outline paths and creates gradient
 * shaders to match them. onDraw fills the band first and then the two areas. rebuildPaths replaces
 * the paths with a band running from the top edge to the bottom edge. The view consumes every
 * touch that reaches it.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.remix.R;

public class CompeteMathBgView extends View {
    /**
     * Strip thickness and offset in pixels, read from dimension resources when the view is built.
     * onLayout and rebuildPaths halve both with integer division, so an odd value loses one pixel.
     */
    int stripWidth = getResources().getDimensionPixelSize(R.dimen.alc);
    int stripSpacing = getResources().getDimensionPixelSize(R.dimen.ald);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path topPath = new Path();
    Path bottomPath = new Path();
    Path bandPath = new Path();

    /**
     * Band corner coordinates shared by the path and shader code. onLayout stores y positions on
     * the left and right edges, while rebuildPaths reuses the same fields for x positions on the
     * top and bottom edges.
     */
    int leftTopY;
    int rightTopY;
    int leftBottomY;
    int rightBottomY;

    Shader topShader;
    Shader bottomShader;


    public CompeteMathBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = getHeight();
        int w = getWidth();

        // With h = 400, stripWidth = 100 and stripSpacing = 40, centerY is 200 and the halves are
        // 50 and 20. That gives leftTopY 170, rightTopY 130, leftBottomY 270 and rightBottomY 230,
        // so the band is 100 px tall at both edges and rises by 40 px from left to right.
        int centerY = h / 2;
        int halfStripWidth = stripWidth / 2;
        int halfStripSpacing = stripSpacing / 2;

        leftTopY = centerY - halfStripWidth + halfStripSpacing;
        rightTopY = centerY - halfStripWidth - halfStripSpacing;
        leftBottomY = centerY + halfStripWidth + halfStripSpacing;
        rightBottomY = centerY + halfStripWidth - halfStripSpacing;

        updatePaths(h, w);

        // Dropping the shaders when the bounds changed makes updateShaders build gradients whose
        // end points match the new corners; otherwise the existing ones are kept.
        if (changed) {
            topShader = null;
            bottomShader = null;
        }
        updateShaders(h, w);
    }

    /**
     * Builds three closed quads that share the band edges: the area above the band, the area below
     * it, and the band itself.
     */
    private void updatePaths(int h, int w) {
        topPath.reset();
        topPath.moveTo(0, 0);
        topPath.lineTo(w, 0);
        topPath.lineTo(w, rightTopY);
        topPath.lineTo(0, leftTopY);
        topPath.close();

        bottomPath.reset();
        bottomPath.moveTo(0, leftBottomY);
        bottomPath.lineTo(w, rightBottomY);
        bottomPath.lineTo(w, h);
        bottomPath.lineTo(0, h);
        bottomPath.close();

        bandPath.reset();
        bandPath.moveTo(0, leftTopY);
        bandPath.lineTo(w, rightTopY);
        bandPath.lineTo(w, rightBottomY);
        bandPath.lineTo(0, leftBottomY);
        bandPath.close();
    }

    private void updateShaders(int h, int w) {
        Resources resources = getResources();
        // Shaders are created when missing. onLayout clears them whenever the layout changes, so
        // the gradient endpoints follow the current size.
        if (topShader == null) {
            // The top gradient runs straight down from y 0 to the band's upper-left corner, and
            // CLAMP holds the end color past that point.
            topShader = new LinearGradient(0, 0, 0, leftTopY, new int[]{resources.getColor(R.color.y1),
                    resources.getColor(R.color.y0)}, null, Shader.TileMode.CLAMP);
        }
        if (bottomShader == null) {
            // The bottom gradient starts at rightBottomY, the highest point of the lower area, and
            // ends at the view bottom, so it spans that area's full height.
            bottomShader = new LinearGradient(w, rightBottomY, w, h, new int[]{resources.getColor(R.color.xx),
                    resources.getColor(R.color.xw)}, null, Shader.TileMode.CLAMP);
        }

    }

    /**
     * Returns true for every event, so this view consumes all touches that reach it instead of
     * letting them go to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Turns the band vertical, using half the width as the centre and the corner fields as x
     * positions. For example, width 300 with the sizes above gives 120 to 220 across the top edge
     * and 80 to 180 across the bottom. The shaders are not rebuilt, and the next onLayout replaces
     * these paths with the horizontal ones.
     */
    public void rebuildPaths() {
        int centerY = getWidth() / 2;
        int halfStripWidth = stripWidth / 2;
        int halfStripSpacing = stripSpacing / 2;

        leftTopY = centerY - halfStripWidth + halfStripSpacing;
        rightTopY = centerY - halfStripWidth - halfStripSpacing;
        leftBottomY = centerY + halfStripWidth + halfStripSpacing;
        rightBottomY = centerY + halfStripWidth - halfStripSpacing;

        topPath.reset();
        topPath.moveTo(0, 0);
        topPath.lineTo(leftTopY, 0);
        topPath.lineTo(rightTopY, getHeight());
        topPath.lineTo(0, getHeight());
        topPath.close();

        bottomPath.reset();
        bottomPath.moveTo(leftBottomY, 0);
        bottomPath.lineTo(getWidth(), 0);
        bottomPath.lineTo(getWidth(), getHeight());
        bottomPath.lineTo(rightBottomY, getHeight());
        bottomPath.close();

        bandPath.reset();
        bandPath.moveTo(leftTopY, 0);
        bandPath.lineTo(leftBottomY, 0);
        bandPath.lineTo(rightBottomY, getHeight());
        bandPath.lineTo(rightTopY, getHeight());
        bandPath.close();

        // Requests a redraw so the new paths show without waiting for a layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band is drawn with the shader cleared, because the shared Paint still holds
        // bottomShader from the previous frame. Each area's gradient is then set just before its
        // fill.
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        canvas.drawPath(bandPath, paint);

        paint.setShader(topShader);
        canvas.drawPath(topPath, paint);
        paint.setShader(bottomShader);
        canvas.drawPath(bottomPath, paint);

        super.onDraw(canvas);
    }
}
