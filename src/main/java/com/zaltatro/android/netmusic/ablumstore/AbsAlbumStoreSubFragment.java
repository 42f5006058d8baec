package com.zaltatro.android.netmusic.ablumstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

import java.lang.ref.WeakReference;

/**
 * A tab of the purchased-content pages (albums, books): a list that loads page by page, a loading
 * view while the first page comes, a failure view to retry from, and a loading row under the list
 * while a further page comes. The page loads when it is first shown as the current tab, and reloads
 * on sign-in, sign-out and purchase broadcasts (see {@link LoginStateReceiver}).
 */
public abstract class AbsAlbumStoreSubFragment extends DelegateFragment {
    /** The page's list; set by {@link #initListView}. */
    protected ListView contentList;
    /** The failure view that offers the retry. */
    protected KGLoadFailureCommonViewBase favView;
    /** The page's load state, reported on the failure view. */
    protected LoadInfo contentRoot;
    /** The view shown while the first page loads. */
    protected View loadingLayout;
    /** The loading row under the list, animated while a further page loads. */
    protected CommonLoadingView.LoadingPresenter loadingFooter;
    protected CommonLoadingView footerView;
    /** Cleared by the subclass once the first-show load ran. */
    protected boolean needFirstLoad = true;
    /** Whether scrolling to the end may ask for the next page; cleared while one is loading. */
    protected boolean canLoadMore = true;
    /** The list's scroll state saved before a further page is added. */
    protected Parcelable listViewState;
    protected BroadcastReceiver loginReceiver;
    /** The page's title row and MV mark above the list, hidden while the page is empty. */
    protected View titleView;
    protected View mvIconView;

    /** Takes the page's list and looks up the loading and failure views beside it. */
    protected void initListView(ListView listView) {
        contentList = listView;
        loadingLayout = findViewById(R.id.album_store_loading);
        favView = (KGLoadFailureCommonViewBase) findViewById(R.id.album_store_failure);
        titleView = findViewById(R.id.album_store_title);
        mvIconView = findViewById(R.id.album_store_mv_icon);
        if (favView != null) {
            favView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
        contentRoot = LoadReporter.newBuilder().setFragment(this).setFailureView(favView).build();
        footerView = new CommonLoadingView(getContext());
        footerView.setVisibility(View.GONE);
        loadingFooter = footerView.getLoadingPresenter();
        if (listView != null) {
            listView.addFooterView(footerView, null, false);
        }
    }

    /**
     * After a page came in: the footer's spinner stops, and the footer stays at the list's end
     * only while a further page can load.
     */
    protected void updateFooter() {
        if (footerView == null) {
            return;
        }
        loadingFooter.stopAnim();
        footerView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
    }

    /** Takes the load-more footer away, as when the list is empty. */
    protected void hideLoadMore() {
        if (footerView == null) {
            return;
        }
        loadingFooter.stopAnim();
        footerView.setVisibility(View.GONE);
    }

    /** Registers the receiver until the page is destroyed. */
    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        safeRegistBroadcast(receiver, filter);
    }

    public void showLoadingView() {
        setVisible(loadingLayout, true);
        setVisible(favView, false);
    }

    public void hideLoadingView() {
        setVisible(loadingLayout, false);
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** Shows the failure view to retry from, in place of the list. */
    public void showRefreshView() {
        setVisible(loadingLayout, false);
        setVisible(favView, true);
        if (contentRoot != null) {
            contentRoot.showLoadFailed();
        }
    }

    public void hideRefreshView() {
        setVisible(favView, false);
    }

    /** Whether this tab is the one the user sees. */
    public boolean isCurrentTab() {
        return getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            loadOnFirstShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCurrentTab()) {
            loadOnFirstShow();
        }
    }

    /** Called each time the tab shows; subclasses load once, on the first call. */
    protected void loadOnFirstShow() {
    }

    /** Loads the list again from its first page. */
    public void refreshData() {
    }

    /** Asks for the next page; pages that load page by page override it. */
    public void loadMore() {
    }

    /** Loads the first page when nothing is shown yet; pages that cache a first page override it. */
    public void loadIfEmpty() {
    }

    /** Whether the page waits to be shown before its first load; the bought-albums page does. */
    protected boolean shouldDelayLoad() {
        return false;
    }

    /** Whether the page lists books (long audio) rather than albums. */
    protected boolean isAudioBookPage() {
        return false;
    }

    /** A sign-in, sign-out or purchase broadcast arrived. */
    public void onReceive(Context context, Intent intent) {
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Hands the app's account and purchase broadcasts to the page, without keeping it alive. */
    public static class LoginStateReceiver extends BroadcastReceiver {
        private final WeakReference<AbsAlbumStoreSubFragment> fragmentRef;

        public LoginStateReceiver(AbsAlbumStoreSubFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AbsAlbumStoreSubFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onReceive(context, intent);
            }
        }
    }
}
