package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A picture code that a form asks the user to type back before it sends: {@link #refresh()} draws a
 * new random code, {@link #verify(String)} checks what was typed against it, ignoring case.
 */
public class KGCaptcha extends View {
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code = "";

    public KGCaptcha(Context context) {
        this(context, null);
    }

    public KGCaptcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        setBackgroundColor(Color.LTGRAY);
        setMinimumWidth((int) (100 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (36 * getResources().getDisplayMetrics().density));
        refresh();
    }

    /** Draws a new code; the one before no longer verifies. */
    public void refresh() {
        StringBuilder sb = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();
        invalidate();
    }

    /** Whether the typed text is the code shown, ignoring case and surrounding blanks. */
    public boolean verify(String input) {
        return input != null && code.equalsIgnoreCase(input.trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        paint.setTextSize(h * 0.6f);
        float step = w / (float) (LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), h * 0.7f, paint);
        }
    }
}
