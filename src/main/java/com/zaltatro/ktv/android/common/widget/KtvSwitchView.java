package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (the check colour when on, grey when off) with a white knob
 * at the end of its state. A tap flips it and tells the listener, unless the listener filters the
 * change; setChecked only sets the state.
 */
public class KtvSwitchView extends View implements View.OnClickListener {

    public interface OnCheckChangeListener {
        void onSwitchCheck(boolean isCheck);

        /** True stops a tap from turning the switch to isCheck (the listener tells the user why). */
        default boolean needFilter(boolean isCheck) {
            return false;
        }
    }

    private static final int UNCHECKED_COLOR = Color.parseColor("#33000000");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int checkBgColor = Color.parseColor("#2CA2F9");
    private boolean checked;
    private OnCheckChangeListener listener;

    public KtvSwitchView(Context context) {
        this(context, null);
    }

    public KtvSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setCheckBgColor(int color) {
        this.checkBgColor = color;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && listener.needFilter(!checked)) {
            return;
        }
        setChecked(!checked);
        if (listener != null) {
            listener.onSwitchCheck(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        track.set(left, top, left + w, top + h);
        paint.setColor(checked ? checkBgColor : UNCHECKED_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float knobRadius = radius * 0.8f;
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
