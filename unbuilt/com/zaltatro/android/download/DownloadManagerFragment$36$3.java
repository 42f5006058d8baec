/*
 * Map step of the favourite chain, run on the IO scheduler. It ignores its string input, loads the
 * song whose id is the task's getEndOffset value along with the favourites playlist, and returns
 * both as one MusicPlaylistPair.
 */
package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.KGMusicDao;

import rx.functions.Func1;

class DownloadManagerFragment$36$3 implements Func1<String, DownloadManagerFragment$36.MusicPlaylistPair> {
    final DownloadManagerFragment$36 this$1;
    final DownloadTask val$task;

    DownloadManagerFragment$36$3(DownloadManagerFragment$36 outer, DownloadTask downloadTask) {
        this.this$1 = outer;
        this.val$task = downloadTask;
    }

    @Override
    public DownloadManagerFragment$36.MusicPlaylistPair call(String str) {
        KGMusic kGMusicById = KGMusicDao.getKGMusicById(this.val$task.getEndOffset());
        Playlist playlist = FavTagHelper.getFavPlaylist();
        // MusicPlaylistPair is an inner class of DownloadManagerFragment$36, so it is created
        // through the outer instance.
        DownloadManagerFragment$36.MusicPlaylistPair musicPlaylistPair = this.this$1.new MusicPlaylistPair();
        musicPlaylistPair.music = kGMusicById;
        musicPlaylistPair.playlist = playlist;
        return musicPlaylistPair;
    }
}
