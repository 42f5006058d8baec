/*
 * Declares two callback contracts: MineTabListener, the commands one tab offers (refresh, select
 * by index, load, stop, give its id), and MineTabViewCallback, through which loading code tells a
 * view about empty, error and finished states, loaded MV or flow lists with their counts, paging,
 * reset, retry and scrolling to top.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.Context;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.List;

public class MineTabCallbacks {

    public interface MineTabListener {
        void onRefresh();

        void onTabSelected(int index);

        long getTabId();

        void loadData();

        void stopLoading();
    }

    public interface MineTabViewCallback {
        Context getViewContext();

        void onEmpty();

        void onError();

        void onLoadFinished();

        void onMvListLoaded(List<MV> list, int count);

        void onFlowListLoaded(List<BaseFlowBean> list, int count, int total);

        void onLoadMore();

        void onPageReset();

        String getSourcePath();

        void onRetry();

        void onScrollToTop();
    }
}
