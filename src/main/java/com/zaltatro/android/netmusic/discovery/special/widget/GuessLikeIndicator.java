package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots under the recommended playlists' pager: one dot a page, the page shown drawn
 * solid and the others faint, centred in the view.
 */
public class GuessLikeIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selectedIndex;

    public GuessLikeIndicator(Context context) {
        this(context, null);
    }

    public GuessLikeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        this.count = Math.max(0, count);
        if (selectedIndex >= this.count) {
            selectedIndex = 0;
        }
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < count) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        float radius = Math.min(getHeight(), getWidth() / (3f * count)) / 2f;
        float gap = radius * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : Color.argb(102, 255, 255, 255));
            canvas.drawCircle(start + gap * i, y, radius, paint);
        }
    }
}
