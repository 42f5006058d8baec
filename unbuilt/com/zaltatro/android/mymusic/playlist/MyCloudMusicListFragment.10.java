package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicUploader;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.SelectionContract;
import com.zaltatro.android.mymusic.playlist.copyright.CopyrightSongHelper;
import com.zaltatro.android.mymusic.playlist.core.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.core.load.DataLoadContract;
import com.zaltatro.android.mymusic.playlist.label.LabelSongLoader;
import com.zaltatro.android.mymusic.playlist.widget.LocalDeleteDialog;
import com.zaltatro.android.mymusic.widget.ChoiceDialog;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeleteTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudModifySongThread;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesQuery;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeRecord;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.ui.model.FeeItem;
import com.zaltatro.framework.musicfees.ui.event.FeeSyncEvent;
import com.zaltatro.framework.musicfees.ui.model.TimeSpan;
import com.zaltatro.framework.service.ipc.core.settings.IpcSwitches;
import com.zaltatro.framework.statistics.trace.StatisticsHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.ktv.framework.common.util.ListUtils;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@FragmentId(969347165)
@FragmentConfig(6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationDelegate.ClickListener,

        TitleDelegate.TitleBarCallback, DataLoadContract.Callback, CloudDeleteContract.View2, SelectionContract.Listener, PrimaryColorType, LocalMusicSortType, SpecialCollectUserView, SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {

    /**
     * Static, so the cache is shared by every instance. Weak keys let entries go once nothing else
     * references the key.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> bitmapCache = new WeakHashMap<>();

    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedMusicList;
    private ArrayList<KGMusicForUI> cachedSongs;

    int sourceType;

    int playlistType;
    private int playlistId;

    private volatile boolean feeStatusFinished;

    boolean drawableLoaded;

    private int sortMode;

    private Context context;
    private LinearLayout contentLayout;
    private View headerLayout;
    private View headerContainer;
    public TextView titleView;
    public TextView countView;
    protected int screenHeight;
    ImageView coverImage3;
    private View loadingView;

    Playlist playlist;
    String playlistName;

    private boolean isEditMode3;
    private boolean isLoaded;

    private ChoiceDialog loadingHelper;
    private int defaultPlaylistId;
    private CloudDeleteContract.Presenter favManager;
    boolean isVisibleFlag;
    boolean isLoadingLabel;
    private Subscription labelSubscription;
    private View bottomBarView;
    private ArrayList<CloudMusicItem> pendingDownloads;
    private int labelPageIndex;
    public View footerView2;
    private AsyncImageLoader contentLoader;

    private boolean feeListUploaded;

    StatisticsHelper mStatisticsHelper;
    private PlaylistAdapter listAdapter;
    private List<KGMusicForUI> displayMusics;

    private int pendingWarnCount;

    private final int limitCount;
    private MessageHandler messageHandler;

    private final int maxCount;
    private int pageSize;
    private int loadIndex;

    private int sourceType2;
    private String sourceKey;
    private boolean mIsRefreshing;
    private boolean isDirty;
    private boolean isSearchMode;
    private int lastScrollState;
    private PlaylistDataManager dataManager;
    private boolean mNeedRefresh;

    private SpecialFavAndCommentLayout favCommentLayout;
    private final String playlistKey;

    private boolean copyrightShown;
    private Subscription copyrightSubscription;
    private Subscription copyrightRefreshSubscription;
    private boolean copyrightNeedsRefresh;

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages are dropped once
     * it is collected.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * Unlike MessageHandler, this also drops messages once the fragment is no longer alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    private void loadLabelSongs() {
        if (!isVisibleFlag) {
            return;
        }
        if (this.isLoadingLabel) {
            return;
        }
        // The gate is cleared before the async request so scroll callbacks cannot start a second
        // one. onError reopens it for a retry, and showLabelSongs reopens it only when another
        // page exists.
        this.isVisibleFlag = false;
        // fetch the next page of label songs and append them below the playlist
        if (PlaylistActions.isDefaultNameEmptyAlt(playlistType, playlistName)) {
            boolean personFMidea = IpcSwitches.getSwitch(156, true);
            // Returning here leaves isVisibleFlag false, so later calls return at the first check.
            // Switch 156 counts as on when it is not set.
            if (!AudioEffectPreferences.getInstance().isPersonFmEnabled() || !personFMidea) {
                return;
            }
            // Any earlier label request is cancelled first, so two pages never arrive out of
            // order.
            RxUtils.unsubscribeAll(this.labelSubscription);
            this.labelSubscription = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object t) {
                    subscribeSongs((Subscriber) t);
                }

                public void subscribeSongs( Subscriber<? super ArrayList<KGMusicForUI>> subscriber) {
                    // Song ids are joined with commas, for example 11, 22, 33 becomes "11,22,33".
                    // The trailing comma is only removed when at least one id was appended.
                    StringBuilder sbHashList = new StringBuilder();
                    if (ListUtils.isNotEmpty(musicList)) {
                        for (KGMusicForUI kgMusic : musicList) {
                            sbHashList.append(kgMusic.getSongId());
                            sbHashList.append(",");
                        }
                        sbHashList.deleteCharAt(sbHashList.length() - 1);
                    }

                    try {
                        // The loading flag is set on the io thread but cleared on the main thread,
                        // in onError or showLabelSongs.
                        isLoadingLabel = true;
                        ArrayList<KGMusicForUI> musics = LabelSongLoader.fetch(getSourcePath(), playlistName, sbHashList.toString(), labelPageIndex, 20);
                        if (DebugLog.isDebug()) {
                            DebugLog.log("labelSong", "load label songs size " + (musics != null ? musics.size() : 0) + " pageIndex:"
                                    + labelPageIndex);
                        }
                        subscriber.onNext(musics);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    isVisibleFlag = true;
                    isLoadingLabel = false;
                }

                @Override
                public void onNext(Object o) {
                    showLabelSongs((ArrayList) o);
                }

                public void showLabelSongs(ArrayList<KGMusicForUI> kgMusics) {
                    isLoadingLabel = false;
                    // The first label page replaces the extra rows and later pages are appended.
                    if (listAdapter.getExtraDatas().size() == 0) {
                        listAdapter.setDatas(kgMusics);
                    } else {
                        listAdapter.appendDatas(kgMusics);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (ListUtils.isNotEmpty(kgMusics)) {
                        KGPullListView listView = getKGPullListDelegate().getListView();
                        int lastPos = listView.getLastVisiblePosition();
                        int screenH = DisplayUtils.getScreenHeight(context);
                        int listIH = DisplayUtils.getDimensionPx(context, com.zaltatro.common.R.dimen.list_item_height);
                        int barH = bottomBarView.getHeight();
                        // Estimated content height is one item height per data row plus three
                        // extra rows, plus the bottom bar. For example, 30 rows at 60px give 60 *
                        // 33 = 1980, plus a 100px bar is 2080, which is more than a 1920px screen,
                        // so scrolling is allowed.
                        boolean canRefresh = (listIH * (listAdapter.getDataCount() + 3) + barH) > screenH;
                        // When the last visible row lies past the playlist's own rows, the list is
                        // moved down one row so the appended label songs come into view. This only
                        // happens when the content is taller than the screen.
                        if (lastPos > (listAdapter.getDataCount() - 1) && canRefresh) {
                            listView.setSelection(listView.getFirstVisiblePosition() + 1);
                        }

                        // LabelSongLoader.nextPageIndex is static state updated by fetch. Further
                        // pages are only allowed when it moved past the page just requested, which
                        // stops repeated requests for the same page.
                        if (LabelSongLoader.nextPageIndex > labelPageIndex) {
                            labelPageIndex = LabelSongLoader.nextPageIndex;
                            isVisibleFlag = true;
                        } else {
                            isVisibleFlag = false;
                        }
                    } else {
                        // An empty page ends paging for this fragment.
                        isVisibleFlag = false;
                    }
                }
            });
        }
    }

    public void onEventBackgroundThread(TimeSpan timeSpan) {
        // Only events whose millis equal this playlist's id are acted on.
        if (timeSpan == null || timeSpan.getMillis() != playlistId) {
            return;
        }
        PlaylistActions.openReplaceMusicList(this, getSourcePath(),
                (int) timeSpan.getMillis(), pendingDownloads, playlist);
    }

    /**
     * Handles fee changes for a song of this playlist. Buyable songs are removed, others are
     * updated in place.
     */
    public void onEventBackgroundThread(FeeItem feeItem) {
        final int position = feeItem.getPosition();
        // The event's position is compared with the playlist's list id, so events for other lists
        // are ignored.
        if (position != this.playlist.getListId()) {
            return;
        }

        final int count = feeItem.getCount();
        final boolean canBuy = feeItem.isCanBuy();
        final CloudMusicItem song = feeItem.getSong();
        song.setPosition(position);
        song.setCount(count);
        song.getMusic().setCount(count);

        // The playlist is read again from the database by playlistId. This local variable hides
        // the field of the same name.
        final Playlist playlist = KGPlayListDao.getPlaylist((long) playlistId);
        if (canBuy) {
            ArrayList<CloudMusicItem> songs = new ArrayList<>();
            songs.add(song);
            CloudDeleteTask deleteTask = new CloudDeleteTask(songs, playlist);
            deleteTask.setShouldPostRefresh(true);
            deleteTask.setShouldPostSync(true);

            ArrayList<Long> ids = new ArrayList<>();
            ids.add(song.getFileId());
            // The local row is removed synchronously on this event thread, before the cloud delete
            // task runs on a worker thread.
            PlaylistSongDao.removeSongs(playlist.getListId(), ids);

            ThreadUtils.runOnWorkerThread(deleteTask);
        } else {
            CloudModifySongThread modifyThread = new CloudModifySongThread(playlist, song);
            modifyThread.saveSongsLocally();
            modifyThread.setNotifyAfterUpdate(true);
            ThreadUtils.runOnWorkerThread(modifyThread);
        }
    }

    /**
     * Rebuilds pendingDownloads from the songs that are both fee limited and blocked. The TimeSpan
     * handler passes this list on.
     */
    public void onEventBackgroundThread(FeeSyncEvent event) {
        final List<Integer> cloudHashes = new ArrayList<>();
        FeesManager.getInstance().queryFees(listAdapter.getMusics())
                .setCallback(new FeesQuery.Callback() {

                    @Override
                    public void onFeesChecked(List<FeeRecord> records) {
                        String tag = "";
                        Iterator iterator = records.iterator();
                        while(iterator.hasNext()) {
                            FeeRecord record = (FeeRecord)iterator.next();
                            KGMusicForUI music = (KGMusicForUI)record.getData();
                            music.prepareFee();
                            music.prepareCopyright();
                            if (MusicFeeUtils.isFeeLimited(music.getFeeType()) && MusicFeeUtils.isFeeBlocked(music.getFeeType())) {
                                cloudHashes.add(Integer.valueOf(music.getMusicId()));
                            }
                            // tag ends up as the source tag of the last record. An empty record
                            // list leaves it as the initial value.
                            tag = music.getSourceTag();
                        }

                        List<CloudMusicItem> cloudSongList = PlaylistSongDao.queryCloudItems(playlistId, cloudHashes, tag);
                        // The list is cleared before refilling, so it never mixes results from two
                        // syncs.
                        pendingDownloads.clear();

                        // The forbidden count is only written for a non-empty result, so an empty
                        // result leaves the stored count as it was.
                        if (CollectionUtils.isNotEmpty(cloudSongList)) {
                            CloudPlaylistPrefs.getInstance().setForbiddenCount(playlistId, cloudSongList.size());
                        }

                        pendingDownloads.addAll(cloudSongList);
                    }
                }).start();
    }

    /**
     * The fee tip needs permission 0, at least one song and the tag shown.
     */
    private boolean shouldShowFeeTip() {
        return playlist.getPermission() == 0 && playlist.getCount() > 0 && FavTagHelper.isTagShown();
    }

    private void updateFeeStatus2() {
        if (DebugLog.enabled) {
            FeesLog.begin("FeesInfoBuilder_updateFeeStatus");
        }

        boolean showFeeTip = this.shouldShowFeeTip();
        this.listAdapter.setShowFeeTip(showFeeTip);
        // The upload happens at most once per fragment instance. Only positive song ids that are
        // not already favorites are sent.
        if (showFeeTip && !this.feeListUploaded) {
            List<Long> hashM64 = new ArrayList<>();
            for (KGMusic m : this.listAdapter.getMusics()) {
                long tmpHash = m.getSongId();
                if (tmpHash > 0L && !FavTagHelper.getInstance().isFavorite(tmpHash)) {
                    hashM64.add(tmpHash);
                }
            }
            this.feeListUploaded = true;
            AddMusicUploader.upload(hashM64);
        }

        FeesManager.getInstance().queryFees(listAdapter.getMusics())
                .setCallback(new FeesQuery.Callback() {

                    @Override
                    public void onFeesChecked(List<FeeRecord> records) {
                        if(DisplayUtils.isNetworkConnected(KGCommonApplication.getContext()) && (!copyrightShown && !FavTagHelper.getInstance().hasShownTag(playlistId)) && ConfigManager.getInstance().getIntValue(AppConstants.CK) == 1) {
                            FavTagHelper.getInstance().markTagShown(playlistId);
                            copyrightSubscription = CopyrightSongHelper.processCopyrightMusic(records, playlistId, new CopyrightSongHelper.CopyrightCallback() {

                                @Override
                                public void onCopyrightResult(List<KGMusic> songList, int listId, int type, int total) {
                                    copyrightShown = true;
                                    copyrightNeedsRefresh = true;
                                    // The list id is kept in pendingWarnCount and later passed to
                                    // checkCopyrightSync.
                                    pendingWarnCount = listId;
                                    // Removing any queued message 3 first debounces it: several
                                    // results within one second produce a single message.
                                    messageHandler.removeMessages(3);
                                    messageHandler.sendEmptyMessageDelayed(3, 1000L);
                                }

                                @Override
                                public void onCopyrightChecked(int total, final List<KGMusicForUI> songs, final int listId, final HashMap<Long, List<KGMusicForUI>> songIdMap) {
                                    // The delete dialog is only offered when the preference allows
                                    // it for this list. It is built on the UI thread.
                                    if (AudioEffectPreferences.getInstance().isShowCloudDeleteLocalDialog(listId)) {
                                        runOnUi(new Runnable() {

                                            @Override
                                            public void run() {
                                                LocalDeleteDialog deleteDialog = new LocalDeleteDialog(getContext(), total, (ArrayList) songs, listId, new DialogClickListener() {

                                                    @Override
                                                    public void onPositiveClick() {
                                                        // Nothing is deleted if the activity is gone by the
                                                        // time the user confirms. The deletion itself runs
                                                        // off the main thread.
                                                        if (DisplayUtils.isActivityAlive(getActivity())) {
                                                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    //delete nocopyright music
                                                                    CopyrightSongHelper.removeSongsFromPlaylist(songs, listId);
                                                                    // A reload via message 9 is only posted for playlist
                                                                    // types 0 and 1 with a positive id.
                                                                    if ((playlistType == 0 || playlistType == 1) && listAdapter != null && playlistId > 0) {
                                                                        postPreloadMessage(9);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onNegativeClick() {
                                                    }

                                                    @Override
                                                    public void onOptionClick(DialogOption option) {
                                                    }
                                                });
                                                deleteDialog.setSourcePage(CopyrightSongHelper.buildSongIdsString(songIdMap)).setSourceFo(getSourcePath()).setCollectionId(sourceKey);
                                                deleteDialog.show();
                                            }
                                        });
                                    }
                                }
                            }, true);
                        } else {
                            ArrayList cloudList = new ArrayList();
                            Iterator iterator = records.iterator();

                            while(iterator.hasNext()) {
                                FeeRecord fee = (FeeRecord)iterator.next();
                                KGMusicForUI music = (KGMusicForUI)fee.getData();
                                if(MusicFeeUtils.isFeeLimited(music.getFeeType()) && MusicFeeUtils.isFeeBlocked(music.getFeeType())) {
                                    cloudList.add(music);
                                }
                            }

                            if (CollectionUtils.isNotEmpty(cloudList)) {
                                CloudPlaylistPrefs.getInstance().setForbiddenCount(playlistId, cloudList.size());
                            }

                            if (DebugLog.enabled) {
                                DebugLog.log("dev_repace","2 id:" + playlistId + ", cloud size:" + cloudList.size());
                            }
                        }

                        if (copyrightNeedsRefresh) {
                            copyrightNeedsRefresh = false;
                            copyrightRefreshSubscription = CopyrightSongHelper.checkCopyrightSync(pendingWarnCount, records);
                        }

                        // feeStatusFinished is volatile because it is read and written from the
                        // fee callback. Message 2 is therefore sent only on the first completed
                        // check.
                        if (!feeStatusFinished) {
                            feeStatusFinished = true;
                            if (DebugLog.enabled) {
                                DebugLog.warn("MyCloudMusicListFragment 曝光置灰", "updateFeeStatus(): updateFeeStatusFinish = true");
                            }
                            sendSongsToHandler(2, (ArrayList) null);
                        }

                        listAdapter.notifyDataSetChanged();

                        if (DebugLog.enabled) {
                            FeesLog.record("FeesInfoBuilder_updateFeeStatus", "end");
                        }

                    }
                }).start();
    }

    private void updateDefaultCover() {
        // The flag is set even when no drawable is found.
        this.drawableLoaded = true;
        BitmapDrawable drawable = null;
        if (this.isFavoriteList()) {
            // Checks go in order: favorite list first, then default collection, then the generic
            // cover.
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f04);
        } else if (this.isDefaultFavList()) {
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large);
        } else {
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f07);
        }

        if (drawable != null) {
            this.setCoverBitmap(drawable.getBitmap());
        }
    }

    /**
     * Needs sourceType 0, playlistType 0 and an exact name match.
     */
    final boolean isFavoriteList() {
        return this.sourceType == 0 && this.playlistType == 0 && "我喜欢".equals(this.playlistName);
    }

    final boolean isDefaultFavList() {
        return this.sourceType == 0 && this.playlistType == 0 && "默认收藏".equals(this.playlistName);
    }

    /**
     * Counts songs with a positive rec flag and stores the count in lastScrollState. Only the
     * first call, while isDirty is false, collects them into cachedSongs and refreshes favManager.
     * Later calls only count.
     */
    private void refreshValidSongs() {
        int dirtyCount = 0;

        // The loop walks a copy, so changes to musicList during the loop are not seen.
        List<KGMusicForUI> fresh = new ArrayList<>(this.musicList);
        KGMusicForUI forUI = null;
        for (int i = 0; i < fresh.size(); i++) {
            forUI = fresh.get(i);
            if (forUI == null) {
                // A null entry ends counting; songs after it are not looked at.
                break;
            }

            if (forUI.getRecFlag() > 0) {
                ++dirtyCount;
                if (!this.isDirty) {
                    this.cachedSongs.add(forUI);
                }
            }
        }
        this.lastScrollState = dirtyCount;

        if (!this.isDirty && this.cachedSongs.size() > 0) {
            this.favManager.refresh(this.playlist, this.cachedSongs);
        }

        this.isDirty = true;
        if (fresh.size() > 0 && this.sourceType == 0 && UserPrefs.hasValidUser()) {
            this.getTitleDelegate().setMoreVisible(false);
        } else {
            this.getTitleDelegate().setMoreVisible(false);
        }

    }

    private void refreshAllViews() {
        this.refreshValidSongs();
        this.refreshSongCount();
        this.refreshSongCountFromAdapter();
    }

    /**
     * Replaces musicList with the given songs and rebuilds the list view. The header is only
     * refreshed on a resort.
     */
    private void refreshMusics(List<KGMusicForUI> musics, boolean resort) {
        if (DebugLog.isDebug()) {
            DebugLog.logWithStack("devSort-refreshMusics——resort:" + resort, new Throwable());
        }

        // If any of these is null, the method returns and the current list is left untouched.
        if (this.listAdapter == null || this.musicList == null || musics == null) {
            return;
        }

        this.musicList.clear();
        this.musicList.addAll(musics);

        // In search mode the current filter is applied again and the method returns before sorting
        // or setting the adapter.
        if (isSearchMode) {
            int searchType = getSearchDelegate().getSearchType();
            if (!TextUtils.isEmpty(currentFilter)) {
                if (searchType == 1) {
                    filterByArtist(currentFilter);
                } else if (searchType == 2) {
                    filterByTitle(currentFilter);
                }
            }
            return;
        }

        // Sort mode 6 keeps the given order unless a resort or a refresh is requested.
        if (resort || this.sortMode != 6 || this.mNeedRefresh) {
            sortByMode(this.sortMode, this.musicList);
        }

        this.listAdapter.setData(this.musicList);
        getKGPullListDelegate().setAdapter(listAdapter);
        this.refreshView();
        onDataUpdated();
        this.refreshValidSongs();
        this.refreshSongCount();
        this.refreshSongCountFromAdapter();
        if (resort) {
            this.refreshHeaderSection();
        }

        // A pending new-song location is resolved only after the adapter holds the new data.
        if (this.getLocationViewDeleagate().isNewSongPositionPending()) {
            getLocationViewDeleagate().locateMusicWithFlag(listAdapter.getDatas(), true, true, true);
        }
    }

    /**
     * Returns speed 0 once the fragment is gone or no longer alive.
     */
    private static class DragSpeedListener implements DragSortListView.SpeedProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float deltaY, long time) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(deltaY, time);
            }

            return 0f;
        }
    }

    private static class DragMoveListener implements DragSortListView.MoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMove(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveItem(from, to);
            }
        }
    }

    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A drag-remove is handled as a long click on that row.
         */
        @Override
        public void onDragRemove(int which) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void onDragFinished() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Sliding is turned off while a drag is in progress.
         */
        @Override
        public void onDragStarted(int x, int y) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getSlideView().setSlideEnable(false);
            }
        }
    }
}
