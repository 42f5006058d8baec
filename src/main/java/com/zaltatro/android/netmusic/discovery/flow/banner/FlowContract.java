package com.zaltatro.android.netmusic.discovery.flow.banner;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.ArrayList;
import java.util.List;

/** The discovery feed's data: where its entries come from (DataSource) and whom it tells (DataCallback). */
public class FlowContract {

    /** Loads, pages, caches and uploads the feed's entries; every answer reaches the DataCallback. */
    public interface DataSource extends AdProcessReleasable {
        /** The cached feed: the memory cache of this user, else the user's file. */
        void loadFlow();

        /** Asks for newer entries than item; an answer with entries arrives as onPrefetchLoaded. */
        void checkUpdate(BaseFlowBean item, boolean first, List<BaseFlowBean> clicked);

        /** Asks for newer entries than item (a refresh); false when none could be sent now. */
        boolean sendAction(BaseFlowBean item, boolean first, List<BaseFlowBean> clicked);

        /** The place in the list of the zone entry that the user last saw. */
        void loadZone();

        /** Asks for the entries after lastItem; false when none could be sent now. */
        boolean loadMore(BaseFlowBean lastItem, List<BaseFlowBean> clicked);

        /** Hands the entries to the server, which gives each its feed id. */
        void uploadList(List<BaseFlowBean> flowList);

        void saveCache(ArrayList<BaseFlowBean> top);

        void saveMemoryCache(long version, ArrayList<BaseFlowBean> top);

        void clearMemoryCache();

        void resetCacheVersion();

        void invalidateCache();
    }

    /** The feed page, told what the DataSource loaded. */
    public interface DataCallback {
        void onCacheLoaded(boolean cache, ArrayList<BaseFlowBean> items);

        void onPrefetchLoaded(boolean cache, ArrayList<BaseFlowBean> items);

        void onRefreshLoaded(boolean success, ArrayList<BaseFlowBean> items);

        void onMoreLoaded(boolean hasMore, ArrayList<BaseFlowBean> items);

        void onNoMore();

        void onIntervalChanged(int interval);

        void onLikeResult(List<BaseFlowBean> beans, boolean isSuccess);
    }
}
