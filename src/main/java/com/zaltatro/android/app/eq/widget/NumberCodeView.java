package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The six-digit party number being typed: a row of boxes, one a digit, filled from the keypad
 * (inputDigit, deleteDigit) or all at once (setNumber). Once all six are in, the completed
 * listener hears the number.
 */
public class NumberCodeView extends View {
    private static final int LENGTH = 6;

    /** Hears the number once all its digits are in. */
    public interface CompletedListener {
        void onCodeCompleted(String number);
    }

    private final StringBuilder digits = new StringBuilder();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CompletedListener completedListener;

    public NumberCodeView(Context context) {
        this(context, null);
    }

    public NumberCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(0x80FFFFFF);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCompletedListener(CompletedListener listener) {
        completedListener = listener;
    }

    /** Adds a digit (0 to 9) at the end, while the number is not complete. */
    public void inputDigit(int digit) {
        if (digits.length() >= LENGTH || digit < 0 || digit > 9) {
            return;
        }
        digits.append(digit);
        invalidate();
        notifyIfComplete();
    }

    /** Takes the last digit away. */
    public void deleteDigit() {
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
            invalidate();
        }
    }

    /** Shows the digits of number (at most six, others left out). */
    public void setNumber(String number) {
        digits.setLength(0);
        if (number != null) {
            for (int i = 0; i < number.length() && digits.length() < LENGTH; i++) {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        invalidate();
        notifyIfComplete();
    }

    public String getNumber() {
        return digits.toString();
    }

    private void notifyIfComplete() {
        if (digits.length() == LENGTH && completedListener != null) {
            completedListener.onCodeCompleted(digits.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / LENGTH;
        float gap = cell * 0.15f;
        textPaint.setTextSize(Math.min(cell, height) * 0.6f);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = getPaddingTop() + height / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < LENGTH; i++) {
            float left = getPaddingLeft() + i * cell + gap / 2f;
            canvas.drawRect(left, getPaddingTop(), left + cell - gap, getPaddingTop() + height, boxPaint);
            if (i < digits.length()) {
                canvas.drawText(String.valueOf(digits.charAt(i)), left + (cell - gap) / 2f, baseline, textPaint);
            }
        }
    }
}
