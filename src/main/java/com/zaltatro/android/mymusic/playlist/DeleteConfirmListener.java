/*
 * Confirm-dialog handler for deleting one recently played playlist or album. On a positive click
 * it deletes the stored record by the item's track index, removes the item from the adapter's data
 * list, redraws the list, posts the new count and shows a success toast. Negative and option
 * clicks do nothing.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.mymusic.event.PlaylistCountEvent2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.framework.database.RecentPlaylistManager;

import de.greenrobot.event.EventBus;

class DeleteConfirmListener implements DialogClickListener{

    final PlaylistAdapter2 adapter;

    final TrackInfo playlist;

    DeleteConfirmListener(PlaylistAdapter2 adapter, TrackInfo playlist){
        this.adapter = adapter;
        this.playlist = playlist;
    }

    @Override
    public void onPositiveClick() {
        RecentPlaylistManager.deletePlaylistById(playlist.getTrackIndex());
        adapter.mDatas.remove(playlist);
        adapter.notifyDataSetChanged();
        // The event carries 2 for the album list and 1 for the playlist list. The count is read
        // after the removal, so it already excludes the deleted item.
        EventBus.getDefault().post(new PlaylistCountEvent2(adapter.isAlbum ? 2
                : 1, adapter.getCount()));
        adapter.showToast("删除成功", true);
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onOptionClick(DialogOption dialogOption) {

    }
}
