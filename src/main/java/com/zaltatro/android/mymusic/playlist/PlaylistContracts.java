package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;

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
        void showPlaylists();
        void onCloudSyncStart(boolean showMessage, int resId, int duration);
        void onLoadFailed(boolean accountChanged);
        void onSyncSuccess();
        void resetNormalState();
        void showLoadingView();
        void showListView();
        void showError();
        void refreshLoginState(int plat);
        void showLoggedOutState();
        void onLoginResult(boolean isDelegateCallback);
        void setLoginTip(boolean hasPreviousData);
        void showToastRes(int resId, int duration);
        void setPcHeaderState(boolean fillPCData);
        void hidePcEntrance();
        void loadIfNeeded();
        void hideBottomTip();
        void updateSearchButton();
        void onSyncStateChanged(CloudPlaylistHelper.CloudPlaylistSync sync);
        void onEditStart();
        void onEditFinish();
        boolean isEditMode();
        boolean isSearching();
        void onListRefresh();
        void onHeaderRefresh();
        int getListType();
        String getFolderName();
        PlaylistAdapterCallback getListAdapter();
        boolean isAlive();
        void waitForFragmentFirstStart();
        AbsBaseActivity getContext();
        void onDataChanged();
        String getSourcePath();
        void showEmptyView();
        Playlist getSelectedPlaylist();
        void showPcEntrance(ArrayList<DeviceInforsResult.DeviceSubEntity> subEntities);
        LoseMusicStatistics.MyFavNumCache getFavNumCache();
        Looper getWorkLooper();
        long getPageKey();

        // Hooks that a page of the list may take up; a page that doesn't does nothing on them.
        /** Back to the normal (not editing, not syncing) state, on the main thread. */
        default void q() {
        }

        /** The loading state is over: the counts show. */
        default void hideLoadingView() {
        }

        default void cC_() {
        }

        /** The list's items changed: the adapter redraws. */
        default void cD_() {
        }

        /** updated: how many playlists the last sync changed. */
        default void a(int updated) {
        }

        default void onSyncStateChanged(boolean syncing) {
        }

        /** The listener the page gives the playlist sync; null when it follows none. */
        default com.zaltatro.framework.mymusic.cloudtool.PlaylistSyncHelper.SyncListener w() {
            return null;
        }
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
        /** Called before the delete is confirmed: the list's like count, which the confirm text shows. */
        long deletePlaylist(Playlist playlist);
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
        /** Which groups are open, as PlaylistAdapter4 reads it: 2 the self-built lists, 1 the collected ones. */
        int getSelectedCount();
        void toggleGroup(int groupType);
        void traceGroupToggle(int groupType);
        void setPlaylistChecked(Playlist playlist, boolean checked);
        void selectPlaylist(Playlist playlist);
        void renamePlaylist(Playlist playlist);
        void handleSheetAction();
        void moveToTop(ArrayList<Playlist> list, int listId, int listSource);
        void startSync(boolean showMessage);
        void finishRefresh();
        boolean hasLocalPlaylists();
        boolean isRefreshPending();
        void setRefreshPending(boolean pending);
        void loadLocalPlaylists();
        boolean needCheckUpdate();
    }
}
