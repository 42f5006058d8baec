package com.zaltatro.android.app.navigation.minetab;

import android.content.Context;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.List;

/**
 * The video tab of the "mine" page: what its page asks of the presenter that loads the user's
 * MVs, uploaded videos and posts, and what the presenter tells the page back.
 */
public class MineVideoTabContract {

    /** The presenter, as the page drives it. */
    public interface MineTabListener {
        /** The id the tab's list is kept under (the signed-in user's). */
        long getTabId();

        /** The page showed a load error; the presenter forgets when it last asked the server. */
        void onError();

        /** The tab of this index became the one shown. */
        void onTabSelected(int page);

        /** Loads the tab's content again, from the first page. */
        void onRefresh();

        /** Drops every load still running. */
        void stopLoading();
    }

    /** The page, as the presenter reports to it. */
    public interface MineTabViewCallback {
        /** A page of videos and posts arrived: the list so far, where the new ones start, how many exist. */
        void onFlowListLoaded(List<BaseFlowBean> items, int position, int total);

        /** Loading failed and can be tried again. */
        void onRetry();

        /** The load stopped without an answer to show. */
        void onCancel();

        /** Everything there is has been loaded. */
        void onLoadFinished();

        /** The list goes back to its top. */
        void onScrollToTop();

        /** The user's MVs, and how many there are. */
        void onMvListLoaded(List<MV> list, int position);

        /** More can be loaded below. */
        void onLoadMore();

        /** The tab has nothing to show. */
        void onEmpty();

        /** The list is cleared, before a load from the first page. */
        void onPageReset();

        /** The page's path for the statistics of what it opens. */
        String getSourcePath();

        /** The context the page lives in (its activity). */
        Context getHostContext();
    }
}
