/*
 * A LinearLayout that inflates a layout into itself during construction and then offers id-based
 * helpers to find children and show or hide them. Subclasses can swap the layout through
 * getResLayoutId and bind views in onViewInflated. Both hooks are called from the constructor, so
 * they run before the subclass's own field initializers. Clicks arrive at onClick, which logs the
 * view to DataCollector and then forwards it to the OnViewClickListener, if one is set.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class AIPhotoView extends LinearLayout implements View.OnClickListener {

    private View rootView;

    OnViewClickListener clickListener;

    public AIPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout and returns the root itself, so
        // rootView is this view and later lookups search its children.
        rootView = LayoutInflater.from(getContext()).inflate(getResLayoutId(), this);
        onViewInflated(rootView);
    }

    protected void onViewInflated(View rootView) {
    }

    protected int getResLayoutId() {
        return R.layout.a2k;
    }

    /**
     * Returns null if inflation has not finished or no child has the id.
     */
    public View findView(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not an ImageView.
     */
    public ImageView findImageView(int id) {
        if (rootView == null) {
            return null;
        }
        return (ImageView) rootView.findViewById(id);
    }

    /**
     * Null or empty input is a no-op, and ids with no matching view are skipped silently;
     * setViewGone follows the same rules.
     */
    public void setViewVisible(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            View view = findView(id);
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    public void setViewGone(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            View view = findView(id);
            if (view != null) {
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the listener is always reached.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        notifyClick(v);
    }

    /**
     * Overloads View's setOnClickListener with the custom listener type; it only sets whom
     * notifyClick calls and does not register this view for clicks.
     */
    public void setOnClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void notifyClick(View v) {
        if (clickListener != null)
            clickListener.onViewClick(v);
    }

    public interface OnViewClickListener {

        public void onViewClick(View v);
    }
}
