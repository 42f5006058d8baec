package com.zaltatro.android.app.player.comment.topic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A LinearLayout that paints a pill-shaped fill behind its children, in the skin's line color.
 */
public class CmtTopicInputAreaLayout extends LinearLayout implements SkinAware {
    /**
     * The paint.
     */
    private Paint paint = null;

    /**
     * Instantiates a new input area layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CmtTopicInputAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Instantiates a new input area layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public CmtTopicInputAreaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化控件.
     */
    private void initPaint() {
        setBackgroundColor(getResources().getColor(R.color.a44));
        // The null check lets initPaint run again to refresh the color without allocating a new
        // Paint.
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(getContext().getResources().getColor(R.color.skin_line));
    }

    @Override
    public void updateSkin() {
        // This does not invalidate the view, so the new skin color shows on the next redraw.
        paint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is half the height, which gives semicircular ends: height 40 gives radius 20.
        // Integer division rounds odd heights down, so 41 also gives 20. The pill is drawn before
        // super.draw, so the background and children render on top of it.
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                (float) (canvas.getHeight() / 2), (float) (canvas.getHeight() / 2), paint);
        super.draw(canvas);
    }

}
