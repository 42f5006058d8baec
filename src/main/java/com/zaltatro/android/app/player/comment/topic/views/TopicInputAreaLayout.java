/*
 * LinearLayout that paints a pill shape behind its content: a filled rounded rectangle with a thin
 * outline, both spanning the whole canvas. Colors come from skin resources at construction, and
 * updateSkin replaces them with SkinManager2 colors.
 */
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
import com.zaltatro.common.utils.DisplayUtils;

public class TopicInputAreaLayout extends LinearLayout implements SkinAware {
    /**
     * The stroke paint.
     */
    private Paint strokePaint = null;
    /**
     * The fill paint.
     */
    private Paint fillPaint = null;

    /**
     * Instantiates a new input area layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TopicInputAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Instantiates a new input area layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TopicInputAreaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Inits the paints.
     */
    private void initPaints() {
        setBackgroundColor(getResources().getColor(R.color.a44));
        // The null checks create each paint once, while its color is set on every call.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            // Converts 0.5 dp to pixels for the outline width.
            strokePaint.setStrokeWidth(DisplayUtils.dipToPx(getContext(), 0.5f));
        }
        strokePaint.setColor(getContext().getResources().getColor(R.color.skin_line));
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
        }
        fillPaint.setColor(getContext().getResources().getColor(R.color.skin_bold_line));
    }

    @Override
    public void updateSkin() {
        // No invalidate follows, so the new colors show at the next redraw.
        strokePaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        fillPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of half the height gives round ends. The int division drops the fraction, so
        // height 41 gives radius 20.
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                (float) (canvas.getHeight() / 2), (float) (canvas.getHeight() / 2), fillPaint);
        // Drawn after the fill so the outline sits on top; the stroke is centred on the rectangle
        // edge, so half of its width lies outside the view bounds.
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                (float) (canvas.getHeight() / 2), (float) (canvas.getHeight() / 2), strokePaint);
        // super.draw paints the view background and children over both shapes, so the pill shows
        // only where that background lets it through.
        super.draw(canvas);
    }

}
