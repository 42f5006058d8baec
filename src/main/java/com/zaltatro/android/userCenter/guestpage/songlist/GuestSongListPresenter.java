/*
 * Loads a user's own and collected playlists off the main thread, sorts them into special, regular
 * and subscribed groups, and hands the groups to a PlaylistView. The lists createdPlaylists,
 * collectPlaylists and allPlaylists are shared by loading, grouping, deletion and event handling,
 * so each of these paths works on the latest merged set. Edits and deletions go through the
 * playlistModel, which reports back through the PlaylistEditListener callbacks. EventBus events
 * keep the shown playlists in line with edits made here or elsewhere. The constructor registers on
 * EventBus, setView must be called before results can be shown, and release unregisters and stops
 * pending work.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.android.userCenter.newest.entity.PlaylistCollectCountEntity;
import com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent;
import com.zaltatro.android.userCenter.newest.request.PlaylistCollectCountRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class GuestSongListPresenter implements com.zaltatro.android.userCenter.newest.task.PlaylistActions.PlaylistEditListener {
    /**
     * Holds play counts. Lists are first shown with the counts already cached, then again once
     * reportPlaylists has fetched fresh ones.
     */
    private PlayCountCache specialPlaylistHelper;
    private long userId;
    /**
     * Set only after a successful count response, so a failed or rejected fetch is tried again on
     * the next refresh.
     */
    private boolean collectCountLoaded;
    private ArrayList<Playlist> createdPlaylists;
    private ArrayList<Playlist> collectPlaylists;
    private DelegateFragment fragment;
    private ArrayList<Playlist> regularPlaylists;
    private ArrayList<Playlist> subscribedPlaylists;
    private ArrayList<Playlist> specialPlaylists;
    /**
     * Created and collected playlists merged by the last organizePlaylists call; edit events
     * search this list for the playlist to patch.
     */
    private ArrayList<Playlist> allPlaylists;
    private com.zaltatro.android.userCenter.newest.task.PlaylistActions playlistModel;
    /**
     * Id of the playlist last opened for editing or adding songs here. It is the fallback match in
     * applyCollectUpdate and lets the presenter skip the update event it posted itself; it is
     * reset to 0 once that echo arrives.
     */
    private int selectedPlaylistId;
    /**
     * Every async subscription is kept so release can stop it.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Collected playlists are fetched only by the first loadDataAsync; later loads reuse
     * collectPlaylists as it stands.
     */
    private boolean hasLoadedExtra;
    private PlaylistView view;
    
    public GuestSongListPresenter(DelegateFragment fragment, long userId) {
        this.specialPlaylistHelper = new PlayCountCache();
        this.subscriptions = new ArrayList<>();
        this.fragment = fragment;
        this.userId = userId;
        this.createdPlaylists = new ArrayList<>();
        this.collectPlaylists = new ArrayList<>();
        this.allPlaylists = new ArrayList<>();
        this.playlistModel = new com.zaltatro.android.userCenter.newest.task.PlaylistActions(fragment, this);
        this.registerEventBus();
    }
    
    /**
     * Records the id before opening the edit page, so the PlaylistEditEvent that follows can be
     * matched even if the saved playlist comes back under a different id.
     */
    public void editPlaylist(final Playlist playlist) {
        this.selectedPlaylistId = playlist.getListId();
        this.playlistModel.openEditPage(playlist);
    }
    
    /**
     * The outcome arrives later through onPlaylistDeleted.
     */
    public void deletePlaylist(final Playlist playlist) {
        this.playlistModel.deletePlaylist(playlist);
    }
    
    public void collectPlaylist(final Playlist playlist) {
        this.selectedPlaylistId = playlist.getListId();
        this.playlistModel.openAddSongs(playlist);
    }
    
    /**
     * Drops the result when no view is attached; the same holds for every notify method below.
     */
    private void notifyCounts(final int createdCount, final int collectCount) {
        if (this.view != null) {
            this.view.updateCounts(createdCount, collectCount);
        }
    }
    
    @Override
    public void onCountChanged(final int total) {
        if (this.view != null) {
            this.view.onCreatedCountChanged(total);
        }
    }
    
    /**
     * Only collectPlaylists is searched, by equals; deleteSuccess tells the view whether it was
     * found there. The remaining lists are then regrouped and the visible ones reported for play
     * counts again.
     */
    @Override
    public void onPlaylistDeleted(final Playlist deletedList) {
        if (this.collectPlaylists != null) {
            final boolean deleteSuccess = this.collectPlaylists.remove(deletedList);
            this.applyLoadedPair(new Pair<>(this.createdPlaylists, this.collectPlaylists));
            if (this.view != null) {
                this.view.onPlaylistRemoved(deletedList, deleteSuccess);
            }
        }
    }
    
    private void notifyPlaylists(final ArrayList<Playlist> regular, final ArrayList<Playlist> subscribed, final ArrayList<Playlist> special) {
        if (this.view != null) {
            this.view.onPlaylistsLoaded(regular, subscribed, special);
        }
    }
    
    /**
     * A failed registration is printed and ignored, and the presenter then gets no event updates.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setView(final PlaylistView view) {
        this.view = view;
    }
    
    /**
     * Call once when the screen goes away. After this no loads, count fetches or model requests
     * should deliver results.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (this.subscriptions != null) {
            for (final Subscription sub : this.subscriptions) {
                RxUtils.unsubscribeAll(sub);
            }
        }
        if (this.playlistModel != null) {
            this.playlistModel.cancelRequests();
        }
    }
    
    private void notifyDataChanged() {
        if (this.view != null) {
            this.view.showContent();
        }
    }
    
    /**
     * Without a view the nickname is empty, so the nickname-based name checks in loadPlaylists
     * compare against the bare suffix.
     */
    private String getUserNickname() {
        return (this.view != null) ? this.view.getNickname() : "";
    }
    
    private boolean isNotCurrentUser() {
        return this.userId != UserPrefs.getUserId();
    }
    
    /**
     * Runs on the io thread from loadDataAsync. Another user's playlists come from
     * CloudPlaylistManager. The current user's come from the local database, and when that set is
     * empty and the default playlist was not removed, the playlist with id 1 is used if it exists.
     */
    private ArrayList<Playlist> loadPlaylists() {
        ArrayList<Playlist> playlists;
        if (this.isNotCurrentUser()) {
            playlists = CloudPlaylistManager.getLocalPlaylists(this.userId);
        }
        else {
            playlists = KGPlayListDao.getPlaylists(2, true);
            if (DebugLog.isDebug && playlists != null) {
                for (final Playlist item : playlists) {
                    DebugLog.log("lmr-playlist-host", "weight " + item.getShareCount() + " name " + item.getListName() + " id " + item.getListId());
                }
            }
            if ((playlists == null || playlists.isEmpty()) && !PreferenceManager2.getInstance().isDefaultPlaylistRemoved()) {
                final Playlist newPlayList = KGPlayListDao.getPlaylist(1L);
                if (newPlayList != null) {
                    if (playlists == null) {
                        playlists = new ArrayList<>();
                    }
                    playlists.add(newPlayList);
                }
            }
        }
        // For example, [A, Liked, Default with 3 songs] becomes [Liked, A, Default] and then
        // [Liked, Default, A]. If Default had 0 songs, it would be removed and not put back,
        // giving [Liked, A].
        if (playlists != null && playlists.size() >= 1) {
            // The liked playlist goes first, the default collection (only when not empty) right after it
            Playlist myFavoriteList = null;
            Playlist myFavoriteListKugou = null;
            for (final Playlist playlist : playlists) {
                if (KGCommonApplication.getContext().getString(R.string.az2).equals(playlist.getListName()) || TextUtils.equals(this.getUserNickname() + "的默认收藏", playlist.getListName()) || KGPlayListDao.isDefaultFavorite(playlist)) {
                    myFavoriteList = playlist;
                }
                if (KGCommonApplication.getContext().getString(R.string.b1h).equals(playlist.getListName()) || TextUtils.equals(this.getUserNickname() + "喜欢的音乐", playlist.getListName()) || KGPlayListDao.isMyFavorite(playlist)) {
                    myFavoriteListKugou = playlist;
                }
            }
            if (myFavoriteListKugou != null) {
                playlists.remove(myFavoriteListKugou);
                playlists.add(0, myFavoriteListKugou);
            }
            // The size check keeps a lone default collection in the list even when it is empty.
            if (myFavoriteList != null && playlists.size() > 1) {
                playlists.remove(myFavoriteList);
                if (myFavoriteList.getSongCount() > 0) {
                    playlists.add(1, myFavoriteList);
                }
            }
        }
        // Applies the cached play counts before the list reaches the main thread.
        this.showPlaylists(playlists);
        return playlists;
    }
    
    private ArrayList<Playlist> loadCollectPlaylists() {
        // A null result becomes an empty list, so the second half of the loaded pair is never
        // null.
        final ArrayList<Playlist> list = this.playlistModel.loadCollections(this.isNotCurrentUser(), 1, 50, this.userId);
        return (list == null) ? new ArrayList<>() : list;
    }
    
    /**
     * The count fetch is skipped once it has succeeded; the playlists are reloaded on every call.
     */
    public void refresh() {
        this.loadCollectCount();
        this.loadDataAsync();
    }
    
    public void loadDataAsync() {
        // Loading runs on the io thread and writes createdPlaylists and collectPlaylists there.
        // The grouping and view updates in applyLoadedPair run on the main thread.
        final Subscription sub = rx.Observable.just(new Object()).subscribeOn(Schedulers.io()).map((rx.functions.Func1) o -> {
            final ArrayList<Playlist> loaded = this.loadPlaylists();
            this.createdPlaylists = (loaded == null) ? new ArrayList<>() : loaded;
            if (!this.hasLoadedExtra) {
                this.hasLoadedExtra = true;
                this.collectPlaylists = this.loadCollectPlaylists();
            }
            return new Pair<ArrayList<Playlist>, ArrayList<Playlist>>(this.createdPlaylists, this.collectPlaylists);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((rx.functions.Action1) pair -> this.applyLoadedPair((Pair<ArrayList<Playlist>, ArrayList<Playlist>>) pair));
        this.subscriptions.add(sub);
    }
    
    /**
     * Replaces the created playlists with myPlaylist plus myContribute. A null heardPlaylists
     * keeps the current collections. The merged list is regrouped with isClearReport true, so no
     * play-count fetch is made.
     */
    public void updatePlaylists(final ArrayList<Playlist> myPlaylist, final ArrayList<Playlist> myContribute, final ArrayList<Playlist> heardPlaylists) {
        this.createdPlaylists.clear();
        final ArrayList<Playlist> list = new ArrayList<>();
        if (myPlaylist != null) {
            list.addAll(myPlaylist);
            this.createdPlaylists.addAll(myPlaylist);
        }
        if (myContribute != null) {
            list.addAll(myContribute);
            this.createdPlaylists.addAll(myContribute);
        }
        if (heardPlaylists != null) {
            list.addAll(heardPlaylists);
            this.collectPlaylists.clear();
            this.collectPlaylists.addAll(heardPlaylists);
        }
        else if (this.collectPlaylists != null) {
            list.addAll(this.collectPlaylists);
        }
        this.organizePlaylists(list, true);
    }
    
    /**
     * The empty view is shown only when the pair or both of its lists are null. Two empty lists
     * still go through grouping and give empty groups.
     */
    private void applyLoadedPair(final Pair<ArrayList<Playlist>, ArrayList<Playlist>> pair) {
        if (pair == null || (pair.first == null && pair.second == null)) {
            if (this.view != null) {
                this.view.showEmptyView();
            }
            return;
        }
        final ArrayList<Playlist> list = new ArrayList<>();
        if (pair.first != null) {
            list.addAll(pair.first);
        }
        if (pair.second != null) {
            list.addAll(pair.second);
        }
        this.organizePlaylists(list, false);
    }
    
    /**
     * Every item is reset to group type 0 and keeps it if it is skipped as a duplicate. A hidden
     * special playlist is handled like any other. For the current user it becomes subscribed when
     * its list type is 1. For another user it is never subscribed and falls through to regular.
     */
    private void organizePlaylists(final ArrayList<Playlist> list, final boolean isClearReport) {
        this.allPlaylists.clear();
        this.allPlaylists.addAll(list);
        final ArrayList<Playlist> regular = new ArrayList<>();
        final ArrayList<Playlist> subscribed = new ArrayList<>();
        final ArrayList<Playlist> special = new ArrayList<>();
        final Set<String> subscribedGlobalSet = new HashSet<>();
        final Set<String> regularGlobalSet = new HashSet<>();
        // Group types: 1 special, 2 regular, 3 subscribed; duplicates by global id are skipped
        for (final Playlist item : this.allPlaylists) {
            item.setGroupType(0);
            final boolean isSpecialList = this.isSpecialPlaylist(item);
            if (isSpecialList && !item.isHidden()) {
                special.add(item);
                item.setGroupType(1);
            }
            else {
                final String globalId = item.getGlobalId();
                final boolean isSubscribed = item.getListType() == 1 && !(this.isNotCurrentUser() && isSpecialList);
                if (isSubscribed) {
                    // Items with an empty global id are never treated as duplicates. For example,
                    // two subscribed items with global id "g1": the first is kept, the second is
                    // skipped with group type 0. Regular items are checked only against other
                    // regular items.
                    if (TextUtils.isEmpty(globalId) || !subscribedGlobalSet.contains(globalId)) {
                        subscribed.add(item);
                        subscribedGlobalSet.add(globalId);
                        item.setGroupType(3);
                    }
                    continue;
                }
                else if (!TextUtils.isEmpty(globalId) && regularGlobalSet.contains(globalId)) {
                    continue;
                }
                // A playlist with this exact name is put at the head of the regular group, ahead
                // of the others in their loaded order.
                if (item.getListName().equals("\u6211\u559c\u6b22")) {
                    regular.add(0, item);
                    regularGlobalSet.add(globalId);
                    item.setGroupType(2);
                }
                else {
                    regular.add(item);
                    regularGlobalSet.add(globalId);
                    item.setGroupType(2);
                }
            }
        }
        this.regularPlaylists = regular;
        this.subscribedPlaylists = subscribed;
        this.specialPlaylists = special;
        this.notifyPlaylists(this.regularPlaylists, this.subscribedPlaylists, this.specialPlaylists);
        // Only a load or a deletion asks for play counts. The lists are trimmed by
        // PlaylistNavigator.limitToTen, so only the first part of each group is sent.
        if (!isClearReport) {
            final ArrayList<Playlist> visiblePlaylists = new ArrayList<>();
            visiblePlaylists.addAll(PlaylistNavigator.limitToTen(regular));
            visiblePlaylists.addAll(PlaylistNavigator.limitToTen(subscribed));
            visiblePlaylists.addAll(PlaylistNavigator.limitToTen(special));
            this.reportPlaylists(visiblePlaylists);
        }
    }
    
    /**
     * These three getters return null until the first organizePlaylists call.
     */
    public ArrayList<Playlist> getRegularPlaylists() {
        return this.regularPlaylists;
    }
    
    public ArrayList<Playlist> getSubscribedPlaylists() {
        return this.subscribedPlaylists;
    }
    
    public ArrayList<Playlist> getSpecialPlaylists() {
        return this.specialPlaylists;
    }
    
    /**
     * The rule depends on whose page this is. For another user a playlist counts as special if it
     * has a special tag and pubStatus 1, list mode 1, or source type 6. For the current user a
     * special tag or any source type of 0 or more is enough. For example, source type 0 is special
     * for the current user but not for others.
     */
    private boolean isSpecialPlaylist(final Playlist item) {
        if (item == null) {
            return false;
        }
        final boolean specialForOthers = this.isNotCurrentUser() && ((item.getSpecial_tag() != 0 && item.getPubStatus() == 1) || item.getListMode() == 1 || item.getSourceType() == 6);
        final boolean specialForCurrentUser = !this.isNotCurrentUser() && (item.getSpecial_tag() != 0 || item.getSourceType() > -1);
        return specialForOthers || specialForCurrentUser;
    }
    
    /**
     * When the counts arrive, they are applied to all merged playlists, not just the reported
     * ones, and the view is told to redraw.
     */
    private void reportPlaylists(final List<Playlist> list) {
        final List<Playlist> validList = PlaylistNavigator.keepValidPlaylists(list);
        if (validList != null && validList.size() != 0) {
            this.specialPlaylistHelper.loadPlaylistPlayCounts(validList, new PlayCountCache.Callback() {
                @Override
                public void onComplete() {
                    GuestSongListPresenter.this.showPlaylists(GuestSongListPresenter.this.allPlaylists);
                    GuestSongListPresenter.this.notifyDataChanged();
                }
            });
        }
    }
    
    private void showPlaylists(final List<Playlist> list) {
        if (this.specialPlaylistHelper != null && list != null) {
            this.specialPlaylistHelper.applyPlaylistPlayCounts(list);
        }
    }
    
    /**
     * The fetch runs on the io thread and the result is handled on the main thread. An error is
     * only logged and leaves collectCountLoaded false.
     */
    private void loadCollectCount() {
        if (this.collectCountLoaded) {
            return;
        }
        this.subscriptions.add(Single.create(new Single.OnSubscribe() {
            @Override
            public void call(final Object o) {
                this.emit((SingleSubscriber) o);
            }
            
            public void emit(final SingleSubscriber<? super PlaylistCollectCountEntity> subscriber) {
                subscriber.onSuccess(new PlaylistCollectCountRequest().fetchPlaylistCollectCount(GuestSongListPresenter.this.userId));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Object>() {
            @Override
            public void onSuccess(final Object o) {
                this.onCollectCount((PlaylistCollectCountEntity) o);
            }
            
            public void onCollectCount(final PlaylistCollectCountEntity entity) {
                final boolean loadSuccess = entity != null && entity.status == 1 && entity.data != null;
                if (loadSuccess) {
                    int collectCount = 0;
                    int createdCount = 0;
                    // Source 1 gives the collected total and source 5 the created total. Other
                    // sources are ignored, a later entry of the same source overwrites an earlier
                    // one, and a missing source reports 0.
                    for (final PlaylistCollectCountEntity.Data item : entity.data) {
                        if (item.source == 1) {
                            collectCount = item.total;
                        }
                        else if (item.source == 5) {
                            createdCount = item.total;
                        }
                    }
                    GuestSongListPresenter.this.notifyCounts(createdCount, collectCount);
                }
                GuestSongListPresenter.this.collectCountLoaded = loadSuccess;
            }
            
            @Override
            public void onError(final Throwable e) {
                DebugLog.logException(e);
            }
        }));
    }
    
    /**
     * Only kind-1 updates for this presenter's user are applied.
     */
    public void onEventMainThread(final PlaylistUpdateEvent event) {
        if (event.getUserId() != this.userId) {
            return;
        }
        if (event.getKind() != 1) {
            return;
        }
        // The event was posted by this presenter's own edit
        if (this.selectedPlaylistId == event.getId()) {
            this.selectedPlaylistId = 0;
            return;
        }
        this.applyCollectUpdate(event.getId(), event.getInfo());
    }
    
    /**
     * Looks first for the event's playlist id in allPlaylists, then for fromId, the playlist this
     * presenter opened, in case the edit saved under a new id. Only non-empty name and cover and a
     * positive song count overwrite the target. Groups are not rebuilt. The return value tells the
     * caller whether anything changed.
     */
    private boolean applyCollectUpdate(final int fromId, final PlaylistEditEvent event) {
        final int playlistId = event.playlistId;
        if (playlistId <= 0) {
            return false;
        }
        if (this.allPlaylists == null || this.allPlaylists.size() == 0) {
            return false;
        }
        Playlist target = null;
        for (final Playlist item : this.allPlaylists) {
            if (item.getListId() == playlistId) {
                target = item;
                break;
            }
        }
        if (target == null && fromId > 0) {
            for (final Playlist item2 : this.allPlaylists) {
                if (item2.getListId() == fromId) {
                    target = item2;
                    break;
                }
            }
        }
        if (target != null) {
            target.setState(0);
            if (!TextUtils.isEmpty(event.name)) {
                target.setListName(event.name);
            }
            if (!TextUtils.isEmpty(event.coverUrl)) {
                target.setIconUrl(event.coverUrl);
            }
            if (event.songCount > 0) {
                target.setSongCount(event.songCount);
            }
            this.notifyDataChanged();
            return true;
        }
        return false;
    }
    
    /**
     * An edit applied here is broadcast as a PlaylistUpdateEvent carrying selectedPlaylistId.
     * Other presenters for the same user then patch their copy, while this presenter receives the
     * same event, sees its own id, clears it and stops.
     */
    public void onEventMainThread(final PlaylistEditEvent event) {
        if (event != null && event.playlistId > 0 && event.needSync && this.applyCollectUpdate(this.selectedPlaylistId, event)) {
            EventBus.getDefault().post(new PlaylistUpdateEvent(this.selectedPlaylistId, this.userId, event));
        }
    }
    
    /**
     * Passes the current collected and created lists, not copies made here.
     */
    public void addPlaylist(final String initName) {
        PlaylistNavigator.openPlaylistList(fragment, userId, initName, collectPlaylists, createdPlaylists);
    }
    
    /**
     * Everything the presenter shows goes through this interface. Each call is skipped while no
     * view is set.
     */
    public interface PlaylistView
    {
        String getNickname();
        
        void updateCounts(final int p0, final int p1);
        
        void onCreatedCountChanged(final int p0);
        
        void onPlaylistRemoved(final Playlist p0, final boolean p1);
        
        void onPlaylistsLoaded(final ArrayList<Playlist> p0, final ArrayList<Playlist> p1, final ArrayList<Playlist> p2);
        
        void showEmptyView();
        
        void showContent();
    }
}
