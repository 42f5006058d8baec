/*
 * Handles removing a song: it marks the clicked song as not added, deletes it from the store by
 * hash, posts toasts to the view, broadcasts two PositionInfo events and syncs a locked item that
 * holds only the hash.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.view.View;

import com.zaltatro.android.app.personalfm.RecommendSettingSync;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

class AddSongFragment$1$2 implements Action1<SongSource.SongItem2> {
    final AddSongFragment$1 parent;
    final SongSource.SongItem2 val$song;
    final View val$view;
    
    AddSongFragment$1$2(final AddSongFragment$1 parent, final SongSource.SongItem2 val$song, final View val$view) {
        this.parent = parent;
        this.val$song = val$song;
        this.val$view = val$view;
    }
    
    @Override
    public void call(final SongSource.SongItem2 songItem2) {
        // Taken before remove, so the toast subtracts one from it.
        final int count = RecommendSettingStore.getSongCount();
        // Works on the captured song, not the call argument; status 1 is the value given to songs
        // not in the store.
        this.val$song.setStatus(1);
        final String songHash = this.val$song.getSongHash();
        RecommendSettingStore.remove(songHash);
        this.val$view.post((Runnable)new AddSongFragment$1$2$1(this));
        final PositionInfo positionInfo = new PositionInfo();
        positionInfo.rank = 274;
        // Unlike the add handler, which sends the record, this event carries no payload.
        positionInfo.payload = null;
        EventBus.getDefault().post(positionInfo);
        EventBus.getDefault().post(new PositionInfo(290));
        // The synced item carries only the hash and the lock flag, not a full record.
        final ItemContracts.RecommendSettingSongCommonItem recommendSettingSongCommonItem = new ItemContracts.RecommendSettingSongCommonItem();
        recommendSettingSongCommonItem.setLock(true);
        recommendSettingSongCommonItem.setSongHash(songHash);
        RecommendSettingSync.sync(recommendSettingSongCommonItem);
        this.val$view.post((Runnable)new AddSongFragment$1$2$2(this, count));
    }
}
