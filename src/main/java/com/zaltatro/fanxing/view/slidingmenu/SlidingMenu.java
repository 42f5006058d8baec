package com.zaltatro.fanxing.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Makes an activity's page slide away to the right. attachToActivity moves the page into a
 * {@link CustomViewAbove}; with the action-bar overlay the whole window content slides (title bar
 * included), else only the content below it. The drag starts at the left edge.
 */
public class SlidingMenu extends FrameLayout {

    private final CustomViewAbove viewAbove;
    private boolean actionbarOverlay = false;
    private Activity attachedActivity;

    public SlidingMenu(Context context) {
        super(context);
        viewAbove = new CustomViewAbove(context);
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CustomViewAbove getViewAbove() {
        return viewAbove;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        viewAbove.setOnPageChangeListener(listener);
    }

    public void setSlidingEnabled(boolean enabled) {
        viewAbove.setSlidingEnabled(enabled);
    }

    public boolean isActionbarOverlay() {
        return actionbarOverlay;
    }

    /** Picks whether the title bar slides with the page; an attached menu moves to the new level. */
    public void setActionbarOverlay(boolean overlay) {
        if (actionbarOverlay == overlay) {
            return;
        }
        Activity activity = attachedActivity;
        if (activity != null) {
            detach();
        }
        actionbarOverlay = overlay;
        if (activity != null) {
            attachToActivity(activity);
        }
    }

    /** Moves the activity's page into this menu, which takes the page's place. */
    public void attachToActivity(Activity activity) {
        if (attachedActivity != null) {
            return;
        }
        ViewGroup parent = getHost(activity);
        if (parent == null) {
            return;
        }
        View page = actionbarOverlay ? parent.getChildAt(0) : null;
        if (actionbarOverlay) {
            if (page == null) {
                return;
            }
            parent.removeView(page);
            viewAbove.addView(page);
        } else {
            while (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                parent.removeViewAt(0);
                viewAbove.addView(child);
            }
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        attachedActivity = activity;
    }

    private void detach() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            while (viewAbove.getChildCount() > 0) {
                View child = viewAbove.getChildAt(0);
                viewAbove.removeViewAt(0);
                child.setTranslationX(0);
                parent.addView(child);
            }
        }
        attachedActivity = null;
    }

    private ViewGroup getHost(Activity activity) {
        if (actionbarOverlay) {
            return (ViewGroup) activity.getWindow().getDecorView();
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
