package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicTipHelper;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicToPlaylistMainFragment;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.CloudSortContract;
import com.zaltatro.android.mymusic.playlist.data.loader.PlaylistLoader;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.mymusic.widget.CenterImageSpan;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.prefs.CommonPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.timing.FeesTimeLog;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CoverUpdater;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.perf.PerfStatistics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端自建歌单(包括我喜欢)
 */
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
@com.zaltatro.common.base.FragmentId(value = 969347165)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        PlaylistLoader.Callback, CloudDeleteContract.View2, CloudSortContract.ViewCallback, primaryColorType,
        localMusicSortType, SpecialCollectUserView, SpecialHeaderBitmapLoader.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {
    private static final String logTag = null;
    private final String playlistKey;
    String playlistName;
    Playlist playlist;
    int sourceType;
    int playlistType;
    private SkinMainFramLyout contentView;
    private SkinTitleTransTextView titleTextView;
    private View contentView2;
    private LinearLayout contentLayout;
    public TextView titleView;
    public TextView countView;
    private View emptyPanel;
    private KGLoadFailureCommonView1 failureView;
    private Button addButton;
    private Button collectButton;
    private ImageView coverImage;
    private ImageView coverImage2;
    private Button importSongsButton;
    private View emptyHeader;
    private View emptyStubView;
    private Button importHintButton;
    private KGCommonButton playButton;
    private KGCommonButton importButton;

    private View footerView3;
    private AsyncImageLoader contentLoader;
    private List<KGMusicForUI> displayMusics;
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedMusicList;
    private PlaylistAdapter listAdapter;
    private boolean isEditMode;
    private LetterListViewNew letterList;
    private ScrollFadeController alphaHelper;
    private LoadInfo cloudDelegate;// 云同步信息

    private CloudMusicLists cloudInfo;
    private int defaultPlaylistId;
    private boolean isFirstLoad2;
    private boolean hasDefaultHead;

    private NetworkRequest2 netRequest;
    private int savedPosition;
    private boolean isDeleting;
    private boolean cloudSuccessFlag;
    private boolean forceRemote;

    private int lastCount;
    private boolean isSearchMode;
    private int playlistId;
    private int maxCount2;
    protected int screenHeight;
    private final int maxDisplayCount;

    private LinearLayout editToolbar;

    private int firstVisibleIndex;
    private boolean isCloudLoading;

    private View bottomView;
    private View cloudMenuView;
    private boolean isMainState;
    private boolean cloudSortEnabled;
    private boolean headerLocked;

    private View headerContainer;
    private View topView;
    private TextView hintTextView;

    private int sortMode;
    private boolean editHeaderInited;
    private CheckBox selectAllBox;
    private TextView editCountText;
    private View dragEnabledView;
    private boolean isFirstLoad;
    private PlaylistDataManager dataManager;

    private boolean coverRefreshPending = true;
    private boolean coverRefreshAllowed = true;

    private boolean hasAppendCacheList;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    private MessageHandler uiHandler;
    private CloudPlaylistHelper.SyncListener cloudListener;

    /**
     * 显示导入头部操作界面
     */
    private void setImportPanelVisible(int visibility) {
        // The header is inflated from its ViewStub only on the first request to show it, and the
        // reference is kept afterwards. A GONE request before that first inflation does nothing.
        if (visibility == View.VISIBLE && emptyHeader == null) {
            ViewStub emptyStub = (ViewStub) findViewById(R.id.la4);
            emptyStub.setLayoutInflater(getLayoutInflater());
            emptyHeader = emptyStub.inflate();

            importSongsButton = (Button) emptyHeader.findViewById(R.id.avy);
            importSongsButton.setText(getResources().getString(com.zaltatro.common.R.string.local_list_import_songs));

            importButton = (KGCommonButton) emptyHeader.findViewById(R.id.huu);

            coverImage2 = (ImageView) emptyHeader.findViewById(R.id.hs4);
            AddMusicTipHelper.showTip(coverImage2);
            // The cloudSortEnabled check runs only at inflation time. updateButtonStates later
            // sets these buttons VISIBLE for lists whose type is not 1. Callers run it before this
            // method, so the hide survives the first inflation.
            if (!cloudSortEnabled) {
                importSongsButton.setVisibility(View.GONE);
                importButton.setVisibility(View.GONE);
            }
            importSongsButton.setOnClickListener(this);
            importButton.setOnClickListener(this);
        }
        if (emptyHeader != null) {
            emptyHeader.setVisibility(visibility);
        }
    }

    /**
     * 空内容提示view
     */
    private void setImportHintVisible(int visibility) {
        // This works like the import header: the stub is inflated once, on the first VISIBLE
        // request, and hiding before then has no effect.
        if (visibility == View.VISIBLE && emptyStubView == null) {
            ViewStub emptyStub = (ViewStub) findViewById(R.id.la5);
            emptyStub.setLayoutInflater(getLayoutInflater());
            emptyStubView = emptyStub.inflate();
            importHintButton = (Button) emptyStubView.findViewById(R.id.wg);
            importHintButton.setVisibility(View.VISIBLE);
            playButton = (KGCommonButton) emptyStubView.findViewById(com.zaltatro.common.R.id.common_recycler);
            playButton.setVisibility(View.VISIBLE);
            importHintButton.setText(this.getResources().getString(com.zaltatro.common.R.string.local_list_import_songs));

            TextView emptyTextView = (TextView) emptyStubView.findViewById(R.id.di0);
            String text = "听到喜欢的歌曲点击 收藏吧";
            SpannableString string = new SpannableString(text);
            // 用图标替换文案中的空格
            string.setSpan(new CenterImageSpan(getContext(),
                            R.drawable.ees, DisplayUtils.dipToPx(getContext(), 3.0F)),
                    9, 10, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            emptyTextView.setText(string);

            importHintButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    openAddMusicPage(true);
                }

                @Override
                public void onClick(View view) {
                    // Click tracking is wrapped so that any Throwable from analytics cannot stop
                    // the real click handling below.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {}
                    handleClick(view);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    startAddMusicFragment(true, 3);
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {}
                    handleClick(view);
                }
            });

            // As with the import header, updateButtonStates sets these two buttons VISIBLE
            // unconditionally once they exist.
            if (!cloudSortEnabled) {
                importHintButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        if (emptyStubView != null) {
            emptyStubView.setVisibility(visibility);
        }
    }

    private void notifyCoverUpdate() {
        // Both flags must be true and the list must be the favorite list. The flags start as true.
        if (coverRefreshPending && coverRefreshAllowed && isFavoriteList()) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("dbgCover", "自建歌单内页收到刷新封面通知");
            }
            CoverUpdater.updateFavoritePlaylistCover();
        }
    }

    /**
     * 显示加载失败、重试view
     */
    private void setLoadFailVisible(int visibility) {
        // The VISIBLE branch uses failureView without a null check, so it must already be bound
        // before showing. Hiding tolerates null.
        if (visibility == View.VISIBLE) {
            final String customError = CommonPrefs.getInstance().getCloudSyncError();
            // showSyncFailedState stores "-1" when there is no network. In that case the generic
            // retry title is shown. Any other stored error gives the busy message, with the error
            // appended in parentheses when it is non-empty.
            if ("-1".equals(customError)) {
                PlaylistActions.showLoadingRefresh(cloudDelegate, failureView);
                failureView.setText(getResources().getString(com.zaltatro.common.R.string.commond_retry_title));
                failureView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        retryLoad();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {}
                        handleClick(view);
                    }
                });
            } else {
                PlaylistActions.showLoadingRefresh(cloudDelegate, failureView);
                failureView.setText("服务繁忙，请点击重试同步"
                        + (TextUtils.isEmpty(CommonPrefs.getInstance().getCloudSyncError()) ? "" : ("\n(" + CommonPrefs.getInstance().getCloudSyncError() + ")")));
                failureView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        retryLoad();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {}
                        handleClick(view);
                    }
                });
            }
        }

        if (failureView != null) {
            failureView.setVisibility(visibility);
        }
    }

    private void showAddSongsState() {
        isCloudLoading = true;
        contentLayout.setVisibility(View.GONE);
        emptyPanel.setVisibility(View.GONE);
        setLoadFailVisible(View.GONE);
        setImportHintVisible(View.GONE);
        if (getEditModeDelegate().isInEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hideLocationView();
        }
        getTitleDelegate().setTitle((CharSequence) this.playlistName);
        updateButtonStates();
        setImportPanelVisible(View.VISIBLE);
        refreshTitleDelegate();
        updateWifiTip();
        contentView.setVisibility(View.GONE);
        getTitleDelegate().refreshTitleBar();
        getTitleDelegate().setEmptyPageStyle(true);
        titleTextView.setEnableDrawableColorFilter(true);
    }

    private void showFavoriteState() {
        isCloudLoading = true;
        setLoadFailVisible(View.GONE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        emptyPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        updateButtonStates();
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
        getTitleDelegate().setTitle((CharSequence) this.playlistName);
        setImportHintVisible(View.VISIBLE);
        updateWifiTip();
        getTitleDelegate().refreshTitleBar();
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
        getTitleDelegate().setEmptyPageStyle(true);
        titleTextView.setEnableDrawableColorFilter(true);
    }

    private void updateButtonStates() {
        if (importHintButton != null) {
            importHintButton.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setStyle(2);
        }

        if (importSongsButton != null && 1 != playlist.getListType()) {
            importSongsButton.setVisibility(View.VISIBLE);
        }
        if (importButton != null && 1 != playlist.getListType()) {
            importButton.setVisibility(View.VISIBLE);
            importButton.setStyle(2);
        }

        //进入多选模式后隐藏下面按钮栏
        editToolbar.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) ? View.GONE : View.VISIBLE);
        addButton.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) || !cloudSortEnabled ? View.GONE : View.VISIBLE);
        collectButton.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) || !cloudSortEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * 自建歌单同步云失败
     */
    private void showSyncFailedState() {
        // Without network, only the "-1" marker is stored, with no toast. With network, a toast is
        // shown and the stored error text is left as it is.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            CommonPrefs.getInstance().setCloudSyncError("-1");
        } else {
            showToast(com.zaltatro.common.R.string.kg_get_fav_cloud_list_fail);
        }
        isCloudLoading = true;
        // The statistic is reported at most once per start, because finishStatistics clears the
        // started flag.
        finishStatistics(false);
        setLoadFailVisible(View.VISIBLE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        clearListState();
        emptyPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);

        updateWifiTip();
        getTitleDelegate().refreshTitleBar();
        alphaHelper.setTitleAlpha(1.0F);
        isDeleting = false;
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hideLocationView();
        }
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
    }

    /**
     * 重试同步
     */
    private void retryLoad() {
        // When the network is up but the app is not in online mode, only the dialog is shown and
        // no sync starts.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOnlineModeDialog(getActivity());
                return;
            } else {
                // The empty panel is shown while syncing. forceRemote is cleared again in
                // refreshView.
                showEmptyState();
                forceRemote = true;
                CommonPrefs.getInstance().setCloudSyncState(0);
                attachLoadCallback((LoadCallback) failureView);
                CloudPlaylistHelper.startSync(cloudListener, false);
                // Any pending message 35 is removed first, so a single 10 s (10000 ms) delayed
                // message is queued per retry.
                uiHandler.removeMessages(35);
                uiHandler.sendEmptyMessageDelayed(35, 10000L);
            }
        } else {
            // With no network, a retry drops straight into the failure state.
            showToastText(getResources().getString(R.string.c2a));
            showSyncFailedState();
        }
    }

    /**
     * 同步成功，刷新界面
     */
    private void refreshView() {
        // This reports a success statistic only if a measurement was started and has not yet been
        // reported.
        finishStatistics(true);
        forceRemote = false;
        contentView.setVisibility(View.VISIBLE);
        setLoadFailVisible(View.GONE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();

        emptyPanel.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);
        if (footerView3 != null) {
            footerView3.setVisibility(View.VISIBLE);
        }
        // headerLocked decides which of the two title refresh paths runs.
        if (!headerLocked) {
            refreshTitle();
        } else {
            refreshTitleFromSource();
        }
        showBottomBar();
        updateBottomBarVisibility();
        if (isFirstLoad2) {
            refreshFirstLoad();
        }

        updateButtonStates();
        setSortMode(sortMode);
        // An empty list picks one of three empty states. The empty panel is used after a delete
        // that follows an earlier successful refresh. The favorite or failure view is used for
        // "我喜欢" with playlistType 0, depending on whether favorites are synced. Every other list
        // gets the add-songs view.
        if (musicList == null || musicList.size() == 0) {
            // cloudSuccessFlag is set to true only at the end of this method. The check here
            // therefore sees the value left by a previous refresh.
            if (isDeleting && cloudSuccessFlag) {
                showEmptyState();
            } else if ("我喜欢".equals(playlistName) && (playlistType == 0)) {
                if (LocalMusicActions.isFavoriteSynced()) {
                    showFavoriteState();
                } else {
                    showSyncFailedState();
                }
            } else {
                showAddSongsState();
            }
        } else {
            // isCloudLoading is false only after a refresh with songs. Every empty or failed state
            // sets it to true.
            isCloudLoading = false;
            getTitleDelegate().setEmptyPageStyle(false);
            titleTextView.setEnableDrawableColorFilter(false);
        }

        // The title is made fully transparent only when the list is scrolled to the top and the
        // adapter has data.
        if (lastCount > maxCount2) {
            if (firstVisibleIndex == 0 && listAdapter.getDataCount() > 0) {
                alphaHelper.setTitleAlpha(0.0f);

            }
        }
        // A delete finishes with any refresh, whether it succeeds or falls into one of the empty
        // states.
        isDeleting = false;
        cloudSuccessFlag = true;

        showAuditRejection();
    }

    PerfStatistics mStatisticsHelper;

    private void finishStatistics(boolean isSuccess) {
        // This does nothing unless a measurement is running. Clearing the started flag makes a
        // second call a no-op.
        if (mStatisticsHelper != null && mStatisticsHelper.isStarted()) {
            mStatisticsHelper.setSuccess(isSuccess);
            mStatisticsHelper.setResultType(21);
            mStatisticsHelper.report();
            mStatisticsHelper.setStarted(false);
        }
    }

    private void showEmptyState() {
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        contentLayout.setVisibility(View.GONE);
        setLoadFailVisible(View.GONE);
        contentView.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);
        emptyPanel.setVisibility(View.VISIBLE);
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
    }

    public Menu buildMenu() {
        return DisplayUtils.createMenu(getContext());
    }

    private void enterEditMode() {
        turnToEditMode();
    }

    private void initEditHeaders() {
        // The edit headers are inflated only once per fragment.
        if (!editHeaderInited) {
            // With attachToRoot true, inflate returns the container passed in, not the inflated
            // layout. The lookups below therefore search the whole container.
            View editView = LayoutInflater.from(getContext()).
                    inflate(R.layout.jf, (ViewGroup) contentView.findViewById(R.id.y6), true);
            editView.findViewById(R.id.xn).setOnClickListener(this);
            editView.findViewById(R.id.c3d).setOnClickListener(this);
            selectAllBox = (CheckBox) editView.findViewById(R.id.gn);
            editCountText = (TextView) editView.findViewById(R.id.zu);
            editView.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg).setVisibility(View.VISIBLE);

            // The same header layout is also inflated into the second content view so both show an
            // edit header.
            View editView2 = LayoutInflater.from(getContext()).
                    inflate(R.layout.jf, (ViewGroup) contentView2.findViewById(R.id.y6), true);
            editView2.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg).setVisibility(View.VISIBLE);
            // The extra header views are shown only for sourceType 0.
            if (sourceType == 0) {
                ((TextView) editView2.findViewById(R.id.e16)).setVisibility(View.VISIBLE);
                editView2.findViewById(R.id.c3d).setVisibility(View.VISIBLE);
                editView2.findViewById(R.id.fbj).setVisibility(View.VISIBLE);
                ((TextView) editView.findViewById(R.id.e16)).setText(R.string.r9);
            }
            getEditModeDelegate().initHeader();
        }
        editHeaderInited = true;
    }

    @Override
    public void turnToEditMode() {
        // This acts as a toggle. A second call leaves edit mode, refreshes the drag state and
        // returns without re-entering.
        if (getEditModeDelegate().isInEditMode()) {
            getEditModeDelegate().exitEditMode();
            updateDragEnabled();
            return;
        }
        bottomView.setVisibility(View.VISIBLE);
        cloudMenuView.setVisibility(View.VISIBLE);
        initEditHeaders();
        hideSearchInput();
        refreshState();
        getView().findViewById(R.id.y_).setVisibility(View.GONE);
        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hideLocationView();
        // Edit type 1 or 34 applies only when isEditMode is set and playlistType is 0 or 1, chosen
        // by cloudSortEnabled. Every other case uses 4.
        if (isEditMode) {
            if (playlistType == 0 || playlistType == 1) {
                getEditModeDelegate().setEditType(cloudSortEnabled ? 1 : 34);
            } else {
                getEditModeDelegate().setEditType(4);
            }
        } else {
            getEditModeDelegate().setEditType(4);
        }
        listAdapter.setEditMode(true);
        listAdapter.setSortMode(sortMode);
        getEditModeDelegate().setPlaylistName(playlistName);
        getEditModeDelegate().setSourcePath(getSourcePath());
        getEditModeDelegate().bindListView(listAdapter, getKGPullListDelegate().getListView());
        updateDragEnabled();
        letterList.setVisibility(View.GONE);
        contentView.findViewById(R.id.y_).setVisibility(View.GONE);
        contentView.findViewById(R.id.y6).setVisibility(View.VISIBLE);
        // This snapshot of musicList, taken on entering edit mode, is what cachedMusicList holds.
        cachedMusicList.clear();
        cachedMusicList.addAll(musicList);

        EnvManager.setSeleteIsUseID(true);   //使用id 作为uniKey 去区别两首一样名称

        // Runs last so the bottom toolbar and buttons see the delegate already in edit mode and
        // hide.
        updateButtonStates();
    }

    private List<CloudMusicItem> getPlaylistMusics(int playlistId) {
        String puuid = getSourcePath();
        // In the main state, the stored path is the source path plus the "$%&主态" suffix. Rows
        // saved under the plain path are not matched.
        List<CloudMusicItem> list = PlaylistSongDao.queryPlaylistSongs(
                playlistId, true, isMainState ? puuid + "$%&主态"
                        : puuid, true);
        PlaylistSongDao.fillSongInfo(list);
        if (DebugLog.DEBUG) {
            FeesTimeLog.start("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity");
        }
        // Fee info is filled from cache only.
        FeesManager.getInstance().createBuilder(list).queryCache(true);
        if (DebugLog.DEBUG) {
            FeesTimeLog.end("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity", "end");
        }
        // In debug builds, this loop also overwrites each song's source with the default source,
        // so debug data differs from release.
        if (DebugLog.DEBUG && list != null) {
            for (CloudMusicItem musicForUI : list) {
                if (musicForUI.getMusic() != null) {
                    musicForUI.getMusic().setSource(AppConfig.DEFAULT_SOURCE);
                }
                DebugLog.d("dbgLogPM", "name :" + musicForUI.getMusic().getDisplayName() + "--kgpm cloudfileId:" + musicForUI.getCloudFileId() + "--weight :" + musicForUI.getWeight());
            }
        }
        // This also has the adapter load the same playlist as a side effect.
        if (listAdapter != null) {
            listAdapter.loadSongs(playlistId);
        }
        return list;
    }

    private void openAddMusicPage(boolean closeAnim) {
        startAddMusicFragment(closeAnim, 0);
    }

    private void startAddMusicFragment(boolean closeAnim, int page) {
        // Page 3 is the entry from the empty-state button. It also hides the tip shown on
        // coverImage2 when the import header was inflated.
        if (page == 3) {
            AddMusicTipHelper.hideTip(coverImage2);
        }
        // A logged-out user is sent to login, and the add page is not opened.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), null,
                    "其他");
        } else {
            Bundle data = new Bundle();
            data.putInt("playlist_id", playlistId);
            data.putString("playlist_name", playlistName);
            // The list is marked as a cloud playlist only when a valid user id above 0 exists.
            data.putBoolean("is_cloud_playlist", UserPrefs.getValidUserId() > 0L);
            data.putInt("playlist_type", playlistType);
            data.putString("source_fo", getSourcePath());
            data.putInt("tab", page);

            startFragment(AddMusicToPlaylistMainFragment.class, data);
            // The add-songs event is tracked only when closeAnim is true. Page 3 calls always pass
            // true.
            if (closeAnim) {
                PlaylistTracker.getInstance().trackAddSongs(playlistType, playlistName, 29);
            }
        }
    }

    /**
     * This returns true only when both the stored sort type and the stored user id match.
     */
    private boolean isSameSortSetting(int sortType, long userid) {
        int oldSortType = SettingPreferences.getInstance().getSortType();
        long oldSortId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        return (oldSortType == sortType && oldSortId == userid);
    }

    /**
     * This holds the fragment weakly so queued messages do not keep it alive. Messages are dropped
     * once it is collected or no longer alive.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().dispatchMessage(msg);
        }
    }

    /**
     * Unlike MessageHandler, this drops messages only after the fragment is collected. It still
     * handles sort messages when the fragment is not alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().handleSortMessage(msg);
        }
    }

    /**
     * The drag callbacks hold the fragment weakly and become no-ops once it is gone or not alive.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int position) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().performItemLongClick(position);
        }

        @Override
        public void onDragFinished() {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().disableSlide();
        }
    }

    private static class DragStartListener implements DragSortListView.DragStartListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int position, int newPosition) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
        }
    }

    private static class DragSpeedListener implements DragSortListView.DragSpeedListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float dragFromOldPos, long duration) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return 0;
            }
            return fragmentRef.get().getDragSpeed(dragFromOldPos, duration);
        }
    }
}
