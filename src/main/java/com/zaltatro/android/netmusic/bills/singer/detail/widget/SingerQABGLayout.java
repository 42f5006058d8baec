/*
 * Paints a filled rounded rectangle, with a 10 dp corner radius, behind its child views. The fill
 * follows the skin until setColor is called; from then on, skin changes no longer affect it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SingerQABGLayout extends LinearLayout implements SkinAware {
    private float cornerRadius;
    private Paint paint;
    private int color;
    private RectF rect = new RectF();
    private boolean colorOverridden;

    public SingerQABGLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SingerQABGLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint(){
        // Without this, the ViewGroup would skip onDraw and no rounded fill would appear.
        setWillNotDraw(false);
        // A transparent background leaves only the rounded shape visible.
        setBackgroundColor(Color.TRANSPARENT);
        cornerRadius = DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0f);
        // Starts with the LABEL color; a later skin update switches it to BOLD_LINE unless
        // setColor was called.
        color = SkinManager2.getInstance().getColor(SkinColorType.LABEL);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is reapplied on every draw because setColor and updateSkin change the field
        // without touching the paint.
        paint.setColor(color);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The fill is drawn before super.onDraw so it stays underneath the view's own content.
        super.onDraw(canvas);
    }

    @Override
    public void updateSkin() {
        if(!colorOverridden){
            color = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
            postInvalidate();
        }
    }

    public void setColor(int color){
        // The override is permanent: nothing resets the flag, so later skin updates leave this
        // color in place.
        this.colorOverridden = true;
        this.color = color;
        postInvalidate();
    }
}
