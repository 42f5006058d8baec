package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.PlaylistUtils;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.playlist.data.loader.SongLoader;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.delete.DeleteCallback;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistInfo;
import com.zaltatro.android.netmusic.bills.comment.event.CommentCountChangedEvent;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.NewHeadImgView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fees.MusicFeesDelegate;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.AutoDownloadTraceTask;
import com.zaltatro.framework.statistics.load.PageLoadStatistics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 969347165)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.common.delegate.LocationDelegate.ClickListener,
        com.zaltatro.android.common.delegate.TitleDelegate.TitleBarCallback,
        SongLoader.Callback, CloudDeleteContract.View2, DeleteCallback.Listener, primaryColorType,
        localMusicSortType, SpecialCollectUserView, SpecialHeaderBitmapLoader.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {
    String playlistName;
    private String pageTitle;
    private Context hostContext;
    private View headerView;
    private View loadingView;
    private int originId;
    private int subType;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    protected ImageSaver loadingDialog;
    private LayBtnTextView commentButton;
    private int pageSize;
    private Bundle extraArguments;
    private int specialId;
    public View bottomView;
    private boolean isFirstLoad;
    private int entrySource;
    public TextView subtitleView;
    private DataHandler uiHandler;
    private LayBtnTextView collectButton;
    private PlaylistAdapter listAdapter;
    private String sourceKey;
    private View contentView;
    private boolean hasTaggedSong;
    private boolean canShareList;
    protected int screenWidth;
    protected int screenHeight;
    private AllCreationHeadViewTypeOne creationHeadView;
    protected int coverWidth;
    protected int coverHeight;
    PageLoadStatistics mStatisticsHelper;
    private SpecialHeaderBitmapLoader superiorManager;
    private NewHeadImgView headImgView;
    private SpecialFavAndCommentLayout favCommentLayout;
    private PlaylistDataManager dataManager;
    private LinearLayout contentLayout;
    private rx.l subscription;
    private AllCreationHeadViewTypeOne collectHeadView;
    private MessageHandler messageHandler;
    private int playlistId;
    private final String playlistKey;
    private int downloadStatus;
    private int currentPlayPosition;
    private final List<KGMusicForUI> musicList;
    int sourceType;
    private long listId;
    private int localListId;
    int playlistSource;
    private int listKind;
    private int listState;
    private boolean skipPlaylistQuery;
    boolean coverDialogShown;
    protected HashMap<String, Integer> indexMap;
    private boolean forceRemote;
    private int sortType;
    private boolean isSearchMode;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private boolean isMainState;
    private int musicSource;
    private final View.OnClickListener clickListener;
    private final DownloadManager2.DownloadListener downloadListener;

    /**
     * Holds the fragment weakly, so a pending message does not keep it in memory. Unlike
     * DataHandler, it does not check isAlive().
     */
    private static class FragmentHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleExposeMessage(message);
            }
        }
    }

    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int position) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            // Drag callbacks are dropped once the fragment is collected or no longer alive.
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().removeSongAt(position);
            }
        }

        @Override
        public void onDragFinished() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().finishDrag();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int start, int location) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                // the pull list must not slide while an item is dragged
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float position, long duration) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(position, duration);
            }
            // A collected or dead fragment gets a drag speed of 0.
            return 0.0F;
        }
    }

    /**
     * UI messages are handled only while the fragment is still alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(message);
            }
        }
    }

    /**
     * Dispatches to dispatchMessage() without an isAlive() check, so queued work can still run
     * after the fragment stops.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().dispatchMessage(message);
            }
        }
    }

    /**
     * Builds a fresh Playlist from this fragment's fields rather than passing this.playlist. An
     * empty list only shows a toast.
     */
    protected void syncPlaylistToCloud() {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            Playlist playlist = new Playlist();
            playlist.setName(playlistName);
            playlist.setCloudListId(listId);
            playlist.setOriginId(originId);
            playlist.setCreatorName(listUserName);
            playlist.setState(listState);
            try {
                if (getActivity() != null) {
                    Initiator initiator = Initiator.create(getPageKey());
                    // The cast requires the host activity to be an AbsBaseActivity. Any exception,
                    // including a failed cast, is logged and not rethrown.
                    MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                    CloudPlaylistManager.getInstance()
                            .uploadPlaylistSongs(initiator, playlist, getContext(), musicList, musicFeesDelegate, "\u6b4c\u5355\u5c01\u9762");
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        } else {
            showToastRes(com.zaltatro.common.R.string.all_favorite_song_is_empty);
        }
    }

    /**
     * Handles list work off the UI handler. Results are handed back through postUiMessage or
     * uiHandler, never by touching views here.
     */
    private void dispatchMessage(Message message) {
        String sourcePath = getSourcePath();
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE-MyCloudMusicListFragment",
                    "DelHandler msg.what is " + message.what + ", source is " + sourcePath);
        }
        switch (message.what) {
            case 1:
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_download"));
                // The listener is added before downloads start and removed only after the cancel,
                // so download callbacks for this list reach the fragment throughout.
                if (downloadStatus == 1) {
                    DownloadManager2.getInstance().addListener(downloadListener);
                    BackgroundServiceUtil.trace(new AutoDownloadTraceTask(hostContext, true, sourcePath));
                    KGPlayListDao.updateAutoDownload((long) playlistId, 1);
                    // Turning the flag on always records it in the database. Songs are queued only
                    // when canDownloadList() allows it.
                    if (canDownloadList()) {
                        DownloadManager2.getInstance().downloadPlaylist(musicList, playlistId);
                    }
                    listAdapter.notifyDownloadStateChanged(playlistId);
                    postUiMessage(2);
                } else {
                    BackgroundServiceUtil.trace(new AutoDownloadTraceTask(hostContext, false, sourcePath));
                    DownloadManager2.getInstance().cancelPlaylistDownload(playlistId);
                    KGPlayListDao.updateAutoDownload((long) playlistId, 0);
                    listAdapter.notifyDownloadStateChanged(playlistId);
                    DownloadManager2.getInstance().removeListener(downloadListener);
                }
                break;
            case 3: {
                if (DebugLog.isDebug) {
                    DebugLog.debug("BLUE-MyCloudMusicListFragment", "MSG_LOADDATA_WORK");
                }
                // playlistId 0 means not yet resolved. It is looked up by cloud list id and origin
                // first, then by name. If both fail it stays 0.
                if (!skipPlaylistQuery) {
                    if (playlistId == 0) {
                        playlistId = KGPlayListDao.getPlaylistId(listId, originId, 2, listKind);
                    }
                    if (playlistId == 0) {
                        Playlist found = KGPlayListDao.getPlaylistByName(playlistName, 2);
                        if (found != null) {
                            playlistId = found.getListId();
                        }
                    }
                    loadPlaylist();
                    canShareList = PlaylistActions.canSharePlaylist(playlist);
                    // localListId is refreshed only for a logged-in user. Its value decides, a few
                    // lines below, whether the songs come from local storage.
                    if (UserPrefs.getValidUserId() > 0L) {
                        Playlist current = playlist;
                        if (current != null) {
                            localListId = current.getListId();
                        } else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) {
                            localListId = KGPlayListDao.getPlaylistById((long) playlistId).getListId();
                        }
                    }
                    Playlist current = playlist;
                    if (current != null) {
                        downloadStatus = current.getDownloadStatus();
                        // The download listener is registered whenever auto-download is already
                        // on, matching the enable branch of message 1.
                        if (downloadStatus == 1) {
                            DownloadManager2.getInstance().addListener(downloadListener);
                        }
                    }
                }
                postUiMessage(4);
                List items = new ArrayList<>();
                int source = sourceType;
                boolean loaded;
                // Songs come from the server only when sourceType is neither 0 nor 1 and one of
                // three things holds: a remote load is forced, there is no local list id, or no
                // user is logged in. In every other case they are read from the local database by
                // playlistId.
                if (source != 0 && source != 1 && (forceRemote || localListId <= 0 || UserPrefs.getValidUserId() <= 0L)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-MyCloudMusicListFragment", "load from server");
                    }
                    if (DisplayUtils.isNetworkAvailable(getContext())) {
                        PageLoadStatistics statistics = mStatisticsHelper;
                        if (statistics != null && statistics.isEnabled()) {
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                mStatisticsHelper.reset();
                                mStatisticsHelper.markPageStart();
                                mStatisticsHelper.markRequestStart();
                                mStatisticsHelper.setStep(5);
                            } else {
                                mStatisticsHelper.markRequestStart();
                            }
                        }
                        List fetched;
                        if (forceRemote) {
                            fetched = fetchPlaylistSongs(listId, pageSize, sourcePath);
                        } else {
                            fetched = fetchCloudSongs(listId, originId, sourcePath);
                        }
                        // A null result from either fetch counts as a failed load. items then
                        // stays an empty list, so fetched.size() below is still safe, and
                        // musicList is left untouched further down.
                        if (fetched != null) {
                            loaded = true;
                        } else {
                            fetched = items;
                            loaded = false;
                        }
                        PageLoadStatistics resultStatistics = mStatisticsHelper;
                        if (resultStatistics != null && resultStatistics.isEnabled()) {
                            mStatisticsHelper.onRequestResult(loaded, fetched.size() > 0);
                            mStatisticsHelper.markRequestEnd();
                        }
                        items = fetched;
                    } else {
                        PageLoadStatistics statistics = mStatisticsHelper;
                        if (statistics != null && statistics.isEnabled()) {
                            mStatisticsHelper.onNetworkUnavailable();
                        }
                        loaded = false;
                    }
                    PageLoadStatistics statistics = mStatisticsHelper;
                    if (statistics != null && statistics.isEnabled()) {
                        mStatisticsHelper.setDataSource(3);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-MyCloudMusicListFragment", "load from local");
                    }
                    items = getPlaylistMusics(playlistId);
                    PageLoadStatistics statistics = mStatisticsHelper;
                    if (statistics != null && statistics.isEnabled()) {
                        mStatisticsHelper.setDataSource(1);
                    }
                    loaded = true;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("BLUE-MyCloudMusicListFragment", "done loading");
                }
                Playlist current = playlist;
                if (current != null) {
                    // The sort type is read again from the database on every load, when a playlist
                    // is known.
                    sortType = KGPlayListDao.getSortType(current.getListId());
                }
                List<KGMusicForUI> uiList = new ArrayList<>();
                Bundle arguments = getArguments();
                String emptySuffix = "";
                // reportSource is "6" when the page was opened from search, otherwise "1" when
                // playlistSource is nonzero, otherwise empty.
                String reportSource = arguments != null && getArguments().getBoolean("statis_from_search_key") ? "6"
                        : playlistSource != 0 ? "1" : "";
                hasTaggedSong = false;
                // Every item must be a CloudMusicItem or the cast throws. Its music may be null,
                // and a KGMusicForUI is still built for it.
                for (int i = 0; i < items.size(); i++) {
                    KGMusic music = ((CloudMusicItem) items.get(i)).getMusic();
                    if (music != null) {
                        music.setMusicSource(musicSource);
                    }
                    KGMusicForUI ui = new KGMusicForUI(music);
                    // hasTaggedSong is reset before the loop. Songs are tested only until the
                    // first one with nonzero tag flags; after that the check stops.
                    if (!hasTaggedSong) {
                        hasTaggedSong = ui.getTagFlags() > 0L;
                        showSongTags(true);
                    }
                    ui.setCloudAddTime(((CloudMusicItem) items.get(i)).getAddTime());
                    ui.setSourceTag(((CloudMusicItem) items.get(i)).getSourceTag());
                    ui.setCloudHash(((CloudMusicItem) items.get(i)).getCloudHash());
                    ui.setCloudSort(((CloudMusicItem) items.get(i)).getCloudSort());
                    ui.setReportSource(reportSource);
                    ui.setSubType(((CloudMusicItem) items.get(i)).getSubType());
                    ui.setListKind(((CloudMusicItem) items.get(i)).getListKind());
                    ui.setAlbumId(((CloudMusicItem) items.get(i)).getAlbumId());
                    ui.setSpecialId(((CloudMusicItem) items.get(i)).getSpecialId());
                    ui.setCreatorId(((CloudMusicItem) items.get(i)).getCreatorId());
                    ui.setCreatorNick(((CloudMusicItem) items.get(i)).getCreatorNick());
                    ui.setCloudMusicId(((CloudMusicItem) items.get(i)).getCloudMusicId());
                    ui.setUploaderId(((CloudMusicItem) items.get(i)).getUploaderId());
                    ui.setCloudVersion(((CloudMusicItem) items.get(i)).getCloudVersion());
                    // && binds tighter than ||. Collection tags are applied when the load was not
                    // forced remote, or when a logged-in user has a local list.
                    if (!forceRemote || localListId > 0 && UserPrefs.getValidUserId() > 0L) {
                        ui.setCollectSource(CloudPlaylistManager2.getInstance().getCollectSource(playlistName, playlistSource));
                        ui.setSourceType(10005);
                        ui.setSourceTag("collection");
                    }
                    ui.setMixId(((CloudMusicItem) items.get(i)).getMixId());
                    ui.setCloudInfo(MusicCloudManager.getInstance()
                            .getCloudInfo(((CloudMusicItem) items.get(i)).getMusic()));
                    fillMusicInfo(ui);
                    uiList.add(ui);
                }
                // The whole list is checked before it is published to musicList or the cache.
                CheckUtil.checkEncryptedMusicList(uiList, playlistId);
                // musicList is replaced only on a successful load. A failed or offline load never
                // clears songs that are already shown.
                if (loaded) {
                    musicList.clear();
                    musicList.addAll(uiList);
                    // The copy is handed to message 26 and to the background scan. A later clear()
                    // of musicList therefore does not change the list they work on.
                    ArrayList snapshot = new ArrayList<>(musicList);
                    messageHandler.obtainMessage(26, snapshot).sendToTarget();
                    scanSongsInBackground(snapshot);
                    ArrayList<KGMusicForUI> cacheList = new ArrayList<>();
                    cacheList.addAll(musicList);
                    DownloadCacheDao.updateCache(cacheList);
                    // Both outcomes wait here before posting their UI message.
                    waitForFragmentFirstStart();
                    postUiMessage(1);
                } else {
                    waitForFragmentFirstStart();
                    postUiMessage(9);
                    // The suffix is added to the reported path only in the main state. Otherwise
                    // the empty string is appended.
                    String path = new StringBuilder().append(getSourcePath()).append(isMainState ? "/\u4e3b\u6001" : emptySuffix)
                            .toString();
                    PlaylistActions.reportPlaylistEvent(sourceKey, path, 0, entrySource);
                }
                // Runs after both successful and failed loads.
                requestLiveRoom();
                break;
            }
            case 5:
                if (DebugLog.isDebug) {
                    DebugLog.warn("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                }
                // This message is accepted but does nothing.
                break;
            case 7:
                fetchUserInfo();
                break;
            case 8:
                if (playlistId == 0) {
                    playlistId = KGPlayListDao.getPlaylistId(listId, originId, 2, listKind);
                }
                loadPlaylist();
                // A list with sourceType 0 and a cloud id is reloaded through message 3. All
                // others are refreshed from the database only.
                if (sourceType == 0 && listId != 0L) {
                    postUiMessage(3);
                } else {
                    refreshPlaylistFromDb();
                }
                break;
            case 9:
                refreshList(false);
                break;
            case 12:
                refreshList(true);
                break;
            case 13: {
                List<KGMusicForUI> list = musicList;
                if (list != null) {
                    requestReload(list, playlistId, false);
                    // In search mode message 31 is posted instead. The break skips the normal
                    // follow-up message.
                    if (isSearchMode) {
                        postUiMessage(31);
                        break;
                    }
                    postUiMessage(18);
                }
                break;
            }
            case 14: {
                List<KGMusicForUI> list = musicList;
                if (list != null) {
                    requestReload(list, playlistId, false);
                    if (isSearchMode) {
                        postUiMessage(31);
                        break;
                    }
                    postUiMessage(2);
                }
                break;
            }
            case 15:
                applySortOrder(sortType);
                reportSortClick(sortType);
                break;
            case 16:
                // A null obj is ignored. The same list is marked and then passed to the UI handler
                // as message 29.
                if (message.obj != null) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("alexlee_scan", "MSG_SCAN_LOCAL_FLAG");
                    }
                    markLocalSongs((ArrayList) message.obj);
                    uiHandler.obtainMessage(29, message.obj).sendToTarget();
                }
                break;
            case 17:
                loadPlaylist();
                postUiMessage(4);
                break;
            case 18:
                handleDelayedMessage(message);
                break;
            case 20: {
                // obj must be a PlaylistInfo, or the cast throws.
                PlaylistInfo info = (PlaylistInfo) message.obj;
                KGPlayListDao.updatePlaylistInfo(info.getListId(), info.getName());
                break;
            }
            case 26:
                // The reload uses the snapshot sent from message 3, and the UI is told through
                // message 25 afterwards.
                if (message.obj != null) {
                    requestReload((List) message.obj, playlistId, false);
                    uiHandler.sendEmptyMessage(25);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies list-level context onto one song. playlistId must already be resolved, and
     * updateExtraInfo() runs last, after every field is set.
     */
    private void fillMusicInfo(KGMusicForUI ui) {
        ui.setPlaylistId(playlistId);
        ui.setCloudListId(listId);
        ui.setOriginId(originId);
        ui.setSubType(subType);
        ui.setPlaylistSource(playlistSource);
        ui.setListKind(listKind);
        ui.setPlaylistName(playlistName);
        ui.setSpecialId(specialId);
        ui.setListUserName(listUserName);
        ui.playlistSign = PlaylistUtils.buildPlaylistSign(playlistSource, specialId, playlistName);
        ui.setSourceListName(playlistName);
        ui.setSourceKey(sourceKey);
        Playlist playlist = this.playlist;
        if (playlist != null) {
            ui.setListIconUrl(playlist.getIconUrl());
        }
        // For listKind 2, an owner special id the song already has is kept. Otherwise the
        // playlist's origin special id is used, or specialId when no playlist is loaded. For
        // example, playlist null and specialId 42 gives 42.
        if (listKind == 2) {
            if (ui.getOwnerSpecialId() <= 0L) {
                Playlist current = this.playlist;
                ui.setOwnerSpecialId((long) (current == null ? specialId : current.getOriginSpecialId()));
            }
        } else if (1 == playlistSource) {
            // When a playlist is loaded and specialId <= 0, its own special id is used if
            // positive, else 0. Otherwise specialId is used as is.
            Playlist current = this.playlist;
            ui.setOwnerSpecialId(current != null && specialId <= 0
                    ? current.getSpecialId() > 0 ? this.playlist.getSpecialId() : 0 : specialId);
        }
        ui.updateExtraInfo();
    }

    public void onEvent(CommentCountChangedEvent event) {
        refreshPlaylistInfo();
    }

    private void refreshPlaylistInfo() {
        if (isEditablePlaylist()) {
            Playlist playlist = this.playlist;
            if (playlist != null && dataManager != null) {
                String globalId = playlist.getGlobalId();
                // An empty global id falls back to specialId as a string. Otherwise the global id
                // is passed through withZeroSuffix.
                dataManager.refreshCommentCount(this.playlist.getSource(),
                        TextUtils.isEmpty(globalId) ? String.valueOf(specialId) : GlobalIdUtils.withZeroSuffix(globalId));
            }
        }
    }

    private void updatePlaylistStats() {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            PlaylistDataManager manager = dataManager;
            if (manager != null) {
                manager.refreshStats(playlist.getObjectId(), specialId, this.playlist.getGlobalId());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only screens that can be resized rebuild the header. On other devices a configuration
        // change does nothing here.
        if (DisplayUtils.isScreenResizable()) {
            ImageSaver dialog = loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                // The flag is cleared and the open cover dialog dismissed before the click is
                // replayed, so the dialog opens again for the new size.
                coverDialogShown = false;
                loadingDialog.dismiss();
                clickListener.onClick(headImgView);
            }
            postUiMessage(4);
            screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            // coverWidth (245 dp) becomes the top height, coverHeight (50 dp) the bottom height,
            // and the screen width the middle height. At density 3 these are 735 px and 150 px.
            coverWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 245.0F);
            coverHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50.0F);
            // The loader is created lazily on the first resize and reused after that.
            if (superiorManager == null) {
                superiorManager = new SpecialHeaderBitmapLoader(getContext(), this);
            }
            superiorManager.setBottomHeight(coverHeight);
            superiorManager.setTopHeight(coverWidth);
            superiorManager.setMiddleHeight(screenWidth);
            superiorManager.loadHeaderDelayed(500L);
        }
    }

    @Override
    public void setCommentCount(long count) {
        favCommentLayout.setCommentNum(count);
        setActionsEnabled(true);
        // A count of zero or less shows the fixed label. A positive count shows the formatted
        // count.
        commentButton.setText(count <= 0L ? "\u8bc4\u8bba"
                : getContext().getString(com.zaltatro.common.R.string.kg_playlist_comment_count_new, PlaylistActions.formatCountWan(count)));
    }

    @Override
    public void setPlayCount(long count) {
        headImgView.setPlayCount(PlaylistActions.formatCount(count));
        // 8 is View.GONE and 0 is View.VISIBLE. The count text and its background are hidden
        // together when the count is zero or less.
        headImgView.getPlayCountText().setVisibility(count <= 0L ? 8 : 0);
        headImgView.getBgPlayCount().setVisibility(count > 0L ? 0 : 8);
    }

    public void setFavCount(long count) {
        // A non-positive count only zeroes the layout and returns. The collect button and both
        // head views keep their previous values.
        if (count <= 0L) {
            favCommentLayout.setFavNum(0L);
            return;
        }
        favCommentLayout.setFavNum(count);
        collectButton.setText(count <= 0L ? "\u6536\u85cf"
                : getContext().getString(com.zaltatro.common.R.string.kg_playlist_fav_count_new, PlaylistActions.formatCountWan(count)));
        collectHeadView.setFavCount(count);
        creationHeadView.setFavCount(count);
    }

    @Override
    public boolean onLetterChange(String letter) {
        // A letter is accepted only if indexMap holds it as a key.
        return indexMap.containsKey(letter);
    }

    @Override
    public AbsBaseActivity getHostActivity() {
        return getContext();
    }

    @Override
    public Initiator getInitiator() {
        return Initiator.create(getPageKey());
    }

    @Override
    public void onPageReady() {
        refreshValidSongs();
        refreshSongCount();
    }

    public void showPrivateDialog() {
        // Without a network connection no dialog is shown.
        if (!DisplayUtils.checkNetwork((Context) getActivity(), false)) {
            return;
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(com.zaltatro.common.R.string.kg_playlist_private_dialog_message));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 14 dp. Gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        dialog.getmText().setTextSize(1, 14.0F);
        dialog.getmText().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        dialog.getmText().setGravity(1);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The image loader is initialised before the privacy change is requested.
                MyCloudMusicListFragment.this.initDefaultImageLoader();
                MyCloudMusicListFragment.this.cloudController.setPlaylistPrivate(MyCloudMusicListFragment.this.playlist,
                        MyCloudMusicListFragment.this.getString(com.zaltatro.common.R.string.kg_playlist_private_set_private_succ));
            }

            @Override
            public void onNegativeClick() {}

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        dialog.show();
    }
}
