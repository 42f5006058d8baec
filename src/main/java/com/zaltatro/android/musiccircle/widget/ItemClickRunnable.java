/*
 * Runs once the delayed post from ItemClickListener fires. If the clicked row's tag is an
 * ActionItem2, it hands the row, the item and the dialog's entity to the dialog's listener, then
 * dismisses the dialog in every case.
 */
package com.zaltatro.android.musiccircle.widget;

import android.view.View;

class ItemClickRunnable implements Runnable {
    private final ItemClickListener clickListener;

    ItemClickRunnable(ItemClickListener clickListener, Object tagObj, View view) {
        this.clickListener = clickListener;
        tag = tagObj;
        this.view = view;
    }

    @Override
    public void run() {
        if (tag != null
                && tag instanceof ActionItem2) {
            clickListener.dialog.listener.onReasonClick(view,(ActionItem2) tag,clickListener.dialog.dynamicEntity);
        }
        clickListener.dialog.dismiss();
    }
    final Object tag;
    final View view;
}
