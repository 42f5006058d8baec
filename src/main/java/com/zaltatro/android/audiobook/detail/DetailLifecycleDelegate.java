package com.zaltatro.android.audiobook.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;

/**
 * The list logic of an album detail tab, run along its page's life: it registers its receivers
 * when the page's activity is created and drops them when the page's view goes, and it answers the
 * list's taps and the play buttons.
 */
public abstract class DetailLifecycleDelegate {

    protected final DetailSubBaseFragment fragment;
    protected String logTag = "DetailLifecycleDelegate";
    /** Set by a row tap that changes more than its own row, so that the next refresh redraws all. */
    protected boolean needRefresh;
    protected int lastClickPosition = -1;

    public DetailLifecycleDelegate(DetailSubBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        registerReceiver(savedInstanceState);
    }

    public void onDestroyView() {
        unregisterReceiver();
    }

    protected AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    /** Local files of the album's chapters changed (downloaded, cached or deleted): the rows redraw. */
    protected void handleLocalChange(Intent intent) {
        fragment.notifyAdapterChanged();
    }

    public abstract void registerReceiver(Bundle savedInstanceState);

    public abstract void unregisterReceiver();

    public abstract RecyclerViewDelegate.Callback getOperationListener();

    public abstract void onPlayAllClick(View view);

    public abstract void onPlayAtPosition(int position);
}
