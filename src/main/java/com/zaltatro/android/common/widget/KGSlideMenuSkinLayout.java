package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * The on/off switch of the settings rows: a rounded track with a round knob, at the right when
 * on. Its owner turns it over on a click and calls {@link #updateSkin()}.
 */
public class KGSlideMenuSkinLayout extends LinearLayout {

    private static final int ON_COLOR = 0xFF2CA2F9;
    private static final int OFF_COLOR = 0xFFCCCCCC;
    private static final int SPECIAL_ON_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean skinEnable = true;
    private boolean specialPalette;
    private boolean useAlphaBg;
    private BitmapDrawable normalDrawable;

    public KGSlideMenuSkinLayout(Context context) {
        this(context, null);
    }

    public KGSlideMenuSkinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSwitchChecked() {
        return checked;
    }

    public boolean isSwitchOn() {
        return checked;
    }

    /** The track drawn while off, in place of the plain grey one. */
    public void setNormalDb(BitmapDrawable drawable) {
        normalDrawable = drawable;
        invalidate();
    }

    /** false: fixed colours instead of the skin's. */
    public void setSkinEnable(boolean enable) {
        skinEnable = enable;
        invalidate();
    }

    /** true: the colours of pages with their own palette (a light knob on a coloured header). */
    public void setSpecialPagePaletteEnable(boolean enable) {
        specialPalette = enable;
        invalidate();
    }

    /** true: a see-through track, for dark backgrounds. */
    public void setUseAlphaBg(boolean useAlphaBg) {
        this.useAlphaBg = useAlphaBg;
        invalidate();
    }

    public void updateSkin() {
        invalidate();
    }

    public void refreshSkin() {
        invalidate();
    }

    public void refreshState() {
        invalidate();
    }

    public void refreshSwitch() {
        invalidate();
    }

    public void refreshSwitchState() {
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(dp(44) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dp(24) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = Math.min(dp(24), bottom - getPaddingTop());
        float top = getPaddingTop() + (bottom - getPaddingTop() - h) / 2;
        float left = Math.max(getPaddingLeft(), right - dp(44));
        track.set(left, top, right, top + h);
        float r = h / 2;
        if (!checked && normalDrawable != null) {
            normalDrawable.setBounds((int) track.left, (int) track.top, (int) track.right, (int) track.bottom);
            normalDrawable.draw(canvas);
        } else {
            int color = checked ? (specialPalette ? SPECIAL_ON_COLOR : ON_COLOR) : OFF_COLOR;
            if (!skinEnable && checked) {
                color = ON_COLOR;
            }
            paint.setColor(color);
            paint.setAlpha(useAlphaBg && !checked ? 0x66 : 0xFF);
            canvas.drawRoundRect(track, r, r, paint);
        }
        paint.setColor(checked && specialPalette ? ON_COLOR : 0xFFFFFFFF);
        paint.setAlpha(0xFF);
        float cx = checked ? track.right - r : track.left + r;
        canvas.drawCircle(cx, track.centerY(), r - dp(2), paint);
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
