/*
 * Page variant of the MV fragment with its own layout, which can also sit as one tab inside a host
 * page. When it becomes visible outside the feed page, it reports the MV ids on screen. When
 * embedded, player-layer changes go to the host's PlaybackListener first, and setMomentsModule
 * wires in the host's moments controller and player view.
 */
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

@FragmentId(id = 822346723)
public class KanMvPageFragment extends KanMVFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aky, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The feed-page argument turns the visibility report off; the report is posted to the main
        // thread with no delay, so it runs after this call returns rather than inside it.
        final boolean isFromSongList = getArguments() != null && getArguments().getBoolean("is_feed_page");
        if (isVisibleToUser && !isFromSongList) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleItems();
                }
            }, 0L);
        }
    }

    /** False when the page is one tab of a host page (the MV main page) rather than a page of its own. */
    private boolean standalone = true;
    /** The host page that hears of the player layer and the playing song. */
    private KanSpecialVideoFragment.PlaybackListener playbackListener;

    /** The host's moments controller, which owns the list video frame. */
    private com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsZoneData momentsController;

    /** The host's moments controller and its player view, which the page plays its videos in. */
    public void setMomentsModule(com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsZoneData presenter,
                                 com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView helper) {
        this.momentsController = presenter;
        // Null seed data keeps the current moments data and swaps only the player view.
        bindMomentsData(null, helper);
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setPlaybackListener(KanSpecialVideoFragment.PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /** A host that takes the player layer handles it; otherwise the page does. */
    @Override
    public boolean onLayerChange() {
        // Only an embedded page with a listener asks the host; if the host returns false, or the
        // page is standalone, the KanMVFragment behaviour applies.
        if (!standalone && playbackListener != null && playbackListener.onLayerChange()) {
            return true;
        }
        return super.onLayerChange();
    }

    private void reportVisibleItems() {
        // Nothing is reported until both the list and the adapter exist.
        if (listView != null && adapter != null) {
            final String customIdentifier;
            if (getArguments() != null) {
                customIdentifier = getArguments().getString("key_custom_identifier");
            } else {
                customIdentifier = "";
            }
            final String tabName;
            // A custom identifier takes the place of the tab name; with no arguments both are
            // empty, so the event carries an empty name.
            if (TextUtils.isEmpty(customIdentifier) && getArguments() != null) {
                tabName = getArguments().getString("key_tab_name");
            } else {
                tabName = customIdentifier;
            }
            StringBuilder mvIds = new StringBuilder(32);
            // Visible positions are taken inclusively, and every id is followed by a comma, with a
            // missing item giving an empty entry: positions 2 to 4 with item 3 null give
            // "id2,,id4,".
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
