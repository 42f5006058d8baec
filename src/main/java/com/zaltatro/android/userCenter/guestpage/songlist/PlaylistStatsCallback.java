/*
 * Reports one playlist click statistic once the delayed Observable from
 * PlaylistAdapter.onItemClick emits. The adapter's guestHead at report time picks the event: post,
 * mine or favorite delegates each send their own key, and a null or other head sends nothing. The
 * collection id falls back from the global id to the cover to the list id.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;
import com.zaltatro.android.userCenter.guesthead.FavGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.MineGuestPlayListDelegate;
import com.zaltatro.android.userCenter.guesthead.PostGuestPlayListDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.functions.Action1;

class PlaylistStatsCallback implements Action1 {

    /**
     * The adapter is kept rather than copying its fields, so guestHead and isGuestMode are read
     * when the report runs, not at the click.
     */
    final PlaylistAdapter adapter;
    final Playlist playlist;

    PlaylistStatsCallback(PlaylistAdapter adapter,Playlist playlist) {
        this.adapter = adapter;
        this.playlist = playlist;
    }

    @Override
    public void call(Object o) {
        // The emitted value is cast to Integer and passed on, but reportClick never reads it.
        reportClick((Integer) o);
    }

    public void reportClick(Integer o) {
        // A null playlist sends nothing.
        Playlist item = playlist;
        if (item != null) {
            String id = item.getGlobalId();
            // Each empty value moves to the next source. With an empty global id and cover "x",
            // the id is "x"; with both empty and list id 42, it becomes "42".
            if (TextUtils.isEmpty(id)) {
                id = item.getCover();
            }
            if (TextUtils.isEmpty(id)) {
                id = item.getListId() + "";
            }
            //点击发帖歌单
            if (adapter.guestHead instanceof PostGuestPlayListDelegate) {
                // instanceof fails for a null guestHead, so each branch dereferences guestHead
                // only when it is set. Svar2 carries the list id and AbsSvar3 the head's user id.
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_POST_PLAYLIST)
                        .setSvar1(adapter.isGuestMode? "" : "")
                        .setSvar2(item.getListId() + "")
                        .setAbsSvar3(adapter.guestHead.mUserId + "")
                        .setGlobalCollectionId(id)
                        .setFo(""));
            } else if (adapter.guestHead instanceof MineGuestPlayListDelegate) {
                //我创建的歌单
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MINE_PLAYLIST)
                        .setSvar1(adapter.isGuestMode? "" : "")
                        .setSvar2(item.getListId() + "")
                        .setAbsSvar3(adapter.guestHead.mUserId + "")
                        .setGlobalCollectionId(id)
                        .setFo(""));
            } else if (adapter.guestHead instanceof FavGuestPlayListDelegate) {
                // Same fields as the branches above, sent under the favorite-playlist click event.
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_FAV_PLAYLIST)
                        .setSvar1(adapter.isGuestMode? "": "")
                        .setSvar2(item.getListId() + "")
                        .setAbsSvar3(adapter.guestHead.mUserId + "")
                        .setGlobalCollectionId(id)
                        .setFo(""));
            }
        }
    }

}
