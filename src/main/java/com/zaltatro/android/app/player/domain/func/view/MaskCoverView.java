/*
 * Paints a darkening overlay chosen by an integer type. Type 1 draws a two-colour gradient band at
 * the top and one at the bottom, 2 fills the whole view with maskColor, and 3 draws the same top
 * band but a three-stop bottom band; 0 and any other value draw nothing. The band heights are
 * fractions of the canvas height taken from range, and each setter calls postInvalidate.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MaskCoverView extends View {

    /**
     * Selects the mask in drawMask; 0 draws nothing.
     */
    private int type = 0;

    /**
     * {colour at the top edge, colour where the top band ends}; the default runs from half-opaque
     * black to transparent.
     */
    public int[] topColors = {0x7f000000, 0x00000000};
    /**
     * Colours of the bottom band from its lower edge upward; type 1 uses only the first two, type
     * 3 uses all three.
     */
    public int[] bottomColors = {0xb3000000, 0x00000000, 0x00000000};
    /**
     * range[0] is the top band's fraction of the height and range[1] is the bottom band's.
     */
    public float[] range = {0.25f, 0.65f};
    public int maskColor = 0x7f000000;

    public MaskCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        // Clears the will-not-draw flag so drawing of this view is not skipped.
        setWillNotDraw(false);
    }

    public void setType(int type) {
        this.type = type;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The mask is painted before View.draw, so a background set on this view paints over it.
        drawMask(canvas);
        super.draw(canvas);
    }

    private void drawMask(Canvas canvas) {
        switch (type) {
            case 1:
                drawGradientMask(canvas);
                break;
            case 2:
                drawSolidMask(canvas);
                break;
            case 3:
                drawMultiStopMask(canvas);
                break;
            default:
                break;
        }
    }

    private void drawGradientMask(Canvas canvas) {
        Paint paint = new Paint();

        // Example: for a 1000 px canvas, range[0] = 0.25 gives a top band from y = 0 to 250 that
        // fades to topColors[1].
        int height = (int) (canvas.getHeight() * range[0]);
        paint.setShader(new LinearGradient(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, height,
                topColors[0], topColors[1], Shader.TileMode.CLAMP));
        Rect rect = new Rect(0, 0, canvas.getWidth(), height);
        canvas.drawRect(rect, paint);

        // With range[1] = 0.65 the bottom band is 650 px tall, spanning y = 350 to 1000.
        height = (int) (canvas.getHeight() * range[1]);
        // The gradient starts at the bottom edge and runs upward, so bottomColors[0] sits at the
        // very bottom.
        paint.setShader(new LinearGradient(canvas.getWidth() / 2, canvas.getHeight(), canvas.getWidth() / 2,
                canvas.getHeight() - height, bottomColors[0], bottomColors[1], Shader.TileMode.CLAMP));
        rect = new Rect(0, canvas.getHeight() - height, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(rect, paint);
    }

    private void drawSolidMask(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Covers the full canvas with one colour, without any gradient.
        canvas.drawRect(rect, paint);
    }

    private void drawMultiStopMask(Canvas canvas) {
        Paint paint = new Paint();

        int topHeight = (int) (canvas.getHeight() * range[0]);
        int bottomHeight = (int) (canvas.getHeight() * range[1]);

        paint.setShader(new LinearGradient(canvas.getWidth() / 2, 0,
                canvas.getWidth() / 2, topHeight,
                topColors[0], topColors[1], Shader.TileMode.CLAMP));
        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), topHeight), paint);

        paint.setShader(new LinearGradient(
                canvas.getWidth() / 2, canvas.getHeight(),
                canvas.getWidth() / 2, canvas.getHeight() - bottomHeight,
                new int[]{bottomColors[0], bottomColors[1], bottomColors[2]}, new float[]{0, 0.3f, 1},
                Shader.TileMode.CLAMP));
        canvas.drawRect(new Rect(0, canvas.getHeight() - bottomHeight, canvas.getWidth(), canvas.getHeight()), paint);
    }

    /**
     * The setters replace the arrays and schedule a redraw with postInvalidate, which can be
     * called off the main thread. Writing the public fields directly does not redraw. range needs
     * at least two values, and bottomColors needs three for type 3.
     */
    public void setRange(float[] range) {
        this.range = range;
        postInvalidate();
    }

    public void setBottomColors(int[] bottomColors) {
        this.bottomColors = bottomColors;
        postInvalidate();
    }

    public void setTopColors(int[] topColors) {
        this.topColors = topColors;
        postInvalidate();
    }
}
