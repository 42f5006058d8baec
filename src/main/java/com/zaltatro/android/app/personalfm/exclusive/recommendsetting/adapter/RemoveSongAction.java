/*
 * Removes a recommended song from RecommendSettingStore by its hash, sets the item's status to
 * 1024, drops the hash from the adapter's songMap and clears the view's selected state. It then
 * posts RemovedCountToast and sends a PositionInfo event with rank 274 and a null payload, plus
 * one built from 290. Last, it passes a locked common item carrying the hash to
 * RecommendSettingSync.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.View;

import com.zaltatro.android.app.personalfm.RecommendSettingSync;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * Runs on the thread of the click (see SongClickListener). Any UI work is posted to the clicked
 * view.
 */
class RemoveSongAction implements Action1 {
    final SongClickListener listener;
    final ItemContracts.SongRecommendItem item;
    final View view;

    RemoveSongAction(SongClickListener listener, ItemContracts.SongRecommendItem item, View view) {
        this.listener = listener;
        this.item = item;
        this.view = view;
    }

    @Override
    public void call(Object value) {
        ItemContracts.SongRecommendItem item = (ItemContracts.SongRecommendItem) value;
        removeSong(item);
    }

    public void removeSong(ItemContracts.SongRecommendItem item) {

        // Read before the removal, which is why RemovedCountToast subtracts one.
        int count = RecommendSettingStore.count();
        //状态变更
        this.item.setStatus(1024);

        String songHash = this.item.getSong().getHash();

        RecommendSettingStore.remove(songHash);

        this.listener.adapter.songMap.remove(songHash);

        view.post(() -> view.setSelected(false));

        view.post(new RemovedCountToast(this, count));
        PositionInfo info = new PositionInfo();
        info.rank = 274;
        // AddSongAction sends the new record as payload; here the payload is null.
        info.payload = null;
        EventBus.getDefault().post(info);


        PositionInfo positionInfo = new PositionInfo(290);
        EventBus.getDefault().post(positionInfo);

        ItemContracts.RecommendSettingSongCommonItem commonItem = new ItemContracts.RecommendSettingSongCommonItem();
        // The sync item carries only the lock flag and the hash of the removed song.
        commonItem.setLock(true);
        commonItem.setSongHash(songHash);

        RecommendSettingSync.sync(commonItem);
    }
}
