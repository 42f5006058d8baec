package com.zaltatro.android.app.fanxing.spv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Same as KanMVFragment with its own layout; it also reports which MV ids are visible when the
 * page becomes visible.
 */
@FragmentId(id = 822346723)
public class KanMvPageFragment extends KanMVFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aky, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Missing arguments count as not coming from the song list.
        final boolean isFromSongList = getArguments() != null && getArguments().getBoolean("is_feed_page");
        if (isVisibleToUser && !isFromSongList) {
            // Posted with 0 delay rather than run inline, so the report runs after the current
            // main-thread work.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleItems();
                }
            }, 0L);
        }
    }

    private void reportVisibleItems() {
        if (listView != null && adapter != null) {
            final String customIdentifier;
            if (getArguments() != null) {
                customIdentifier = getArguments().getString("key_custom_identifier");
            } else {
                customIdentifier = "";
            }
            final String tabName;
            // The custom identifier wins. key_tab_name is used only when that is empty and
            // arguments exist; without arguments the tab name is "".
            if (TextUtils.isEmpty(customIdentifier) && getArguments() != null) {
                tabName = getArguments().getString("key_tab_name");
            } else {
                tabName = customIdentifier;
            }
            StringBuilder mvIds = new StringBuilder(32);
            // The range is inclusive and every id gets a trailing comma, with an empty slot for a
            // null item. Ids 11, null, 12 give "11,,12,".
            for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                final FanxingRoomItem item = adapter.getItem(i);
                mvIds.append(item != null ? item.getMvId() : "").append(",");
            }
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.KAN_MV_PAGE_ITEMS_SHOW)
                    .setSvar1(tabName)
                    .setSvar2(mvIds.toString()));
        }
    }
}
