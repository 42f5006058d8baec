/*
 * Base for the playlist detail page's list UI. A subclass supplies the root view through
 * createView, and initViews fills the list with three footer blocks (a header block, a
 * load-failure block and an empty-message footer) plus a load reporter built on the failure view.
 * Each show* method then picks one display state by toggling those blocks and telling the loader
 * whether content arrived. The lifecycle hooks are empty so that subclasses can override them, and
 * the accessors forward to the owning fragment. initViews must run after the root exists and
 * before any show* call, since those methods use listView, loader and the block fields.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

/**
 * 
 * 歌单详情的基本ui抽象类
 * 
 */
public abstract class AbstractSpecialDetailView implements ScrollableHelper.ScrollableContainer {

    /**
     * Inner view of the header block. showHeader and hideHeader toggle only this view, while the
     * inflated block around it stays attached to the list.
     */
    protected View headerView;
    protected View footerView;
    protected KgListView listView;
    protected TextView emptyText;
    protected View rootView;
    /**
     * Failure widget inside its block; it is handed to every loader built by createLoader and
     * reported in releaseViews.
     */
    protected KGLoadFailureCommonViewBase failureView;
    /**
     * Rebuilt by createLoader during initViews and on each retry, so code that kept an old
     * reference would hold a discarded loader.
     */
    protected LoadInfo loader;
    protected SpecialDetailFragment fragment;

    public AbstractSpecialDetailView(SpecialDetailFragment fragment) {
        this.fragment = fragment;
        // The constructor calls these overridable methods, so a subclass's overrides run before
        // that subclass's own field initializers. The base createView returns null, so a subclass
        // must return its root here, because findViewById2 and initViews look views up in it.
        this.rootView = createView(fragment.getLayoutInflater(), null, null);
        onViewCreated(rootView, null);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onCreate() {

    }

    public void onHide() {

    }

    public void onSaveState(Bundle bundle) {

    }

    public void onResume() {

    }

    public void onShow() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /** The page's views go (the screen's onDestroyView); onDestroy follows when the screen goes. */
    public void onDestroyView() {

    }

    public void onDestroy() {

    }


    protected void initViews() {
        // Relies on the root layout holding a list with the platform's list id.
        listView = (KgListView) findViewById2(android.R.id.list);
        // The local variables shadow the fields. The inflated block is what gets listeners and is
        // added to the list, while the field keeps the inner view found by id, which the show/hide
        // helpers toggle.
        View headerView = getInflater().inflate(R.layout.bco, null);
        this.headerView = headerView.findViewById(R.id.d10);
        View failureView = getInflater().inflate(R.layout.bcp, null);
        this.failureView = (KGLoadFailureCommonViewBase)failureView.findViewById(R.id.hov);
        View footerView = getInflater().inflate(R.layout.ady, null);
        this.emptyText = (TextView)footerView.findViewById(R.id.h5v);
        // Default "no songs in the playlist" text. showEmptyMessage writes it again because other
        // states overwrite it.
        this.emptyText.setText("歌单里没有歌曲");
        this.footerView = footerView.findViewById(R.id.h5t);

        headerView.setOnClickListener(emptyClickListener);
        footerView.setOnClickListener(emptyClickListener);

        // All three blocks are added as list footers in this order, so below the songs come the
        // header block, the failure block and the empty footer.
        listView.addFooterView(headerView);
        listView.addFooterView(failureView);
        listView.addFooterView(footerView);
        failureView.setOnClickListener(new View.OnClickListener() {
            // A retry builds a fresh loader before the subclass reloads, so the reload reports
            // through a new loader rather than the one that failed.
            public void onRetryClick(View v) {
                createLoader();
                reloadData();
            }

            @Override
            public void onClick(View v) {
                try {
                    // Click tracking is wrapped so that any error in it cannot stop the retry
                    // below.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onRetryClick(v);
            }
        });
        // Both blocks start hidden. createLoader comes last because it needs the failureView field
        // assigned above.
        hideHeader();
        hideFooter();
        createLoader();
    }

    protected abstract void reloadData();

    protected void createLoader() {
        this.loader = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    public void showContent() {
        // Full content: the loader is marked as shown and succeeded, and both blocks are hidden so
        // only the songs remain.
        loader.notifyContentShown();
        loader.succeed();
        hideHeader();
        hideFooter();
    }

    public void showLoading() {
        // Loading state goes to the loader through showLoadFailedLegacy and hides both blocks;
        // unlike the content states it does not call succeed.
        loader.showLoadFailedLegacy();
        hideHeader();
        hideFooter();
    }

    public void showHeaderOnly() {
        // Header only: the content counts as shown, but succeed is not called, so the loader's
        // result stays open.
        loader.notifyContentShown();
        showHeader();
        hideFooter();
    }

    public void showEmptyMessage() {
        // The empty states share one sequence (shown, succeeded, header hidden, footer shown) and
        // differ only in the footer text; this one restores the no-songs text.
        loader.notifyContentShown();
        loader.succeed();
        hideHeader();
        showFooter();
        this.emptyText.setText("歌单里没有歌曲");
    }

    public void showEmptyBlank() {
        // Same as showEmptyMessage but with the footer text cleared; showEmptyCleared does exactly
        // the same.
        loader.notifyContentShown();
        loader.succeed();
        hideHeader();
        showFooter();
        this.emptyText.setText("");
    }

    public void showEmptyCleared() {
        loader.notifyContentShown();
        loader.succeed();
        hideHeader();
        showFooter();
        this.emptyText.setText("");
    }

    public void showPrivatePlaylist() {
        // The footer text says the creator has made this playlist private.
        loader.notifyContentShown();
        loader.succeed();
        hideHeader();
        showFooter();
        this.emptyText.setText("此歌单已被创建者设为隐私");
    }

    /**
     * Empty handler on the header and footer blocks, so clicks on them do nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    protected void showHeader() {
        this.headerView.setVisibility(View.VISIBLE);
    }

    protected void hideHeader() {
        this.headerView.setVisibility(View.GONE);
    }

    protected void showFooter() {
        this.footerView.setVisibility(View.VISIBLE);
    }

    protected void hideFooter() {
        this.footerView.setVisibility(View.GONE);
    }


    @Override
    public View getScrollableView() {
        return listView;
    }

    public void scrollToTopThen(Runnable endRunnable) {
        // The end runnable is posted before scrollToTop posts its own, so it runs first on the
        // list's message queue.
        if (listView != null) {
            if (endRunnable != null) {
                listView.post(endRunnable);
            }
            scrollToTop();
        }
    }

    public void scrollToTop() {
        if (listView != null) {

            // The zero-distance smooth scroll ends any fling in progress, so the fling cannot undo
            // setSelection(0).
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });
        }
    }

    public void releaseViews(){
        // Cancels the loader and flushes the failure view's report. Both null checks allow this to
        // be called before initViews.
        if(loader!=null){
            loader.cancel();
        }
        if(failureView!=null){
            failureView.reportNow();
        }
    }


    protected View findViewById2(int id) {
        return rootView.findViewById(id);
    }

    public LayoutInflater getInflater() {
        // This and the accessors below forward to the owning fragment; nothing is cached here.
        return fragment.getLayoutInflater();
    }

    public String getSourcePath() {
        return fragment.getSourcePath();
    }

    public View getRootView() {
        return rootView;
    }

    public AbsBaseActivity getContext() {
        return fragment.getContext();
    }

    protected Bundle getArguments() {
        return fragment.getArguments();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

}
