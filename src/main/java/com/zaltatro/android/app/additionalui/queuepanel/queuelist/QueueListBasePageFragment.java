package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page of the play queue panel's pager (the current queue, a queue from the history). The pager's
 * delegate tells every page when the skin changed, so the hook is open to it here.
 */
public abstract class QueueListBasePageFragment extends DelegateFragment {

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }
}
