/*
 * Draws one anti-aliased sine curve inside an ImageView, taking stroke width, start x, amplitude,
 * frequency, starting phase, speed and colour from styled attributes. Each onDraw scales the
 * amplitude to the current view height and draws the curve as one-pixel line segments around the
 * vertical middle. It then moves the phase back by speed degrees, so each redraw shows the wave
 * shifted. The setters only store values, which the next draw picks up, because none of them calls
 * invalidate.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.ResourceIds;

public class SineWaveView extends ImageView {

    // SineWave
    private Paint paint = null;
    /**
     * Pixel width from getDimension, 2 by default, applied once to the shared paint in the
     * constructor.
     */
    private float strokeWidth;
    /**
     * Height and width are recomputed at the start of every draw, so the wave follows the view's
     * size.
     */
    private int viewHeight = 0;
    private int drawableWidth = 0;
    /**
     * Left x in pixels where drawing starts; onDraw truncates it to an int.
     */
    private float startX;
    // 波形的摆动幅度 范围[0,20]
    private float amplifier;
    // 正弦函数y=sin(wx+θ)中的w 控制正弦周期
    private float frequency;
    // 正弦函数y=sin(wx+θ)中的θ 随着时间变化 达到动的效果 单位:角度
    private float phase;
    /**
     * Degrees subtracted from phase on each draw; with the default 50, the wave's phase moves by
     * 50 degrees per redraw.
     */
    private float speed;
    private int color;

    public SineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.cM);
        strokeWidth = typedArray.getDimension(0, 2.0f);                 // 获得画笔的宽度
        startX = typedArray.getDimension(1, 0.0f);                 // 获得起始横坐标

        amplifier = typedArray.getFloat(5, 5.0f);                 // 获得振幅的范围
        frequency = typedArray.getFloat(4, 2.0f);                 // 获得角速度
        phase = typedArray.getFloat(6, 0.0f);                 // 获得初始角度
        speed = typedArray.getFloat(3, 50.0f);                 // 获得θ角速度
        // 获得颜色 默认白色
        color = typedArray.getColor(2, Color.WHITE);

        // A single paint is built here and reused for every segment, so onDraw allocates nothing.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Recycle only comes after the last read; a TypedArray must not be read once it is
        // recycled.
        typedArray.recycle();
    }

    //  设置振幅
    public void setAmplifier(float a) {
        // No range check happens here; onDraw lowers anything above 20 and then applies a 4 pixel
        // floor.
        this.amplifier = a;
    }

    //  设置角速度
    public void setFrequency(float f) {
        this.frequency = f;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        int startX = (int)this.startX;
        drawableWidth = getWidth()-startX;

        // 将振幅限制在[0,20]之间
        if (amplifier > 20.0f) {
            amplifier = 20.0f;
        }

        // 将振幅转换为view高度的四分之一以内
        float ampP = amplifier / 20.0f * (viewHeight / 4);
        // Example: amplifier 1 at height 200 gives 2.5 px, which is raised to 4; zero or negative
        // values also end up at 4.
        if (ampP < 4) {  //保证静音时也有最小振幅
            ampP = 4;
        }
        float baseLine = viewHeight / 2; // 基线位于view竖直方向中央
        // Segment i runs from x=i to i+1. The angle is phase turned from degrees to radians, plus
        // frequency full turns over drawableWidth, so a frequency of 2 spans two periods.
        for (int i = startX; i < drawableWidth - 1; i++) {
            // Subtracting the sine puts crests toward the top, because screen y grows downward;
            // phase 90 at i=0 gives y = baseLine - ampP.
            float startY = baseLine
                    - (float) Math.sin(phase * 2.0f * (float) Math.PI / 360.0f
                    + frequency * (2 * Math.PI) * i / drawableWidth)
                    * ampP;
            float stopY = baseLine
                    - (float) Math.sin(phase * 2.0f * (float) Math.PI / 360.0f
                    + frequency * (2 * Math.PI) * (i + 1) / drawableWidth)
                    * ampP;
            canvas.drawLine(i, startY, i + 1, stopY, paint);

        }

        // The phase keeps decreasing with no wrap, and the new value only shows on the next
        // onDraw.
        phase -=  speed;  // 更新初始角度
    }

}
