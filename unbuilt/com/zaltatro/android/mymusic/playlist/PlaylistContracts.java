package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;

import java.util.ArrayList;

/**
 * Groups the playlist page's view and presenter contracts, so each side depends only on the
 * other's interface.
 */
public class PlaylistContracts {
    /**
     * Implemented by the page. The presenter makes every UI change through these calls and reads
     * page state here, such as the current playlist, work looper and page key.
     */
    public interface PlaylistView {
        void showView(int viewIndex);
        void hideView(int viewIndex);
        void showLoading();
        void hideLoading();
        void refreshList();
        void showContent();
        void showError();
        void setHeaderVisible(boolean visible);
        void setFooterVisible(boolean visible);
        void showNoNetwork();
        void scrollToTop();
        void finishRefresh();
        void setSortEnabled(boolean enabled);
        boolean isAlive();
        void waitForFragmentFirstStart();
        void setEditEnabled(boolean enabled);
        void updateProgress(int position, int total);
        void showRefreshing();
        String getTitle();
        AbsBaseActivity getContext();
        void notifyDataChanged();
        String getSourcePath();
        void showEmptyView();
        Playlist getCurrentPlaylist();
        PlaylistDelegate getPlaylistDelegate();
        void onSyncResult(boolean success, int entityCount, int cacheCount);
        void showDevices(ArrayList<DeviceInforsResult.DeviceSubEntity> subEntities);
        LoseMusicStatistics.MyFavNumCache getMyFavNumCache();
        Looper getWorkLooper();
        long getPageKey();
    }

    /**
     * Implemented by the playlist logic. The view forwards user actions here and queries edit and
     * sort state, the loaded playlists and their songs.
     */
    public interface PlaylistPresenter {
        ArrayList<Playlist> getPlaylists();
        void initialize();
        void openPlaylist(DelegateFragment fragment, Bundle bundle, String bundleKey, Playlist playlist);
        void onPlaylistClick(Playlist playlist);
        void reloadPlaylist(Playlist playlist, boolean forceReload);
        void release();
        void deletePlaylist(Playlist playlist);
        void refresh();
        void setEditMode(boolean enabled);
        void setSortMode(boolean enabled);
        boolean isEditMode();
        boolean isSortMode();
        void playPlaylist(Playlist playlist);
        void resume();
        void saveOrder();
        void cancelTasks();
        int getIndexAt(int position);
        /**
         * Moves an entry inside the given list from fromIndex to toIndex; saveOrder is the
         * separate call for keeping the new order.
         */
        void movePlaylist(ArrayList<Playlist> list, int fromIndex, int toIndex);
        long getPlaylistVersion(Playlist playlist);
        boolean hasChanged();
        void loadPage(int page);
        int getPlaylistCount();
        boolean isLoading();
        KGMusic[] getPlaylistSongs(Playlist playlist);
    }
}
