/*
 * Filter step of the block-singer chain. It lets a result through only while a fresh TrashCanCache
 * reports fewer than 50 stored items, read as the second value of countItems(). At the cap it
 * shows a toast on the fragment's context and drops the item, so the save step never runs.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black;

import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import rx.functions.Func1;

class SearchSingerFragment$10$2 implements Func1<SearchItemData, Boolean> {

    final SearchSingerFragment$10 owner;

    SearchSingerFragment$10$2(SearchSingerFragment$10 searchSingerFragment$10) {
        owner = searchSingerFragment$10;
    }

    public Boolean call(SearchItemData searchItemData) {
        return this.checkBlacklistFull(searchItemData);
    }

    public Boolean checkBlacklistFull(SearchItemData singerItems) {
        // A new cache is built on every call, so each tap reads the current count.
        TrashCanCache searchSingerCache = new TrashCanCache();
        // Example: 49 stored items passes and the singer is saved; 50 fails and only the toast
        // appears.
        Boolean validate = searchSingerCache.countItems().second < 50;
        if (!validate)
            ToastUtils.show(owner.fragment.getContext(), "已达到黑名单上限，请先清理黑名单再继续添加");
        return validate;
    }

}
