package com.zaltatro.android.netmusic.search.exposure;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.framework.netmusic.entity.SongGroup;

/**
 * The dialog that a song result's menu item (cza) opens: the qualities the song's file can be
 * had in, as the local results' same item opens for a local file.
 */
public class SearchMoreDialogHelper {

    public static void show(SongGroup group, DelegateFragment fragment, int position, String tabPath) {
        if (group == null || fragment == null) {
            return;
        }
        KGSong song = group.getMainSong();
        if (song == null) {
            return;
        }
        ConfirmDialogHelper.showKGFileConfirm(song.toKGMusic().toKGFile(), fragment);
    }
}
