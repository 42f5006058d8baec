package com.zaltatro.android.mymusic.playlist.cloudremove;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;

/** Removing songs from a cloud playlist: the page that asks, and the presenter that removes them. */
public interface CloudDeleteContract {

    interface View {
        Context getHostContext();

        /** The page whose fee delegate plays the songs that stay on the device. */
        DelegateFragment getHostFragment();

        /** The songs are out of the playlist. */
        void onCloudDeleteFinished();
    }

    interface Presenter {
        void deleteCloudMusic(Playlist playlist, ArrayList<KGMusicForUI> songs);

        /** Stops a removal under way from reaching the page. */
        void release();
    }
}
