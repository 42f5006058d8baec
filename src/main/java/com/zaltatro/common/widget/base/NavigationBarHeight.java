/*
 * A plain View used as a spacer. createFullWidth builds one that fills its parent's width with a
 * height of 0 until its layout params are changed.
 */
package com.zaltatro.common.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class NavigationBarHeight extends View{

    public static NavigationBarHeight createFullWidth(Context context) {
        NavigationBarHeight navigationBarHeight = new NavigationBarHeight(context);
        navigationBarHeight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return navigationBarHeight;
    }
    public NavigationBarHeight(Context context) {
        super(context);
    }
    public NavigationBarHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measuring is left to View, so the size comes only from the layout params and the parent's
     * measure spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
