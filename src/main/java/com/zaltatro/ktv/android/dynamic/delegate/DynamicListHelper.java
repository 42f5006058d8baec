package com.zaltatro.ktv.android.dynamic.delegate;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;

/**
 * Ties a feed page's list to its adapter for the page's life: when the feed is loaded again from
 * its first page, the list goes back to its first row.
 */
public class DynamicListHelper extends BaseDelegate {

    /** The kind of opus the page's feed shows (0: all). */
    private final int opusType;
    private KtvPullToRefreshListView listView;

    public DynamicListHelper(KtvBaseFragment fragment) {
        this(fragment, 0);
    }

    public DynamicListHelper(KtvBaseFragment fragment, int opusType) {
        super(fragment);
        this.opusType = opusType;
    }

    @Override
    protected boolean isAutoRegisterEventBus() {
        return false;
    }

    public int getOpusType() {
        return opusType;
    }

    /** The list (and its adapter) that the page shows its feed in. */
    public void bind(KtvPullToRefreshListView listView, EventAdapter adapter) {
        this.listView = listView;
    }

    /** The same as bind. */
    public void bindList(KtvPullToRefreshListView listView, EventAdapter adapter) {
        bind(listView, adapter);
    }

    /** The same as bind. */
    public void attach(KtvPullToRefreshListView listView, EventAdapter adapter) {
        bind(listView, adapter);
    }

    /** The feed is loaded again from its first page: the list shows its first row. */
    public void reset() {
        if (listView != null && listView.getRefreshableView() != null) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    /** The same as reset. */
    public void onDataRefreshed() {
        reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
    }
}
