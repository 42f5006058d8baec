package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The first page of the play queue panel's pager: the queue that plays now, shown by the list that
 * the panel hands in. The pager keeps this page in place when its pages change, while the history
 * pages after it are made again.
 */
public class QueueListCurPageFragment extends QueueListBasePageFragment {
    private View queueView;

    public void setQueueView(View queueView) {
        this.queueView = queueView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        if (queueView != null) {
            if (queueView.getParent() instanceof ViewGroup) {
                ((ViewGroup) queueView.getParent()).removeView(queueView);
            }
            page.addView(queueView);
        }
        return page;
    }
}
