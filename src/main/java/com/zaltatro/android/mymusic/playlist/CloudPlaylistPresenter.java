package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud playlist pages' presenter. It loads the stored playlists of the signed-in user (or of
 * the guest) on the view's work looper and lays them out as PlaylistAdapter4 shows them: the self-built group
 * (header id -1, list type 0) then the collected group (header id -2, list type 1), each header
 * carrying its group's size. It keeps which groups are open, the edit and sort state, saves a new
 * order, plays or queues a list's songs and runs the cloud sync. Every UI change goes through the
 * PlaylistView.
 */
public class CloudPlaylistPresenter implements PlaylistContracts.PlaylistPresenter,
        CloudPlaylistHelper.CloudPlaylistSync {

    /** Header ids of the two groups, as PlaylistAdapter4 binds them. */
    private static final int GROUP_SELF_BUILT = -1;
    private static final int GROUP_COLLECTED = -2;
    /** Group status bits, as PlaylistAdapter4.setCloudGroupStatus reads them. */
    private static final int OPEN_COLLECTED = 1;
    private static final int OPEN_SELF_BUILT = 2;

    private final PlaylistContracts.PlaylistView view;
    /** Which page this presents: 1 the cloud playlist page, 2 its navigation version. */
    private final int pageType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler;
    /** Tags the work looper's read tasks, so they can be dropped without dropping stores. */
    private final Object readToken = new Object();
    /** The lists with their group headers, in display order. */
    private final ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    private int groupStatus = OPEN_COLLECTED | OPEN_SELF_BUILT;
    private boolean editMode;
    private boolean sortMode;
    private boolean orderChanged;
    private boolean refreshing;
    private boolean refreshPending;
    /** Set by each finished load; the page checks the lists for updates once per load. */
    private boolean updateCheckDue;
    private volatile boolean loading;
    private volatile boolean released;
    /** Counts the loads asked for: an older load's result is dropped. */
    private int loadSerial;

    public CloudPlaylistPresenter(PlaylistContracts.PlaylistView view, int pageType) {
        this.view = view;
        this.pageType = pageType;
    }

    private Handler workHandler() {
        if (workHandler == null) {
            Looper looper = view.getWorkLooper();
            workHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        return workHandler;
    }

    @Override
    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    @Override
    public void initialize() {
        released = false;
        view.showLoadingView();
        loadPage(0);
    }

    @Override
    public void openPlaylist(DelegateFragment fragment, Bundle bundle, String bundleKey, Playlist playlist) {
        if (fragment == null || playlist == null) {
            return;
        }
        Bundle args = PlaylistActions.buildPlaylistBundle(playlist);
        if (bundleKey != null) {
            args.putString("source_path", bundleKey);
        }
        if (bundle != null) {
            args.putBundle("page_arguments", bundle);
        }
        fragment.startFragment(MyCloudMusicListFragment.class, args);
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        if (editMode || sortMode || playlist == null || playlist.getListId() <= 0) {
            return;
        }
        openPlaylist(view instanceof DelegateFragment ? (DelegateFragment) view : null, null,
                view.getSourcePath(), playlist);
    }

    @Override
    public void reloadPlaylist(final Playlist playlist, final boolean forceReload) {
        if (playlist == null) {
            return;
        }
        workHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                final Playlist fresh = KGPlayListDao.getPlaylistById(playlist.getListId());
                if (fresh == null && !forceReload) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        int index = playlists.indexOf(playlist);
                        if (fresh == null) {
                            loadPage(0);
                        } else if (index >= 0) {
                            playlists.set(index, fresh);
                            view.showPlaylists();
                        } else {
                            loadPage(0);
                        }
                    }
                });
            }
        }, readToken, SystemClock.uptimeMillis());
    }

    @Override
    public void release() {
        released = true;
        cancelTasks();
    }

    @Override
    public long deletePlaylist(Playlist playlist) {
        return playlist == null ? 0 : playlist.getFavoriteCount();
    }

    @Override
    public void refresh() {
        loadPage(0);
    }

    @Override
    public void setEditMode(boolean enabled) {
        if (editMode == enabled) {
            return;
        }
        editMode = enabled;
        if (enabled) {
            view.onEditStart();
        } else {
            view.onEditFinish();
        }
    }

    @Override
    public void setSortMode(boolean enabled) {
        sortMode = enabled;
        if (!enabled) {
            saveOrder();
        }
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isSortMode() {
        return sortMode;
    }

    @Override
    public void playPlaylist(Playlist playlist) {
        withSongs(playlist, true);
    }

    @Override
    public void handleSheetAction() {
        withSongs(view.getSelectedPlaylist(), false);
    }

    /** Reads the list's songs on the work looper, then plays them all or queues them next. */
    private void withSongs(final Playlist playlist, final boolean playNow) {
        if (playlist == null) {
            return;
        }
        workHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                final KGMusic[] songs = getPlaylistSongs(playlist);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbsBaseActivity activity = view.getContext();
                        if (released || activity == null || songs.length == 0) {
                            return;
                        }
                        Initiator initiator = Initiator.create(view.getPageKey(), view.getSourcePath());
                        if (playNow) {
                            PlaybackServiceUtil.playAll(activity, songs, 0, -1L, initiator,
                                    activity.getMusicFeesDelegate());
                        } else {
                            PlaybackServiceUtil.insertPlay(activity, songs, false, initiator,
                                    activity.getMusicFeesDelegate());
                        }
                    }
                });
            }
        }, readToken, SystemClock.uptimeMillis());
    }

    @Override
    public void resume() {
        // An unsaved new order stays on screen until it is saved.
        if (!loading && !hasChanged()) {
            loadPage(0);
        }
    }

    @Override
    public void saveOrder() {
        if (!orderChanged) {
            return;
        }
        orderChanged = false;
        persistOrder(new ArrayList<Playlist>(playlists));
    }

    /** Stores each real list's place in the given order. */
    private void persistOrder(final ArrayList<Playlist> ordered) {
        workHandler().post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                for (Playlist playlist : ordered) {
                    if (playlist == null || playlist.getListId() <= 0) {
                        continue;
                    }
                    playlist.setSortIndex(index);
                    playlist.setWeight(index);
                    KGPlayListDao.updatePlaylist(playlist);
                    index++;
                }
            }
        });
    }

    @Override
    public void cancelTasks() {
        loadSerial++;
        loading = false;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(readToken);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getIndexAt(int position) {
        return position >= 0 && position < playlists.size() ? position : -1;
    }

    @Override
    public void movePlaylist(ArrayList<Playlist> list, int fromIndex, int toIndex) {
        if (list == null || fromIndex == toIndex || fromIndex < 0 || toIndex < 0
                || fromIndex >= list.size() || toIndex >= list.size()) {
            return;
        }
        list.add(toIndex, list.remove(fromIndex));
        orderChanged = true;
    }

    @Override
    public void moveToTop(ArrayList<Playlist> list, int listId, int listSource) {
        if (list == null) {
            return;
        }
        int from = -1;
        int top = -1;
        for (int i = 0; i < list.size(); i++) {
            Playlist playlist = list.get(i);
            if (playlist == null || playlist.getListId() <= 0 || playlist.getListSource() != listSource) {
                continue;
            }
            if (top < 0) {
                top = i;
            }
            if (playlist.getListId() == listId) {
                from = i;
            }
        }
        if (from < 0 || from == top) {
            return;
        }
        movePlaylist(list, from, top);
        orderChanged = false;
        persistOrder(new ArrayList<Playlist>(list));
        loadPage(0);
    }

    @Override
    public long getPlaylistVersion(Playlist playlist) {
        return playlist == null ? 0 : playlist.getVersion();
    }

    @Override
    public boolean hasChanged() {
        return orderChanged;
    }

    @Override
    public void loadPage(final int page) {
        loading = true;
        final int serial = ++loadSerial;
        workHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // A logged-in user's lists are stored at position 2, a guest's at position 1.
                final ArrayList<Playlist> loaded = KGPlayListDao.getPlaylistsByPosition(
                        UserPrefs.hasValidUser() ? 2 : 1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || serial != loadSerial) {
                            return;
                        }
                        loading = false;
                        orderChanged = false;
                        updateCheckDue = true;
                        group(loaded);
                        if (hasLocalPlaylists()) {
                            view.showListView();
                        } else {
                            view.showEmptyView();
                        }
                        view.showPlaylists();
                        if (DebugLog.enabled) {
                            DebugLog.debug("CloudPlaylistPresenter", "page type " + pageType + ", page " + page + ": " + playlists.size() + " rows");
                        }
                    }
                });
            }
        }, readToken, SystemClock.uptimeMillis());
    }

    /** Lays the loaded lists out under the two group headers. */
    private void group(List<Playlist> loaded) {
        ArrayList<Playlist> selfBuilt = new ArrayList<Playlist>();
        ArrayList<Playlist> collected = new ArrayList<Playlist>();
        if (loaded != null) {
            for (Playlist playlist : loaded) {
                if (playlist == null) {
                    continue;
                }
                if (playlist.getListType() == 1) {
                    collected.add(playlist);
                } else {
                    selfBuilt.add(playlist);
                }
            }
        }
        playlists.clear();
        playlists.add(header(GROUP_SELF_BUILT, selfBuilt.size()));
        playlists.addAll(selfBuilt);
        playlists.add(header(GROUP_COLLECTED, collected.size()));
        playlists.addAll(collected);
    }

    private static Playlist header(int id, int count) {
        Playlist header = new Playlist();
        header.setListId(id);
        header.setSongCount(count);
        return header;
    }

    @Override
    public int getPlaylistCount() {
        int count = 0;
        for (Playlist playlist : playlists) {
            if (playlist != null && playlist.getListId() > 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public KGMusic[] getPlaylistSongs(Playlist playlist) {
        if (playlist == null) {
            return new KGMusic[0];
        }
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), view.getSourcePath());
        return songs == null ? new KGMusic[0] : songs.toArray(new KGMusic[songs.size()]);
    }

    @Override
    public int getSelectedCount() {
        return groupStatus;
    }

    @Override
    public void toggleGroup(int groupType) {
        if (groupType == GROUP_SELF_BUILT) {
            groupStatus ^= OPEN_SELF_BUILT;
        } else if (groupType == GROUP_COLLECTED) {
            groupStatus ^= OPEN_COLLECTED;
        }
    }

    @Override
    public void traceGroupToggle(int groupType) {
        if (DebugLog.enabled) {
            DebugLog.debug("CloudPlaylistPresenter", "group " + groupType + " open status " + groupStatus);
        }
    }

    @Override
    public void setPlaylistChecked(Playlist playlist, boolean checked) {
        if (playlist != null) {
            playlist.setShowNewTag(checked);
        }
    }

    @Override
    public void selectPlaylist(Playlist playlist) {
        store(playlist);
    }

    @Override
    public void renamePlaylist(Playlist playlist) {
        store(playlist);
    }

    /** Keeps the list's changed flags in the database. */
    private void store(final Playlist playlist) {
        if (playlist == null || playlist.getListId() <= 0) {
            return;
        }
        workHandler().post(new Runnable() {
            @Override
            public void run() {
                KGPlayListDao.updatePlaylist(playlist);
            }
        });
        view.onDataChanged();
    }

    @Override
    public void startSync(boolean showMessage) {
        refreshing = true;
        refreshPending = true;
        view.onCloudSyncStart(showMessage, R.string.mymusic_cloud_playlist_syncing, 0);
        CloudPlaylistHelper.refreshPlaylists(this, false, true);
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public boolean hasLocalPlaylists() {
        return getPlaylistCount() > 0;
    }

    @Override
    public boolean isRefreshPending() {
        return refreshPending;
    }

    @Override
    public void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    @Override
    public void loadLocalPlaylists() {
        if (!loading) {
            loadPage(0);
        }
    }

    @Override
    public boolean needCheckUpdate() {
        if (!updateCheckDue || loading || refreshing) {
            return false;
        }
        updateCheckDue = false;
        return true;
    }

    @Override
    public void onSyncStart() {
        refreshing = true;
    }

    @Override
    public void onSyncFinish(boolean success, String errMsg) {
        if (released) {
            return;
        }
        if (success) {
            view.onSyncSuccess();
        } else {
            view.onLoadFailed(false);
        }
    }

    @Override
    public void onSyncError() {
        if (!released) {
            view.onLoadFailed(false);
        }
    }
}
