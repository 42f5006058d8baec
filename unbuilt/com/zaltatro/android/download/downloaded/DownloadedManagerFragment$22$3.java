/*
 * Mapping step of the favorite flow, run on the io scheduler. It ignores its string input and
 * builds a FavoriteParams holding the KGMusic looked up for the captured task and the default
 * playlist from FavTagHelper. The result then travels to the main-thread subscriber.
 */
package com.zaltatro.android.download.downloaded;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.KGMusicDao;

import rx.functions.Func1;

class DownloadedManagerFragment$22$3
    implements Func1
{

    final DownloadTask task;
    final DownloadedManagerFragment$22 this$1;

    @Override
    public Object call(Object obj)
    {
        // The cast requires a String input; the flow feeds it an empty string.
        return buildFavoriteParams((String)obj);
    }

    public DownloadedManagerFragment$22.FavoriteParams buildFavoriteParams(String s)
    {
        // The value of getEndOffset is the id passed to this lookup.
        KGMusic kgmusic = KGMusicDao.getKGMusicById(task.getEndOffset());
        Playlist playlist = FavTagHelper.getDefaultPlaylist();
        DownloadedManagerFragment$22.FavoriteParams favoriteparams = this$1.new FavoriteParams();
        favoriteparams.music = kgmusic;
        favoriteparams.playlist = playlist;
        return favoriteparams;
    }

    DownloadedManagerFragment$22$3(DownloadedManagerFragment$22 outer, DownloadTask downloadtask)
    {
        this$1 = outer;
        task = downloadtask;
    }
}
