package com.zaltatro.android.netmusic.search;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.filter.SongFilter;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.localmusic.MvPageLoader;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.ui.dialog.RingtoneDialog;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.request.MusicRequestManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PopupMenuFactory;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ringtone.PlayerStateCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 857461132)
@com.zaltatro.common.base.uiframe.FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener,
        View.OnTouchListener,
        com.zaltatro.android.netmusic.search.callback.SearchResultListener,
        SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotRecommenView.OnHistoryItemOperateListener,
        com.zaltatro.android.netmusic.search.interaction.SearchInteractionListener,
        SearchDelegateProvider,
        com.zaltatro.android.netmusic.search.contract.SearchMainView,
        com.zaltatro.android.netmusic.search.contract.SearchPageHost,
        com.zaltatro.android.netmusic.search.contract.SearchPageHost2,
        SearchKeywordListener,
        ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener {
    /**
     * Static, so every instance of this fragment shares one tab index; -1 means no tab has been
     * recorded yet.
     */
    private static int currentTabIndex = -1;

    protected RelativeLayout searchBarLayout;
    private TextView titleView;

    private KtvScrollableLayout scrollableLayout;

    private LinearLayout bannerLayout;

    private Handler searchHandler;

    protected AbstractSearchResultPage[] tabFragments;

    private MvPageLoader localMusicAdapter;
    private MusicRequestManager eventBus;
    private SearchWebViewPresenter webViewPresenter;

    /**
     * Fixed for the life of this instance and passed as the key to favorite and add-to-playlist
     * calls.
     */
    private final String instanceKey = String.valueOf(hashCode());

    public boolean hasSearched;

    public boolean isFirstLoad = false;
    public boolean isCacheLoaded = false;

    protected boolean isActive2;
    private boolean hasPerformedSearch = false;
    private boolean isAutoLoad = true;
    private boolean isHistoryShowing = true;
    /**
     * Keyed by Long and handed to the list adapter in message 16, which locks on this same map
     * while it resets the adapter's data.
     */
    private HashMap<Long, List<SpannableString>> spannableCache =
            new HashMap<Long, List<SpannableString>>();

    protected boolean hasTabChanged = false;

    public boolean fromLocal;
    public String keyword;
    private String searchKeyword;
    private String lastKeyword;
    private boolean isLoading;

    private View contentView2;
    private DelegateFragment parentFragment;
    private String currentHint = "";
    private int currentHintMode;
    /**
     * Starts empty, but message 3 overwrites it with a cache lookup, so it can become null
     * afterwards.
     */
    private String[] currentHints = new String[0];
    private HashMap<String, String[]> recommendCache = new HashMap<>();
    private String currentKeyword;
    boolean isActive = true;
    protected boolean isAutoSearch = false;
    private boolean hasSavedState;

    /**
     * Holds the fragment weakly so a queued message does not keep a closed fragment alive.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<SearchMainFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 1 refreshes results only while the fragment is still reachable and
                // alive; otherwise it is dropped.
                case 1:
                    SearchMainFragment fragment = this.fragmentRef.get();
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    fragment.refreshResults();
                    break;
            }

        }
    }

    /**
     * Holds the fragment weakly, like FragmentHandler, so a registered handler does not pin it in
     * memory.
     */
    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String namespace, SearchMainFragment fragment) {
            super(namespace);
            this.fragmentRef = new WeakReference<SearchMainFragment>(fragment);
        }

        @Override
        public void handleInstruction(Instruction paramInstruction) {
            super.handleInstruction(paramInstruction);
            SearchMainFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A type 2 instruction reloads recommendations and posts message 1, but never while a
            // custom hint or audiobook mode is active, so those hints are not replaced.
            if (paramInstruction.type == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.loadRecommend();
                fragment.mainHandler.sendEmptyMessage(1);
            }

        }
    }

    private class RefreshHandler extends SafeHandler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 fans out into messages 1 and 2 on mainHandler; other codes are ignored.
            if (msg.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }

    private final CommentListCallback menuClickListener = new CommentListCallback() {

        // The checks run in order: network, then online mode, then SD card. The first one that
        // fails shows its own notice and stops the download.
        private void downloadMusic(int position, boolean hasSingerFlag, boolean standardQulityFlag) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {

                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }

            if (!DisplayUtils.hasSdCard()) {
                showToastMessage("没有SD卡，暂时不能下载哦");
                return;

            }

            LocalMusic selectSong = localMusicAdapter.getLocalMusic(position);
            // Set before branching, so both the server query and the direct download carry
            // download type 4.
            selectSong.setDownloadType(4);

            if (standardQulityFlag) {
                // Only the upgrade-quality entry tags the trace path; normal downloads keep the
                // song's existing path.
                selectSong.setTracePath("/搜索/本地音乐/升级音质");
            }

            // status 2: nothing is downloaded; status 0: ask the server first
            if (selectSong.getDownloadStatus() != 2) {
                if (selectSong.getDownloadStatus() == 0) {
                    showProgressDialog();
                    // Sent with arg1 0 and arg2 1, carrying the song; the progress dialog stays up
                    // until the reply, which dismisses it.
                    searchHandler.obtainMessage(9, 0, 1,
                            selectSong).sendToTarget();
                } else {

                    // Same target directory as the reply path in message 14, so both download
                    // routes save to one place.
                    String path = DownloadPaths.getPath("/mixes/down_c/default/");

                    DownloadTraceModel model = new DownloadTraceModel();
                    model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    model.setExtraInfo("下载弹窗");
                    model.setMediaType("单曲");
                    model.setItemType(1);
                    model.setObjectName(selectSong.getDisplayName());

                    downloadMusicWithSelector(
                            selectSong, path, hasSingerFlag, model);
                }
            }
        }

        // Same network and online checks as downloadMusic. A song with no KTV id is looked up
        // first via message 17; otherwise the KTV room opens at once.
        private void openKtvRecord(int position) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }

            if (localMusicAdapter != null) {
                LocalMusic selectSong = localMusicAdapter.getLocalMusic(position);
                if (selectSong != null) {
                    if (TextUtils.isEmpty(selectSong.getKtvSongId())) {
                        showProgressDialog();
                        searchHandler
                                .obtainMessage(17,
                                        selectSong)
                                .sendToTarget();
                    } else {
                        RoomEnterUtil.enterKtvFull(selectSong.getSingerName(), selectSong.getSongName(),
                                selectSong.getHashValue(), getActivity(),
                                "ktv_ting_localsearch_gorecord",
                                "", selectSong.getMixSongId(), "");
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.info("SearchDelegate",
                            "selectSong == null");
                }
            }
        }

        @Override
        public void onMenuItemClick(final android.view.MenuItem item, final int position, final View menuView) {
            PopupMenuFactory.traceMenuClick(item.getItemId(), SearchMainFragment.this.getContext(),
                    14);
            // Runs for every menu item before it is dispatched, including items that later return
            // early.
            SearchMainFragment.this.onPageHidden2();

            // Stays true for the plain download item; the two items just above it clear it before
            // falling through.
            boolean hasSingerFlag = true;
            switch (item.getItemId()) {
                case com.zaltatro.android.remix.R.id.cyu: {
                    openKtvRecord(position);
                    break;
                }
                case com.zaltatro.android.remix.R.id.cyx: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    FavTagHelper.getInstance().favorite(getPageKey(), localMusic, instanceKey,
                            getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.cyz: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    Initiator initiator = Initiator.from(getPageKey());
                    KGSystemUtil
                            .addToPlayList(getContext(), initiator,
                                    localMusic, -1L,
                                    instanceKey);

                    break;
                }
                case com.zaltatro.android.remix.R.id.cz2: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    com.zaltatro.android.app.common.comment.helper.CommentHelper.openCommentPage(SearchMainFragment.this,
                            localMusic.getHashValue(),
                            localMusic.getFileName(), 3,
                            null, "播放展开栏", localMusic);
                    break;
                }
                case com.zaltatro.android.remix.R.id.cz3: {
                    Intent intent = new Intent();
                    intent.putExtra("mTitle",
                            getArguments().getString(
                                    "title_key"));
                    LocalMusic delSong = localMusicAdapter
                            .getLocalMusic(position);
                    intent.putExtra(
                            "delete_select_mode",
                            1);
                    KGSystemUtil.deleteAudio(
                            getActivity(), delSong, 1, intent);
                    break;
                }
                // Both items fall through to the shared download call with the singer flag
                // cleared.
                case com.zaltatro.android.remix.R.id.cz4:
                case com.zaltatro.android.remix.R.id.cz5:
                    hasSingerFlag = false;
                    // falls through
                case com.zaltatro.android.remix.R.id.czv:
                    downloadMusic(position, hasSingerFlag, false);
                    break;
                case com.zaltatro.android.remix.R.id.cz8:
                    GoHotUtil.openGoHot(localMusicAdapter.getLocalMusic(position));
                    break;
                case com.zaltatro.android.remix.R.id.cza: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    ConfirmDialogHelper.showLocalMusicConfirmDefault(localMusic,
                            parentFragment);
                    break;
                }

                // Any exception while building or starting the MV download is only logged, so the
                // menu action fails quietly.
                case com.zaltatro.android.remix.R.id.czf: {
                    try {
                        MvBatchDownloader downLoadMvBatchManager = new MvBatchDownloader(parentFragment);
                        if (localMusicAdapter != null) {
                            SearchTraceReporter.traceEvent(new EasyTraceTask(getContext(),
                                    EasyTraceEvent.MV_DOWNLOAD_CLICK)
                                    .setSourceId(14));

                            SearchTraceReporter.traceEvent(new EasyTraceTask(getContext(),
                                    EasyTraceEvent.MV_DOWNLOAD_MENU_CLICK)
                                    .setSourceId(14).setSvar1("歌曲菜单"));

                            // An identifier of "未知来源" is sent as an empty tab; any other value,
                            // including empty or null, is passed on unchanged.
                            String fo = getIdentifier();
                            final String tab = !TextUtils.isEmpty(fo) && fo.equals("未知来源")
                                    ? "" : fo;
                            LocalMusic selectSongMvDownload = localMusicAdapter
                                    .getLocalMusic(position);
                            if (selectSongMvDownload != null) {
                                ArrayList<MV> list = new ArrayList<MV>();
                                final MV mvInfo = new MV(getSourcePath());
                                mvInfo.setSongName(selectSongMvDownload.getSongName());
                                mvInfo.setSingerName(selectSongMvDownload.getSingerName());
                                mvInfo.setMvHash(selectSongMvDownload.getMvHash());
                                list.add(mvInfo);
                                downLoadMvBatchManager.downloadMvList(list,
                                        getSourcePath(), 0, tab, 6);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.error(e);
                    }

                    break;
                }
                case com.zaltatro.common.R.id.pop_rightmenu_play: {
                    Initiator initiator = Initiator.from(getPageKey());
                    PlaybackServiceUtil.playMusic(getContext().getApplicationContext(), localMusicAdapter
                            .getLocalMusic(position).toKGMusic(), true, initiator, getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.czj: {
                    SearchTraceReporter.traceEvent(
                            new StatisticsEvent(getContext(),
                                    EasyTraceEvent.PLAY_NEXT_CLICK)
                                    .setSource("歌曲列表更多菜单-下一首播放")
                                    .setFt("歌曲列表更多-下一首播放"));
                    com.zaltatro.android.common.utils.ActionSheetHelper.animateToInsertNote(getContext(),
                            menuView);
                    Initiator initiator = Initiator.from(
                            getPageKey());
                    PlaybackServiceUtil.playMusic(getContext().getApplicationContext(), localMusicAdapter
                            .getLocalMusic(position).toKGMusic(), false, initiator, getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.czp: {
                    LocalMusic mLoadSong = localMusicAdapter.getLocalMusic(position);
                    RingtoneDialog dialog = new RingtoneDialog(getActivity(),
                            mLoadSong.toKGMusic());
                    dialog.setFromType(3);
                    dialog.show();

                    SearchTraceReporter.traceEvent(new StatisticsEvent(KGApplication.getContext(),
                            StatisticsKeys.SET_RINGTONE_CLICK)
                            .setFo(PlayerStateCallback.getSourceName(3)));
                    break;
                }
                // Sharing needs the network and online mode; either failure returns before a song
                // is read.
                case com.zaltatro.android.remix.R.id.czr: {

                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {

                        showToast(com.zaltatro.android.remix.R.string.c2a);
                        return;
                    }

                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }

                    LocalMusic musicSong = localMusicAdapter.getLocalMusic(position);
                    if (DebugLog.isDebug) {
                        DebugLog.info("Enter", "hashvalue: "
                                + musicSong.getHashValue());
                    }
                    // A song with no hash is run through FixMusicManager first, so the share gets
                    // a repaired hash where possible.
                    if (musicSong != null
                            && musicSong.getHashValue() == null) {
                        musicSong = FixMusicManager.fixLocalMusic(musicSong);
                    }
                    if (musicSong != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.info(
                                    "Enter",
                                    "fix hashvalue: "
                                            + musicSong
                                            .getHashValue());
                        }
                        final ShareSong song = ShareSong.fromLocalMusic(musicSong);
                        // Marks the share as coming from this search list: source type "14" and
                        // search-list flag "1".
                        song.sourceType = "14";
                        // in search list
                        song.searchListFlag = "1";

                        Initiator initiator2 = Initiator.from(
                                getPageKey());
                        ShareUtils.shareSong(getActivity(),
                                initiator2, song);
                    }

                    break;
                }
                case com.zaltatro.common.R.id.pop_rightmenu_transfer:
                    if (DebugLog.isDebug) {
                        DebugLog.info("Enter", "transfer");
                    }
                    // Without an SD card, transfer stops here before the module is entered in the
                    // crash reporter.
                    if (!DisplayUtils.hasSdCard()) {
                        showToastMessage("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }
                    try {
                        // The module is entered before the fragment class is loaded by name. If
                        // loading or starting fails, the catch exits the module again.
                        CrashReporter.getInstance(KGCommonApplication.getContext())
                                .enterModule(ModuleInfo.TRANSFER);
                        Class fragmentClass = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        final Intent wifiIntent = new Intent(getApplicationContext(),
                                fragmentClass);
                        if (localMusicAdapter == null) {
                            return;
                        }
                        LocalMusic song = localMusicAdapter.getLocalMusic(position);
                        if (song == null) {
                            return;
                        }
                        wifiIntent.putExtra("songFileId",
                                song.getFileId());
                        startActivity(wifiIntent);
                    } catch (Exception e) {
                        CrashReporter.getInstance(KGCommonApplication.getContext())
                                .exitModule();
                    }

                    break;
                // Downloads with the singer flag off and the upgrade-quality flag on, which sets
                // the quality-upgrade trace path.
                case com.zaltatro.android.remix.R.id.d00:
                    downloadMusic(position, false, true);
                    break;
                default:
                    break;
            }

        }

    };
    public DelegateFactory.DelegateMenuListener listTouchListener = new DelegateFactory.DelegateMenuListener() {

        @Override
        public void onMenuItemClick(MenuItem item, int position, View indexView) {

        }

        @Override
        public void onItemClick(ListView list, View view, int pos, long id) {
            // Item clicks always go to the page at tab index 1, whatever tab is showing.
            tabFragments[getTabIndex(1)].onItemClicked(list, view, pos, id);
        }

        @Override
        public boolean isItemDisabled(int pos) {
            // List positions include header rows, so headers are subtracted before the adapter is
            // indexed.
            final int realPos = pos - getListDelegate().getListView().getHeaderViewsCount();
            // The row at index getSelectedCount is always disabled.
            if (realPos == getCurrentSearchList().getSelectedCount()) {
                return true;
            }
            SongGroup songGroup = getCurrentSearchList().getItem(realPos);
            // A row is disabled when it has no group, no song, or a song that cannot be played.
            return songGroup == null || songGroup.getSong() == null
                    || !songGroup.getSong().isPlayable();
        }

        @Override
        public void onOperate(int operatorType) {
        }
    };

    private List<FrameLayout> frameViews = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onSearchClick(View v) {
            doSearch();
        }

        // Every view wired to this listener starts a search, whatever view was clicked.
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
                // click collection must not break the click itself
            }
            this.onSearchClick(v);
        }
    };

    private Handler messageHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes -1 and 1 are accepted and ignored here.
                case -1:
                case 1:
                    break;
                case 3:
                    // search hints for the current keyword are ready
                    currentHints = recommendCache.get(currentKeyword);
                    // Hints are shown only when the lookup hit, the tab has not changed, no state
                    // was saved and the keyword is not empty. A miss still leaves currentHints
                    // null.
                    if (currentHints != null && !hasTabChanged
                            && !hasSavedState
                            && !TextUtils.isEmpty(currentKeyword)) {
                        currentHintMode = 13;
                        showResultsForType(currentHints, 13);
                        if (DebugLog.isDebug) {
                            DebugLog
                                    .debug("hch-search", "MSG_GET_SEARCH_HINT_RESULT refreshRecListView SHOW_HINT");
                        }
                    }
                    break;
                case 4:
                    if (DebugLog.isDebug) {
                        DebugLog.debug("lwz", "no sesult");
                    }
                    break;
                case 5:
                    // A message without a keyword is ignored, so the hint is not cleared.
                    if (msg.obj != null) {
                        String keyword = (String) msg.obj;
                        updateHint(keyword);
                    }
                    break;
                case 8:
                    showSearchResultView();
                    break;
                case 14:
                    // answer to the download query sent from the song menu
                    dismissProgressDialog();
                    // arg1 0 means the song may be downloaded; any other value shows the
                    // third-party-source notice instead.
                    if (msg.arg1 == 0) {
                        String path = DownloadPaths.getPath("/mixes/down_c/default/");
                        final LocalMusic localMusic = (LocalMusic) msg.obj;

                        DownloadTraceModel model = new DownloadTraceModel();
                        model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        model.setExtraInfo("下载弹窗");
                        model.setMediaType("单曲");
                        model.setItemType(1);
                        model.setObjectName(localMusic.getDisplayName());

                        downloadMusicWithSelector(localMusic, path, model);
                    } else {
                        showToastMessage("第三方歌源，无法下载");
                    }
                    break;
                case 16:
                    // Locked on the spannable cache because the adapter is given this same map
                    // while its data is replaced.
                    synchronized (spannableCache) {
                        ArrayList hotresults = (ArrayList) msg.obj;
                        // Data and filter are cleared first, so a null list leaves the local
                        // results empty rather than stale; the results view is updated either way.
                        localMusicAdapter.clearData();
                        localMusicAdapter.setSongFilter((SongFilter) null);
                        if (hotresults != null) {
                            localMusicAdapter.setSpannableCache(spannableCache);
                            localMusicAdapter.setData(hotresults);
                        }
                        updateLocalResults();
                    }
                    break;
                case 18:
                    // answer to the KTV query sent from the song menu
                    dismissProgressDialog();
                    final LocalMusic ktvSong = (LocalMusic) msg.obj;
                    // The reply is trusted only if it carries a KTV id; a missing song or empty id
                    // shows the unsupported notice.
                    if (ktvSong != null && !TextUtils.isEmpty(ktvSong.getKtvSongId())) {
                        RoomEnterUtil.enterKtvFull(ktvSong.getSingerName(), ktvSong.getSongName(), ktvSong.getHashValue(),
                                getActivity(), "ktv_ting_localmusic_gorecord", "", ktvSong.getMixSongId(), "");
                    } else {
                        showToastMessage("该歌曲暂不支持K歌");
                    }
                    break;
                default:
                    break;
            }

        }

    };

    Long lastTabId;
    /**
     * The chained assignment starts both fields at 0L.
     */
    Long lastHandledTimestamp = lastTabId = 0L;
    public boolean pendingFirstShow = true;
    public boolean pendingFirstResume = true;

    /**
     * Returns whichever search delegate is available, not necessarily this fragment.
     */
    @Override
    public DelegateFragment getDelegateFragment() {
        return getAvailableSearchDelegate();
    }
}
