/*
 * Handles the two buttons of the confirm dialog shown before a collected list is removed from the
 * cloud favourites. A positive click asks CloudPlaylistManager to cancel the favourite for listId,
 * reports a cancel event and closes the owner's share panel. A negative click only dismisses the
 * message dialog, and option clicks do nothing.
 */
package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.sharev2.base.ShareBase;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

class CollectDialogListener implements DialogClickListener {
    final ShareBase owner;
    final ShareList shareList;
    final int songCount;
    final int listId;
    final MessageDialog dialog;

    /**
     * The owner is the share panel of the list; the argument order is song count, then list id.
     */
    CollectDialogListener(ShareBase counterSignSongListDelegate, ShareList shareList, int i, int i2, MessageDialog messageDialog) {
        this.owner = counterSignSongListDelegate;
        this.shareList = shareList;
        this.songCount = i;
        this.listId = i2;
        this.dialog = messageDialog;
    }

    @Override
    public void onPositiveClick() {
        // A new initiator and trace model are built on each click; songCount only feeds the trace
        // model, while listId selects which favourite is cancelled.
        Initiator initiator = Initiator.create(4194304L);
        CloudFavTraceModel t = CloudFavTraceModel.create("收藏歌单", "",
                "歌单", DownloadTraceTypes.EasyTraceSourceType.ALl,
                this.songCount, "其他");
        CloudPlaylistManager.getInstance().cancelFavPlaylist(this.owner.getContext(), initiator, this.listId, t);
        // Play count 2 is the value the share panel uses to choose its album state, so albums
        // report the list path and status and other lists report the song-list cancel event with
        // source 3.
        if (this.shareList.getPlayCount() == 2) {
            TraceReporter.reportFo(RemixStatEvent.ALBUM_COLLECT_CANCEL_CLICK,
                    this.shareList.getPath(), String.valueOf(this.shareList.getStatus()), null);
        } else {
            TraceReporter.reportSource(RemixStatEvent.SONG_LIST_COLLECT_CANCEL_CLICK,
                    "3");
        }
        // The owner's whole share panel is closed once the cancel has been requested.
        this.owner.dismissShareDialog();
    }

    @Override
    public void onNegativeClick() {
        this.dialog.dismiss();
    }

    @Override
    public void onOptionClick(DialogOption dialogOption) {
    }
}
