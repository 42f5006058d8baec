package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.playlist.airec.AirecHelper;
import com.zaltatro.android.mymusic.playlist.data.callback.DataCallback;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.presenter.HeaderPresenter;
import com.zaltatro.android.mymusic.playlist.presenter.SongListPresenter;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.netmusic.bills.helper.BillDetailHelper;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.UserLiveLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptions.PlaybackException;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KtvJumpUtil;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 969347165)
@FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.OnTitleClickListener,
        DataCallback.Listener, SongListPresenter.Callback,
        HeaderPresenter.Callback, primaryColorType, localMusicSortType,
        SpecialCollectUserView, SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    /**
     * This cache is static, so all instances share it. Being a WeakHashMap, an entry can drop out
     * once nothing else holds its key strongly.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.BitmapInfo>> headerBitmapCache = new WeakHashMap<>();
    String playlistName;
    private String sourceName;
    private Context context;
    private View rootView;
    private View contentView;
    private AsyncImageLoader contentLoader;
    private CloudMusicLists cloudMusicLists;
    private int listCount;
    String fromUserName;
    Playlist playlist;
    public TextView songCountView;
    private LayBtnTextView layButton;
    private View shadowView;
    private View maskView;
    public View headerBar;
    private TextView titleView;
    private TextView hintText;
    private BillDetailHelper billDetailHelper;
    private View messageLayout;
    private TextView introTextView;
    private int sourceType2;
    public TextView titleText;
    private int lastCount;
    protected TextView floatLetterView;
    Subscription airecSubscription;
    private DataHandler uiHandler;
    private CloudMusicListAdapter listAdapter;
    private String sourceKey;
    private View emptyView;
    private View aiRecClose;
    private boolean aiRecShown;
    private boolean airecFlag;
    private View aiRecDivider;
    private boolean isPrivateList;
    protected int pageType;
    private boolean shouldLoadCover;
    private LinearLayout aiRecContainer;
    private boolean aiRecAdded;
    private View aiRecView;
    private View aiRecCard;
    StatisticsHelper mStatisticsHelper;
    private LoadInfo cloudDelegate;
    private SkinTitleTransTextView titleTextView;
    private KGTransTextView playlistTitleView;
    private SpecialHeaderBitmapLoader superiorManager;
    private KGTransTextView fromUserView;
    ImageView coverImage3;
    private View playAllBar;
    private View batchBar;
    private UserLiveLayout userLiveLayout;
    private PlaylistDataManager dataManager;
    private LinearLayout headerLayout;
    private int playlistId;
    private final String playlistKey;
    private int totalCount;
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedMusicList;
    private List<KGMusicForUI> displayMusics;
    private boolean isFirstLoad3;
    private boolean isEditMode;
    private int playMode;
    private int listKind;
    private boolean isCloud;
    private boolean hasInitialized;
    private int sortMode;
    private boolean imageLoading;
    private boolean isSearchMode;
    private String fromSource;
    private boolean isMainState;
    private boolean mNeedRefresh;
    boolean drawableLoaded;
    private boolean needReload;
    private View bottomView;
    private final int initialCount;
    private final int limitCount;
    private List<Integer> selectedPositions;
    public AbsListView.OnScrollListener scrollListener;
    private int markedStart;
    private int markedEnd;

    /**
     * The handler holds the fragment weakly, so a pending message does not keep it alive. Messages
     * that arrive after the fragment is collected are dropped.
     */
    private static class FragmentHandler extends StackTraceHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleExposeMessage(msg);
            }
        }
    }

    /**
     * This is the UI-side dispatcher keyed on msg.what. Every branch touches views or the adapter,
     * so it must run on the main thread.
     */
    private void dispatchMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                updateEditModeViews(true);
                showContentView();
                // The list is sorted before it reaches the adapter, and the adapter is set only
                // after its data, so the first draw shows the chosen sort order.
                sortByMode(sortMode, musicList);
                this.listAdapter.setData(musicList);
                getKGPullListDelegate().setAdapter(this.listAdapter);
                setEditEnabled(canEditPlaylist());
                refreshView();
                // This is one-time work after a load that was asked to refresh. It ends the load
                // info, reports the song count and opening source, and loads the extra header and
                // related info. Clearing mNeedRefresh and isFirstLoad3 keeps it from running on
                // later messages 1.
                if (mNeedRefresh) {
                    PlaylistActions.endLoadInfo(cloudDelegate);
                    isFirstLoad3 = false;
                    mNeedRefresh = false;
                    PlaylistTabHelper helper = new PlaylistTabHelper("42127");
                    int count = (musicList == null) ? 0 : musicList.size();
                    helper.setCount(count);
                    helper.report();
                    // The main-state source path gets "/主态" appended, so "X" becomes "X/主态".
                    String sourcePath = getSourcePath() + (isMainState ? "/主态" : "");
                    PlaylistActions.reportOpenList(sourceKey, sourcePath, musicList.size(), sourceType2);
                    loadExtraHeader();
                    loadRelatedInfo();
                    checkShowGuide();
                }
                updateHeaderState();
                if (DebugLog.DEBUG)
                    DebugLog.log("BLUE-MyCloudMusicListFragment", "loading success, content view should have been shown");
                // The list view is refreshed only while the location view is not showing.
                getLocationViewDeleagate().showLocationView(this.listAdapter.getDatas(), true, true, isLocateEnabled());
                if (getKGPullListDelegate() != null && !getLocationViewDeleagate().isLocationShowing()) {
                    ViewUtils2.refreshListView(getKGPullListDelegate().getListView());
                }
                // The list jumps to the playing song only when this playlist is the one being
                // played. A negative converted position means there is nothing to select, and the
                // selection is left as it was.
                if (SettingPreferences.getInstance().getPlayingListId() == playlistId) {
                    if (listAdapter != null) {
                        int pos = DataChecks.toListPosition(listAdapter.getPlayingPosition());
                        if (pos >= 0) {
                            getKGPullListDelegate().getListView().setSelection(pos);
                        }
                    }
                }
                playMusicList(listAdapter.getPlayingPosition());
                updateListState();
                updateSongCount();
                // Message 3 fills in the title and intro and then posts message 4 to load the
                // cover, so a successful load always chains 1, 3, 4.
                postUiMessage(3);
                updateSideBar();

                if (getArguments().getBoolean("from_html5", false)) {
                    musicList.size();
                }

                sendScrollMessage(listAdapter.getCount());

                // The title text is visible only for a private list when wifi auto-download is
                // available.
                titleTextView.setVisibility(isPrivateList && isWifiAutoDownloadAvailable() ? View.VISIBLE : View.GONE);
                if (billDetailHelper != null) {
                    billDetailHelper.update();
                }
                updateBottomBarVisibility();
                showNotEnoughSongsDialog();
                break;
            // The list is re-sorted and rebound, and nothing happens if the list or the adapter is
            // null. Message 18 does the same and also refreshes the view.
            case 2:
                if (musicList != null && this.listAdapter != null) {
                    sortByMode(sortMode, musicList);
                    this.listAdapter.setData(musicList);
                    getKGPullListDelegate().setAdapter(this.listAdapter);
                    updateListState();
                    updateSongCount();
                }
                break;
            // Any exception while filling in the title or intro is logged and swallowed. Because
            // of that, the cover load in message 4 is posted only if every earlier step succeeded.
            case 3:
                if (playlist != null) {
                    try {
                        playlistTitleView.setText(playlist.getName());
                        playlistName = playlist.getName();
                        updateSourceLabel();
                        introTextView.setVisibility(!isMyFavList() && !isDefaultPlaylist() ? View.VISIBLE : View.GONE);
                        // An empty intro shows a placeholder text instead of a blank line.
                        introTextView.setText(TextUtils.isEmpty(playlist.getIntro()) ? "暂无歌单简介" : playlist.getIntro());
                        postUiMessage(4);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                }
                break;
            // Cover loading. Playlists with source 2, or list type 0, use the 400-size URL. All
            // others use getUrl(0). If there is no playlist or getUrl(76) is empty, the default
            // cover is used without a request.
            case 4:
                if (DebugLog.DEBUG) {
                    DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_SHOW_LIST_IMAGE ");
                }
                try {
                    if (playlist != null && !TextUtils.isEmpty(playlist.getUrl(76))) {
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("tianPath", "mycloud --source + " + listKind + "---path:" + playlist.getUrl(-1));
                        }
                        String url;

                        if (playlist.getSource() == 2) {
                            url = playlist.getSizedUrl(400, true);
                        } else {
                            if (playlist.getListType() == 0) {
                                url = playlist.getSizedUrl(400, true);
                            } else {
                                url = playlist.getUrl(0);
                            }
                        }

                        // A failed load or a recycled bitmap falls back to the default cover.
                        // imageLoading is cleared only when a usable bitmap arrives.
                        Glide.with(this).load(CounterSignUtils.formatImageUrl(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e_1, Drawable drawable) {
                                super.onLoadFailed(e_1, drawable);
                                updateDefaultCover();
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    drawableLoaded = false;
                                    setCoverBitmap(bitmap);
                                    imageLoading = false;
                                    return;
                                }
                                updateDefaultCover();
                            }
                        });

                    } else {
                        updateDefaultCover();
                    }
                    break;

                } catch (Exception e) {
                    DebugLog.printException(e);
                }
                break;
            // Skipped while searching so the search results are not replaced.
            case 6:
                if (!isSearchMode)
                    refreshView();
                break;
            // The source user is shown only for a non-empty name that is not the literal string
            // "null". While the live layout is visible, the handler returns and leaves
            // fromUserView unchanged.
            case 8:
                updateSourceLabel();
                if (!TextUtils.isEmpty(fromUserName) && !"null".equals(fromUserName)) {
                    if (userLiveLayout != null && userLiveLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    fromUserView.setVisibility(View.VISIBLE);
                    break;
                }
                fromUserView.setVisibility(View.GONE);
                break;
            case 9:
                showSyncFailedState();
                break;
            // The first-load flag is passed once and then cleared, so only the first message 12
            // after message 17 is treated as a first load.
            case 12:
                refreshMusics((List<KGMusicForUI>) msg.obj, isFirstLoad3);
                isFirstLoad3 = false;
                break;
            case 14:
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case 15:
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (hintText != null) {
                    hintText.setVisibility(View.GONE);
                }
                if (messageLayout != null) {
                    messageLayout.setVisibility(View.GONE);
                }
                break;
            case 16:
                updateSideBar();
                break;
            // Message 17 is the initial data delivery. It sets isFirstLoad3 before refreshMusics
            // and clears lastCount afterwards. shouldLoadCover is read before refreshMusics runs,
            // so the cover decision uses the value at message time.
            case 17: {
                isFirstLoad3 = true;
                boolean loadCover = shouldLoadCover;
                List<KGMusicForUI> musics = (List<KGMusicForUI>) msg.obj;
                refreshMusics(musics, true);
                hasInitialized = true;
                if (uiHandler != null) {
                    // The side bar is refreshed again 500 ms later through message 16, which only
                    // calls updateSideBar.
                    uiHandler.sendEmptyMessageDelayed(16, 500L);
                }
                if (musics != null && musics.size() > 0) {
                    sendScrollMessage(musics.size());
                }
                lastCount = 0;
                // The scroll listener is called with zero visible and total counts so it
                // recomputes from the current first visible position.
                if (this.scrollListener != null)
                    scrollListener.onScroll(getKGPullListDelegate().getListView(),
                        getKGPullListDelegate().getListView().getFirstVisiblePosition(), 0, 0);
                if (loadCover) {
                    postUiMessage(4);
                }
                if (playlist != null) {
                    setEditEnabled(canEditPlaylist());
                }
                break;
            }
            case 18:
                if (musicList != null && this.listAdapter != null) {
                    sortByMode(sortMode, musicList);
                    this.listAdapter.setData(musicList);
                    getKGPullListDelegate().setAdapter(this.listAdapter);
                    updateListState();
                    updateSongCount();
                    refreshView();
                }
                break;
            // An empty or null payload keeps the adapter's current data, but the adapter is still
            // re-set and the append hooks still run.
            case 19: {
                List<KGMusicForUI> musics = (List<KGMusicForUI>) msg.obj;
                if (musics != null && musics.size() > 0) {
                    this.listAdapter.setData(musics);
                }
                getKGPullListDelegate().setAdapter(this.listAdapter);
                onDataAppended();
                refreshAfterAppend();
                break;
            }
            // The play mode is applied only for a logged-in user, meaning a valid id greater than
            // zero.
            case 20:
                if (UserPrefs.getValidUserId() > 0L) {
                    getPlayModeDelegate().updatePlayMode(playMode);
                }
                break;
            case 21:
                enterEditMode();
                break;
            case 22:
                showProgressDialog();
                break;
            case 23:
                dismissProgressDialog();
                break;
            // Outside search mode the list is reloaded from msg.obj. In search mode only a redraw
            // happens, so the shown search results stay.
            case 25:
                if (listAdapter != null) {
                    if (!isSearchMode) {
                        refreshMusics((List<KGMusicForUI>) msg.obj, false);
                        break;
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // The progress dialog is dismissed on both paths. The karaoke recording opens only
            // when the song has an accompaniment id; otherwise a toast is shown.
            case 27: {
                dismissProgressDialog();
                KGMusic music = (KGMusic) msg.obj;
                if (music != null && !TextUtils.isEmpty(music.getAccompanyId())) {
                    KtvJumpUtil.goRecord(music.getSongName(), music.getSingerName(), music.getHash(), getActivity(),
                            "ktv_ting_isonglist_gorecord",
                            SourcePathTracer.getInstance().append(getSourcePath()).append("网络收藏").toString(),
                            music.getMixId(), music.getAlbumId());
                    break;
                }
                showToast("该歌曲暂不支持K歌");
                break;
            }
            // Each selected position is inserted for playback in selection order. A
            // PlaybackException on one song is logged and the rest still run. The selection is
            // always cleared afterwards, and selectedPositions must not be null here.
            case 28: {
                Initiator initiator = Initiator.create(getPageKey());
                for (Integer position : selectedPositions) {
                    KGMusicForUI music = this.listAdapter.getMusicAt(position);
                    SongPlayHelper.prepareForPlay(music);
                    try {
                        PlaybackServiceUtil.insertPlay(getContext().getApplicationContext(), music, false, initiator,
                                getContext().getMusicFeesDelegate());
                    } catch (PlaybackException e) {
                        DebugLog.printException(e);
                    }
                }
                selectedPositions.clear();
                break;
            }
            // arg1 == 1 also resets the marked range, and -1 means no mark. The adapter's items
            // are then updated from msg.obj.
            case 29:
                if (msg.arg1 == 1) {
                    markedStart = -1;
                    markedEnd = -1;
                }
                if (listAdapter != null) {
                    listAdapter.updateItems((List<KGMusicForUI>) msg.obj);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // Only an ArrayList payload is handled, and other types are ignored. An empty list
            // shows the no-result view.
            case 30:
                if (msg.obj instanceof ArrayList) {
                    ArrayList musics = (ArrayList) msg.obj;
                    if (musics != null && musics.size() > 0) {
                        showSearchResult(musics, true);
                    } else
                        showNoSearchResult();
                }
                break;
            case 31:
                if (displayMusics != null && this.listAdapter != null) {
                    showSearchResult(displayMusics, false);
                }
                break;
            case 32:
                scrollToSelection(msg.arg1, isSearchMode, false);
                break;
            case 33:
                refreshListLayout(msg.arg1);
                break;
            // The float letter is hidden before it is removed.
            case 34:
                if (floatLetterView != null) {
                    floatLetterView.setVisibility(View.GONE);
                    removeFloatLetter();
                }
                break;
            // The reload happens only if a reload was flagged earlier.
            case 35:
                if (needReload) {
                    reloadList(false);
                }
                break;
            // The condition groups as (network available and logged in) or local music enabled.
            // Only a playlist named "我喜欢" is reopened, and only if the DAO finds it. If it is not
            // found, or the condition fails, the sync-failed state is shown instead.
            case 36:
                if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) && UserPrefs.getValidUserId() > 0L
                        || LocalMusicActions.isEnabled()) {
                    if ("我喜欢".equals(playlistName)) {
                        Playlist myLoveList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                        if (myLoveList != null) {
                            startFragmentFromRecent(MyCloudMusicListFragment.class, PlaylistActions.buildArguments(myLoveList));
                            break;
                        }
                        showSyncFailedState();
                    }
                    break;
                }
                showSyncFailedState();
                return;
            // The entry view is inflated once and reused. It is added to aiRecContainer at most
            // once, as tracked by aiRecAdded, and removed when hidden. The subscription is kept in
            // airecSubscription. Without a list view the handler returns and does nothing.
            case 37:
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    if (aiRecView == null) {
                        aiRecView = this.getContext().getLayoutInflater().inflate(R.layout.avb, null);
                        SkinCommonIconText aiRecTextView = (SkinCommonIconText) aiRecView.findViewById(R.id.i8n);
                        aiRecTextView.setCanAlpha(false);
                        aiRecTextView.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                        aiRecCard = aiRecView.findViewById(R.id.i8m);
                        aiRecClose = aiRecView.findViewById(R.id.i8o);
                        aiRecClose.setOnClickListener(this);
                        aiRecDivider = aiRecView.findViewById(R.id.i8r);
                    }
                    // the entry check runs on an io thread, the views are updated on the main thread
                    airecSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object o) {
                            return (AudioEffectPreferences.getInstance().isAiRecEnabled()
                                    && AirecHelper.shouldShowEntry(airecFlag, isMyFavList()));
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean visible) {
                            if (visible) {
                                aiRecShown = true;
                                aiRecCard.setOnClickListener(MyCloudMusicListFragment.this);
                                aiRecCard.setVisibility(View.VISIBLE);
                                aiRecView.setVisibility(View.VISIBLE);
                                tryReportAirec(false);
                                // The edit state is refreshed before the entry is first added to
                                // the container.
                                if (!aiRecAdded) {
                                    refreshEditState();
                                    if (aiRecContainer != null)
                                        aiRecContainer.addView(aiRecView);
                                    aiRecAdded = true;
                                }
                            } else {
                                aiRecShown = false;
                                aiRecView.setVisibility(View.GONE);
                                aiRecCard.setVisibility(View.GONE);
                                if (aiRecAdded && aiRecView != null && aiRecContainer != null) {
                                    aiRecContainer.removeView(aiRecView);
                                    aiRecAdded = false;
                                }
                            }
                        }
                    });
                    break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * All drag listeners hold the fragment weakly and ignore callbacks once it is gone or no
     * longer alive.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int position) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    fragmentRef.get().performItemLongClick(position);
                }
            }
        }

        @Override
        public void onDragFinished() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    fragmentRef.get().disableSlide();
                }
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDrop(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    fragmentRef.get().moveItem(from, to);
                }
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Without a live fragment the drag scroll speed is 0, so the list does not auto-scroll.
         */
        @Override
        public float computeDragSpeed(float moveTime, long itemHeight) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    return fragmentRef.get().getDragSpeed(moveTime, itemHeight);
                }
            }
            return 0.0f;
        }
    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int i1, int length) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    fragmentRef.get().getKGPullListDelegate().getSwipeView().setSlideEnable(false);
                }
            }
        }
    }
}
