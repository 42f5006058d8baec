/*
 * Draws up to five layered sine curves as Paths; each later curve is thinner, more transparent and
 * lower in amplitude, and all are pinched to zero at the left and right by a parabolic envelope.
 * The constructor reads attributes, clamps the line count and the amplitude, and then initPaths
 * fills per-line paint, path and amplitude lists that onDraw reads by the same index. Each draw
 * rebuilds every path, strokes it, and then adds speed to the phase, which is in radians here.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.ResourceIds;

import java.util.ArrayList;

public class SiriSineWaveView extends ImageView{

    /**
     * paints, paths and amplitudes are parallel lists indexed by line number and are always
     * rebuilt together in initPaths.
     */
    private ArrayList<Paint> paints;
    private ArrayList<Path> paths;
    /**
     * Per-line stroke widths; the array length caps the line count in setNumber, and entry 0 is
     * also kept as a vertical margin in onDraw.
     */
    private int[] strokeWidths = new int[]{6, 4, 2, 2, 1};
    private final int maxPoints = 30;
    // SineWave
    private int viewHeight = 0;
    private int drawWidth = 0;
    private float startX;
    // 正弦函数y=sin(wx+θ)中的w 控制正弦周期
    private float frequency;
    // 正弦函数y=sin(wx+θ)中的θ 随着时间变化 达到动的效果
    private float phase;
    /**
     * Overall amplitude as a fraction of the usable half height, at most 1.
     */
    private float amplifier;
    private float speed;
    private int strokeColor;
    private int number;//线的数量
    private ArrayList<Float> amplitudes;
    /**
     * setNumber and setAmplifier must run before initPaths, which reads number, amplifier and
     * strokeColor to build the lists.
     */
    public SiriSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.cM);
        startX = typedArray.getDimension(1, 0.0f);                 // 获得起始横坐标
        frequency = typedArray.getFloat(4, 2.0f);                 // 获得角速度
        // Phase and speed go straight into Math.sin, so both are in radians here, not degrees.
        phase = typedArray.getFloat(6, -0.15f);                 // 获得初始角度
        speed = typedArray.getFloat(3, -0.6f);                 // 获得θ角速度
        strokeColor = typedArray.getColor(2, Color.DKGRAY);
        setNumber(typedArray.getInt(7, 4));
        setAmplifier(typedArray.getFloat(5, 0.3f));
        initPaths(getNumber());
        typedArray.recycle();
    }

    //  设置振幅
    private void setAmplifier(float max) {
        // Only the upper bound is clamped; this is called only from the constructor, so amplitudes
        // already built do not change later.
        this.amplifier = max > 1.0f ? 1.0f : max;
    }

    //  设置角速度
    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 初始化canvas绘制要用的路径和画笔
     * @param number 线的数量
     */
    public  void initPaths(int number) {
        paints = new ArrayList<>(number);
        paths = new ArrayList<>(number);
        amplitudes = new ArrayList<>(number);
        for (int a = 0; a < number; a++) {
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setColor(strokeColor);
            tempPaint.setStrokeWidth(strokeWidths[a]);
            tempPaint.setStyle(Paint.Style.STROKE);
            tempPaint.setAlpha(256 - a * 30); // 不透明度 256 - 30a

            paints.add(tempPaint);
            paths.add(new Path());
            // Amplitudes fall off linearly: with number 4 and amplifier 0.3, lines get 0.3, 0.225,
            // 0.15 and 0.075.
            amplitudes.add((number - a) * amplifier / (number));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        int startX = (int) this.startX;
        drawWidth = getWidth() - startX;
        int half = viewHeight / 2;
        // Example: height 100 gives half 50 and maxAmp 44, so the thickest 6 px line stays inside
        // the view at its peak.
        float maxAmp = half - strokeWidths[0];  // 留出最粗线条的宽度
        float baseLine = viewHeight / 2; // 基线位于view竖直方向中央
        // Paths are cleared on each draw and begin at (0, baseLine) even when startX is larger, so
        // the first segment runs in from the left edge.
        for (Path a : paths) {
            a.reset();
            a.moveTo(0, baseLine);
        }
        // For each column, every line gets envelope times its amplitude times maxAmp times the
        // sine; adding v to baseLine puts positive sine values below the middle.
        for (int b = startX; b < drawWidth - 1; b++) {
            for (int a = 0; a < paths.size(); a++) {
                double v = envelope(b, drawWidth) * amplitudes.get(a) * maxAmp
                        * Math.sin((b * 2 * Math.PI / drawWidth) * frequency
                        + phase);
                paths.get(a).lineTo(b, (float) (baseLine + v));
            }
        }
        for (int a = 0; a < paths.size(); a++) {
            canvas.drawPath(paths.get(a), paints.get(a));
        }
        // Advancing the phase after drawing means the change shows on the next onDraw.
        phase += speed; // 更新初始角度
    }

    /**
     * 计算包络值
     */
    private double envelope(int x, float maxX) {
        float scale = 2f / maxX;
        float x2 = maxX / 2f;
        float innerValue = scale * (x - x2);
        return 1 - Math.pow(innerValue, 2);
    }

    public int getNumber() {
        return number;
    }

    /**
     * The count is capped at the array length only; changing it afterwards needs
     * initPaths(getNumber()) to rebuild the lists, and 0 leaves them empty.
     */
    public void setNumber(int number) {
        this.number = number > strokeWidths.length ? strokeWidths.length : number;
    }


    /**
     * setColor also overwrites alpha, so each paint's per-line alpha is saved and put back; the
     * stored colour is what a later initPaths uses.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
        for (Paint paint : paints) {
            int alpha = paint.getAlpha();
            paint.setColor(this.strokeColor);
            paint.setAlpha(alpha);
        }
    }


}
