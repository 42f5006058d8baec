package com.zaltatro.android.mymusic.playlist;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistPrivacyContract;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.ArrayList;

/**
 * Makes a self-built playlist private or public again, and keeps its stored song count in step
 * with its songs. The playlist table is written off the main thread; the page hears the result on
 * the main thread, unless it was detached meanwhile.
 */
public class PlaylistPrivacyPresenter implements PlaylistPrivacyContract.Presenter {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PlaylistPrivacyContract.View view;

    public PlaylistPrivacyPresenter(PlaylistPrivacyContract.View view) {
        this.view = view;
    }

    @Override
    public void setPrivacy(final Playlist playlist, final String successMessage) {
        if (playlist == null) {
            return;
        }
        PlaylistPrivacyContract.View current = view;
        if (current != null) {
            current.setActionViewEnabled(false);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean wasPrivate = playlist.isPrivate();
                playlist.setPrivate(!wasPrivate);
                final boolean saved = KGPlayListDao.updatePlaylist(playlist) > 0;
                if (!saved) {
                    playlist.setPrivate(wasPrivate);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistPrivacyContract.View page = view;
                        if (page == null) {
                            return;
                        }
                        page.setActionViewEnabled(true);
                        page.updateCommentMenu(saved, saved ? successMessage : "设置失败，请稍后重试");
                    }
                });
            }
        });
    }

    @Override
    public void refresh(final Playlist playlist, ArrayList<KGMusicForUI> songs) {
        if (playlist == null || songs == null) {
            return;
        }
        final int count = songs.size();
        playlist.setSongCount(count);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGPlayListDao.updateSongTotal(playlist.getListId(), count);
            }
        });
    }

    @Override
    public void detach() {
        view = null;
    }
}
