/*
 * Lets a caller supply its own picker view. Subclasses give a layout id, optional layout params,
 * the ids of views to make clickable and one click listener. attachTo inflates the layout, reports
 * it to an optional listener before adding it to the container, then wires the click listener to
 * each id it finds.
 */
package com.zaltatro.android.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class GalleryViewBinder {

    public ViewInflatedListener listener;

    public abstract int getLayoutId();

    public abstract int[] getClickableIds();

    public abstract FrameLayout.LayoutParams getLayoutParams();

    public abstract View.OnClickListener getClickListener();

    public void setListener(ViewInflatedListener listener) {
        this.listener = listener;
    }

    public void attachTo(Context context, FrameLayout container) {
        // attachToRoot is false, so the view is inflated against the container's params but added
        // explicitly below.
        View pickerView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
        if (listener != null) {
            listener.onViewInflated(pickerView);
        }
        if (getLayoutParams() == null) {
            container.addView(pickerView);
        } else {
            container.addView(pickerView, getLayoutParams());
        }
        // Ids not present in the inflated layout are skipped instead of failing.
        for (int clickId : getClickableIds()) {
            View target = pickerView.findViewById(clickId);
            if (target != null) {
                target.setOnClickListener(getClickListener());
            }
        }
    }

    public interface ViewInflatedListener {
        void onViewInflated(View pickerView);
    }
}
