package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * The small upward point above a comment's reply box, drawn in the reply box's colour (the skin's
 * bold line colour, as the reply boxes use), so the box reads as hanging from the comment above.
 * The list shows and hides it together with the replies.
 */
public class CmtTriangleHead extends View implements SkinAware {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CmtTriangleHead(Context context) {
        this(context, null);
    }

    public CmtTriangleHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmtTriangleHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        paint.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Apex at the top centre, base along the bottom edge; rebuilt each draw to follow the size.
        path.reset();
        path.moveTo(getWidth() / 2f, 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
