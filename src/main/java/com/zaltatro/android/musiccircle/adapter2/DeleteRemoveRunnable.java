/*
 * Redraws the adapter after a delete. When exactly one item is left and the adapter reports an
 * item of type 2, that last item is cleared, and on a NewDynamicAllFragment host the empty state
 * is shown.
 */
package com.zaltatro.android.musiccircle.adapter2;

import com.zaltatro.android.musiccircle.fragment.NewDynamicAllFragment;

class DeleteRemoveRunnable implements Runnable {

    final DeleteOptionListener deleteOption;

    DeleteRemoveRunnable(final DeleteOptionListener deleteOption) {
        this.deleteOption = deleteOption;
    }

    @Override
    public void run() {
        if (deleteOption.adapter.items.size() == 1 && deleteOption.adapter.hasItemType(2)) {
            deleteOption.adapter.items.remove(0);
            if (deleteOption.adapter.fragment instanceof NewDynamicAllFragment) {
                ((NewDynamicAllFragment) deleteOption.adapter.fragment).showNoContent();
            }
        }
        deleteOption.adapter.notifyDataSetChanged();
    }
}
