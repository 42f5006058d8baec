package com.zaltatro.android.app.startguide.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under the start guide's pages: one dot a page, the current one drawn as a longer bar
 * that slides to the next dot as the page is swiped.
 */
public class LaunchIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int count;
    private int dotWidth;
    private int selectedWidth;
    private int dotHeight;
    private int spacing;
    private int selectedColor = Color.WHITE;
    private int normalColor;
    private float normalAlpha = 1f;
    private int position;
    private float offset;
    private ViewPager viewPager;

    public LaunchIndicatorView(Context context) {
        super(context);
    }

    public LaunchIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * count dots of dotWidth x dotHeight, spacing apart; the current one selectedWidth long in
     * selectedColor. The others take normalColor, or the selected colour when that is 0, at
     * normalAlpha.
     */
    public void setup(int count, int dotWidth, int selectedWidth, int dotHeight, int spacing,
                      int selectedColor, int normalColor, float normalAlpha) {
        this.count = Math.max(count, 0);
        this.dotWidth = dotWidth;
        this.selectedWidth = selectedWidth;
        this.dotHeight = dotHeight;
        this.spacing = spacing;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.normalAlpha = normalAlpha;
        requestLayout();
        invalidate();
    }

    public void bindViewPager(ViewPager pager) {
        viewPager = pager;
        position = pager == null ? 0 : pager.getCurrentItem();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0f;
        invalidate();
    }

    private int contentWidth() {
        return count == 0 ? 0 : (count - 1) * (dotWidth + spacing) + selectedWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dotHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2f;
        float radius = dotHeight / 2f;
        int extra = selectedWidth - dotWidth;
        for (int i = 0; i < count; i++) {
            // the selected bar's extra length moves from dot i to dot i + 1 as the page slides
            float grow = i == position ? extra * (1f - offset) : i == position + 1 ? extra * offset : 0f;
            float width = dotWidth + grow;
            boolean selected = i == position ? offset < 0.5f : i == position + 1 && offset >= 0.5f;
            if (selected) {
                paint.setColor(selectedColor);
            } else {
                int color = normalColor == 0 ? selectedColor : normalColor;
                paint.setColor(color);
                paint.setAlpha((int) (Color.alpha(color) * normalAlpha));
            }
            rect.set(left, top, left + width, top + dotHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
            left += width + spacing;
        }
    }
}
