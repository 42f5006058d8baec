package com.zaltatro.common.swipeback;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's page into a {@link SwipeBackLayout}, so that a sideways swipe slides the page
 * away and closes the activity, showing the page underneath meanwhile. Call onActivityCreate from
 * the activity's onCreate and onPostCreate from its onPostCreate.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the window see-through (the page underneath shows while swiping) and makes the layout.
     * The window's own background goes onto the page instead, once it is moved in onPostCreate.
     */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Moves the page into the layout, with the theme's window background behind it. */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (swipeBackLayout.getParent() != null || decor.getChildCount() == 0) {
            return;
        }
        View page = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        try {
            if (page.getBackground() == null) {
                page.setBackgroundResource(a.getResourceId(0, 0));
            }
        } finally {
            a.recycle();
        }
        decor.removeView(page);
        swipeBackLayout.addView(page);
        decor.addView(swipeBackLayout);
    }

    /** A view of the page, looked up in the layout; null before onActivityCreate. */
    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
