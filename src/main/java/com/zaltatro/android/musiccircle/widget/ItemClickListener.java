package com.zaltatro.android.musiccircle.widget;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * Click listener for the reason items of {@link ShieldReasonDialog}
 */
class ItemClickListener implements View.OnClickListener {
    /**
     * Shared by every row of one dialog. The clicked row is identified by its view tag.
     */
    final ShieldReasonDialog dialog;
    ItemClickListener(ShieldReasonDialog d) {
        dialog = d;
    }

    public void handleClick(View v) {
        // With no listener, a click does nothing and the dialog stays open.
        if (dialog.listener != null) {
            //the tag holds the clicked reason item
            Object tagObj = v.getTag();
            // The callback and dismissal run 300 ms later on the view's handler, not inside the
            // click.
            v.postDelayed(new ItemClickRunnable(this,tagObj,v), 300L);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
