/*
 * Final step of the block-singer chain built in SearchSingerFragment$10, run on the main thread
 * after the blacklist-cap filter. For each result that gets through, it copies the singer id and
 * name into a new SingerItem stamped with the current time. It then passes that item to the
 * callback that DislikeDialog.createCallback builds for the owning fragment.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.recommend.black.SingerItem;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import rx.functions.Action1;

class SearchSingerFragment$10$1 implements Action1<SearchItemData> {

    final SearchSingerFragment$10 owner;

    SearchSingerFragment$10$1(SearchSingerFragment$10 searchSingerFragment$10) {
        owner = searchSingerFragment$10;
    }

    public void call(SearchItemData searchItemData) {
        saveBlockedSinger(searchItemData);
    }

    public void saveBlockedSinger(SearchItemData singerItems) {
        // A null item is dropped without any message to the user.
        if (singerItems == null) {
            return;
        }
        SingerItem singer = new SingerItem();
        singer.setSingerId(singerItems.getSingerId());
        singer.setName(singerItems.getName());
        // The timestamp is the wall-clock time of the tap that blocked the singer.
        singer.setTime(System.currentTimeMillis());
        DislikeDialog.createCallback(owner.fragment, "黑名单管理页/搜索歌手", true, "已为你屏蔽该歌手")
                .onBlackItemSelected(null, 4, singer);
    }
}
