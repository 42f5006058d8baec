package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A user's gender mark: ♂ for 1, ♀ for 0, nothing for an unknown gender. */
public class KGSexImageView extends ImageView {

    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int sex = -1;
    private int manColor = 0xFF2CA2F9;
    private int womanColor = 0xFFFF6E9C;

    public KGSexImageView(Context context) {
        this(context, null);
    }

    public KGSexImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGSexImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSex(int sex) {
        this.sex = sex;
        invalidate();
    }

    public int getSex() {
        return sex;
    }

    /** The male mark's colour, as "#rrggbb". */
    public void setGenderManColor(String color) {
        manColor = Color.parseColor(color);
        invalidate();
    }

    public void setGenderWomanColor(String color) {
        womanColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sex != SEX_MALE && sex != SEX_FEMALE) {
            return;
        }
        paint.setColor(sex == SEX_MALE ? manColor : womanColor);
        paint.setTextSize(Math.min(getWidth(), getHeight()) * 0.9f);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(sex == SEX_MALE ? "\u2642" : "\u2640", getWidth() / 2f, y, paint);
    }
}
