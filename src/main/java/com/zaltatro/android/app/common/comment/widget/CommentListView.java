package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The list of a comment page. Once scrolled away from its top it can draw a thin shadow along
 * its top edge, so the rows seem to pass under what sits above the list.
 */
public class CommentListView extends ListView {

    private static final int SHADOW_HEIGHT_DP = 4;

    private boolean shadowVisible;
    private GradientDrawable shadow;

    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private String headerData;

    /** The title of the list's comments (all comments with their count), which the list is read out by. */
    public void setHeaderData(String title) {
        headerData = title;
        setContentDescription(title);
    }

    public String getHeaderData() {
        return headerData;
    }

    public void setShadowVisible(boolean visible) {
        if (shadowVisible != visible) {
            shadowVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!shadowVisible || !isScrolledFromTop()) {
            return;
        }
        if (shadow == null) {
            shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x33000000, 0x00000000});
        }
        int height = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        shadow.setBounds(0, 0, getWidth(), height);
        shadow.draw(canvas);
    }

    private boolean isScrolledFromTop() {
        if (getFirstVisiblePosition() > 0) {
            return true;
        }
        View first = getChildAt(0);
        return first != null && first.getTop() < getListPaddingTop();
    }
}
