/*
 * Shows the list of unfinished single-track downloads and drives per-item start, pause and delete,
 * plus start-all, pause-all and clear-all. Work is split across three handlers. DownloadHandler
 * runs on the work looper and loads tasks, starts, stops and clears downloads. ProgressHandler and
 * FragmentHandler are built without an explicit looper and update the list, the top bar and the
 * loading indicator. Task lists and maps live in one DownloadState that is shared with
 * DownloadActionHelper, so both read and write the same data. Loading starts with message 11,
 * continues through message 3 once setupPage has run, and engine listeners, broadcasts and
 * EventBus events feed back into refreshes that are throttled through message 6.
 */
package com.zaltatro.android.download.downloading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.asset.download.helper.AssetDownloadHelper;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadFileValidator;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.DownloadResult;
import com.zaltatro.android.download.DownloadStatusHelper;
import com.zaltatro.android.download.event.DownloadEvent;
import com.zaltatro.android.download.presenter.DownloadContract;
import com.zaltatro.android.download.presenter.DownloadPresenter;
import com.zaltatro.android.download.state.DownloadActionHelper;
import com.zaltatro.android.download.state.DownloadListView;
import com.zaltatro.android.download.state.DownloadState;
import com.zaltatro.common.app.monitor.TimeTracer;
import com.zaltatro.android.netmusic.loader.NetMusicCallback;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.entity.UnicomNotifyEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fee.request.mv.MvFeeRequester;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.FileListener;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.musicfees.MusicFeesEvent;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.ui.dialog3.GravityTextBuilder;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.schedulers.Schedulers;

@FragmentId(id = 944293169)
public class DownloadingManagerFragment extends DownloadingSubBaseFragment
        implements DownloadContract.Callback, DownloadContract.ContractView, DownloadListView, KGRecyclerView.OnItemClickListener {


    /**
     * Shared state object created in the constructor and handed to DownloadActionHelper, so task
     * lists, maps and flags changed by either side are seen by both; pendingTasks stays null until
     * message 11 has loaded it.
     */
    private DownloadState downloadModel;
    /**
     * Built lazily by refreshList on the first load and set back to null in onDestroyView; many
     * methods return early while it is null, and doStartDownloads also uses it as its lock object.
     */
    private DownloadingAdapter2 adapter;
    /**
     * Colour used for speed text and progress bars, computed by updateSpeedTextColor; an adapter
     * created later picks it up in refreshList.
     */
    private int speedTextColor;


    /**
     * Empty, list and error containers; showListView, showEmptyView and showErrorView each make
     * exactly one of the three visible.
     */
    private View emptyView;
    private View listContainer;
    private View errorView;

    /**
     * 界面初始化
     */
    private boolean initialized = false;
    /**
     * Re-entry guard for clearAllDownloads, so a second clear request that arrives while one is
     * running skips the whole deletion sequence.
     */
    private boolean isDeleting;
    private DownloadActionHelper downloadController;


    /**
     * Time of the last refresh that requestRefresh sent at once; it is used to throttle refreshes
     * to one per second.
     */
    private long lastRefreshTime;
    /**
     * Built on the first showClearDialog call and reused after that, so its listener is attached
     * only once.
     */
    private MessageDialog clearDialog;
    /**
     * Rebuilt each time the VIP speed-up dialog is shown; any copy still showing is dismissed
     * first.
     */
    private GravityTextBuilder vipSpeedDialog;

    /**
     * Records that the message-8 status refresh has been sent after login, so the login broadcast
     * does not queue it again once refreshList has done so.
     */
    private boolean loginSynced;


    /**
     * Handler on the work looper, created in onFragmentInit; requestRefresh checks it for null
     * because refreshes can be requested before then.
     */
    private DownloadHandler downloadHandler;
    private DownloadingManagerTopLayout topLayout;

    /**
     * 下载任务结果
     */
    private DownloadResult downloadLoader;

    /**
     * Progress listener currently registered for both the download and the MV download holder
     * types; message 4 replaces it, and onDestroyView and clearAllDownloads unregister it.
     */
    private DownloadListenerHolder progressCallback;
    /**
     * File listener created on the first message 4 and reused for every later registration.
     */
    private DownloadCallback downloadCallback;
    /**
     * Created here so posts have a target from the start; onFragmentInit replaces it, and the old
     * instance still reaches the fragment through its own weak reference.
     */
    private ProgressHandler progressHandler;

    /**
     * 下载相关的操作
     */
    private DownloadContract.Presenter clickHandler;


    /**
     * The constructor builds the shared state and the action helper before any view exists,
     * passing this fragment to the helper as both its first and third argument.
     */
    public DownloadingManagerFragment() {
        downloadModel = new DownloadState();
        downloadController = new DownloadActionHelper(this, downloadModel, this);
        progressHandler = new ProgressHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment framework adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.afm, container, false);
    }


    @Override
    public void onFragmentInit() {
        // Starts the two background chains: message 11 loads tasks on the work looper, and message
        // 4 registers engine listeners once the page is set up. Removing each message before
        // sending it leaves only one copy queued.
        fragmentHandler = new FragmentHandler(this);
        downloadHandler = new DownloadHandler(getWorkLooper(), this);
        downloadHandler.removeMessages(11);
        downloadHandler.sendEmptyMessage(11);

        progressHandler = new ProgressHandler(this);
        progressHandler.removeMessages(4);
        progressHandler.sendEmptyMessage(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under the class name; onDestroyView unregisters with the same key.
        NetMusicLoader.register(getClass().getName(), new NetMusicCallback());
    }

    @Override
    public void onDestroyView() {
        // Undoes what setupPage, onViewCreated and ProgressHandler message 4 set up. Clearing
        // initialized lets setupPage run again for a new view, and nulling adapter makes
        // refreshList build a fresh one bound to the new RecyclerView. Only DownloadHandler
        // messages are cleared here; the other two handlers check fragment.isAlive() before
        // acting.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        NetMusicLoader.unregister(getClass().getName());
        if (clickHandler != null) {
            clickHandler.detachManager();
        }
        BroadcastHelper.unregisterReceiver(actionReceiver);
        initialized = false;
        adapter = null;
        if (progressCallback != null) {
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), progressCallback);
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), progressCallback);
        }
        if (downloadCallback != null) {
            DownloadManager2.removeFileListener(downloadCallback);
        }
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupPage must run first, because the list-refresh and listener paths below wait for the
        // initialized flag that it sets.
        super.onViewCreated(view, savedInstanceState);
        setupPage();
        // When the tasks are already loaded, as with a recreated view on a kept fragment, message
        // 3 rebuilds the list right away instead of waiting for another load.
        if (downloadModel.pendingTasks != null) {
            progressHandler.removeMessages(3);
            progressHandler.sendEmptyMessage(3);
        }
        // A file listener that already exists means listeners were registered before and then
        // removed in onDestroyView, so message 4 registers them again.
        if (downloadCallback != null) {
            progressHandler.removeMessages(4);
            progressHandler.sendEmptyMessage(4);
        }
        // Registration here pairs with the unregister in onDestroyView; the onEvent methods below
        // receive events only between the two.
        EventBus.getDefault().register(this);
        clickHandler = new DownloadPresenter(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        // With no valid user the paused flag is cleared, so a later login broadcast takes the
        // normal refresh path instead of the resume path that sends message 13.
        if (!UserPrefs.hasValidUser()) {
            downloadModel.paused = false;
        }
    }


    private void setupPage() {
        // setupPage runs once per view lifetime; ProgressHandler messages 3 and 4 poll the same
        // flag until this has run.
        if (initialized) {
            return;
        }

        initialized = true;
        setupDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_title_downloading_media);
        getTitleDelegate().setSearchVisible(false);
        // refreshTitleBar looks up the list, empty and error views that showListView needs, so it
        // has to run before showListView below.
        refreshTitleBar();
        // Each action added here is matched by string in actionReceiver; an action with no branch
        // there is received and ignored.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.android.music.playbackend");
        intentFilter.addAction("com.zaltatro.android.scan_over");
        intentFilter.addAction("com.zaltatro.android.remove_audio");
        intentFilter.addAction("com.zaltatro.android.action.download_list_refresh");
        intentFilter.addAction("com.zaltatro.android.song.change.name.success");
        intentFilter.addAction("com.zaltatro.android.delete_audio_over");
        intentFilter.addAction("com.zaltatro.android.action.all_download_stop");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        intentFilter.addAction("com.zaltatro.android.add_to_download_manager");
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("action_login_activity_finish");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        intentFilter.addAction("action_music_fees_buy_success");
        intentFilter.addAction("com.zaltatro.android.action.downloadmanager_buyed_update");
        intentFilter.addAction("com.zaltatro.android.action.downloadmanager_album_update");
        intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        intentFilter.addAction("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess");
        intentFilter.addAction("com.zaltatro.android.action_standrad_sim_status_change");
        intentFilter.addAction("com.zaltatro.android.action_chiannet_sim_is_changed");
        intentFilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        // Unregistered in onDestroyView.
        BroadcastHelper.registerReceiver(actionReceiver, intentFilter);

        showListView();
        // Tapping the title scrolls the list back to the top when the recycler delegate exists.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().scrollToTop();
                }
            }
        });
    }

    private void refreshFromStart() {
        // Called by ProgressHandler message 3 once the page is initialized: it builds or refreshes
        // the adapter from the loaded lists, then asks for an immediate refresh with a VIP sync.
        refreshList();
        refresh(true, true);
    }

    public void readArguments() {
        // Shows the loading indicator through the helper; dismissProgress, FragmentHandler message
        // 3 and ProgressHandler message 1 hide it again.
        downloadController.showLoading();
    }


    @Override
    public void dismissProgress() {
        downloadController.dismissLoading();
    }

    private void setupDelegates() {
        // All delegates are enabled before initDelegates runs; the padding call then zeroes the
        // list's left, top and right padding and keeps its bottom padding.
        enableRxLifeDelegate();
        enableTitleDelegate();
        enableRecyclerViewDelegate(recyclerCallback);
        enableSongSourceDelegate();
        initDelegates();
        getRecyclerViewDelegate().getRecyclerView().setPadding(0, 0, 0, getRecyclerViewDelegate().getRecyclerView().getPaddingBottom());
    }

    @Override
    protected void refreshTitleBar() {
        // Besides the superclass work, this caches the inherited recyclerView field that
        // refreshList uses for item clicks, wires the top bar, and looks up the empty and list
        // containers.
        super.refreshTitleBar();
        recyclerView = getRecyclerViewDelegate().getRecyclerView();
        initTopLayout();
        initEmptyAndErrorViews();
        updateSpeedTextColor();
        updateTopVisibility();
        refreshTopLayout();
        emptyView = findViewById(R.id.h8t);
        listContainer = findViewById(R.id.c6p);
    }


    private void initEmptyAndErrorViews() {
        // The loading and error sub-layouts start hidden, and the empty state gets its text here.
        errorView = findViewById(R.id.h8v);
        View loadingView = findViewById(R.id.anr);
        View errorLayout = findViewById(R.id.dce);
        TextView emptyText = (TextView) findViewById(R.id.e0c);
        emptyText.setText(getResources().getText(com.zaltatro.common.R.string.kg_downloading_empty));
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void initTopLayout() {
        // Layout type 1 is set before the listeners. The status listener maps the start/pause
        // toggle to toggleAllDownloads, the option button to the clear dialog plus two traces, and
        // stores the user's selection in the inherited userHandleType field.
        topLayout = (DownloadingManagerTopLayout) findViewById(R.id.h8u);
        topLayout.setLayoutType(1);
        topLayout.setStatusClickListener(new DownloadingManagerTopLayout.StatusListener() {
            @Override
            public void onToggleRequested(boolean start) {
                toggleAllDownloads(start);
            }

            @Override
            public void onOptionClick() {
                showClearDialog();
                EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.DOWNLOADING_CLICK);
                trace.setFt("单曲");
                trace.setSvar1("清空");
                trace.setSvar2("正在下载");
                StatisticsReporter.report(trace);
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLEAR_ALL));
            }

            @Override
            public int getState() {
                return userHandleType;
            }

            @Override
            public void onSelectionChanged(int type) {
                userHandleType = type;
            }
        });
        topLayout.setVipClickListener(new DownloadingManagerTopLayout.VipListener() {
            @Override
            public void onVipClick() {
                // The speed-up prompt is shown only to users who are neither paid users nor Unicom
                // VIPs; for everyone else the click does nothing.
                if (!UserPrefs.isPaidUser() && !UnicomFlowHelper.isUnicomVip()) {
                    EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.DOWNLOADING_CLICK);
                    trace.setFt("单曲");
                    trace.setSvar1("下载加速");
                    trace.setSvar2("正在下载");
                    StatisticsReporter.report(trace);
                    showVipSpeedDialog();
                }
            }
        });
    }

    private void updateSpeedTextColor() {
        // Nothing is computed until the top bar exists. A custom skin supplies the widget colour;
        // otherwise a fixed gold colour is used for both the top bar and the adapter.
        if (topLayout != null) {
            if (SkinUtils.isCustomSkin()) {
                speedTextColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            } else {
                speedTextColor = Color.parseColor("#dba43b");
            }
            topLayout.setSpeedTxtColor(speedTextColor);
            if (adapter != null) {
                adapter.setProgressColor(speedTextColor);
            }
        }
    }

    /**
     * Redraws the speed-up area of the top bar; a null top bar is skipped.
     */
    private void refreshTopLayout() {
        if (topLayout != null) {
            topLayout.updateSpeedUp();
        }
    }


    private void refreshList() {
        // totalCount is the task count, except that a list holding one task whose end offset is -1
        // counts as 0. For example, one task at offset -1 gives 0 and hides the top bar, one task
        // at offset 500 gives 1, and two tasks give 2. An empty list fails the size check and
        // gives 0, and get(0) is never reached.
        downloadModel.totalCount = (downloadModel.pendingTasks.size() != 1
                || downloadModel.pendingTasks.get(0).getEndOffset() != -1L) ? downloadModel.pendingTasks.size() : 0;
        updateTopVisibility();
        // First load: the adapter is built over the shared fileById map and pendingTasks list, and
        // the delegate is set up around it. Later loads only swap in the data.
        if (adapter == null) {
            adapter = new DownloadingAdapter2(getContext(), this, downloadModel.fileById, downloadModel.pendingTasks);
            adapter.setProgressColor(speedTextColor);
            getRecyclerViewDelegate().setAdapter(adapter);
            getRecyclerViewDelegate().initRecyclerView();
            getRecyclerViewDelegate().initItemAnimator();
            getRecyclerViewDelegate().applyScrollState();
            recyclerView.setOnItemClickListener(this);
            // A child view carrying a DownloadTask tag under that id asks for that single task to
            // be deleted through the helper's dialog; a tag that is not a task is ignored.
            adapter.setItemClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    Object object = v.getTag(R.id.a6p);
                    if (object != null && object instanceof DownloadTask) {
                        deleteSingleTaskInternal((DownloadTask) object);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click tracking is wrapped in a catch of Throwable, so a tracking failure
                    // cannot stop handleClick from running.
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable th) {

                    }
                    handleClick(v);
                }
            });
        } else {
            adapter.refreshData(downloadModel.pendingTasks, downloadModel.fileById);
        }

        // Logged-in users get a status refresh (message 8) on the work looper, and loginSynced is
        // set so the login broadcast does not repeat it.
        if (UserPrefs.hasValidUser()) {
            downloadHandler.removeMessages(8);
            downloadHandler.sendEmptyMessage(8);
            loginSynced = true;
        }

    }

    private void showListView() {
        listContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The error state reports zero counts to the inherited count listener, so any attached
        // count display resets.
        if (countListener != null) {
            countListener.onCountChanged(0, 0);
        }
    }


    public void handleItemClick(KGRecyclerView recyclerView, View v, int position, long id) {
        // Every row tap is traced, but it reaches the presenter only when the helper's network
        // check passes.
        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.DOWNLOADING_CLICK);
        trace.setFt("单曲");
        trace.setSvar1("点击单曲");
        trace.setSvar2("正在下载");
        StatisticsReporter.report(trace);
        if (isTaskPlayable()) {
            clickHandler.onItemClick(v, position);
        }
    }

    private boolean isTaskPlayable() {
        // Uses the helper's network check, not the private checkNetworkForDownload defined below.
        return downloadController.checkNetworkForDownload();
    }


    @Override
    public void handleItemClick(View view, int position) {
        // Contract callback from the presenter; it starts the task at the given adapter position.
        playTaskAt(view, position);
    }

    private void playTaskAt(View v, int position) {
        // Rows that are not DownloadTask objects are ignored; a task is started with both helper
        // flags false.
        Object object = adapter.getTask(position);
        if (object == null || !(object instanceof DownloadTask)) {
            return;
        }
        DownloadTask download = (DownloadTask) object;
        downloadController.startDownloadTask(download, false, false);
    }


    @Override
    public void refreshState() {
        // Contract hook that reruns start-all without forcing, so the VIP and quality checks
        // apply.
        startAllDownloads();
    }


    @Override
    public boolean isItemHandled(View v, int position) {
        // Returns true only when there is no valid user and the tapped task is being downloaded
        // right now (end offset not -1 and the engine reports its file id busy); the click is then
        // consumed as a pause. In every other case false lets the presenter handle the tap.
        if (UserPrefs.hasValidUser()) {
            return false;
        }
        Object object = adapter.getTask(position);
        if (object != null && (object instanceof DownloadTask)) {
            DownloadTask task = (DownloadTask) object;
            // The task's getTotalSize() value is passed as the engine file id here, in the
            // background check, and in DownloadCallback.onFailed.
            if (task.getEndOffset() == -1 || !DownloadManager2.isDownloading(task.getTotalSize(), FileHolderFactory.DOWNLOAD_HOLDER)) {
                return false;
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The engine state is checked again inside the lock on the task, so a second
                    // queued run for the same task does nothing once the engine no longer reports
                    // it as downloading.
                    synchronized (task) {
                        if (DownloadManager2.isDownloading(task.getTotalSize(), FileHolderFactory.DOWNLOAD_HOLDER)) {
                            KGDownloadingInfo di = null;
                            if (downloadModel.downloadingInfos != null) {
                                // The loop keeps the last info entry whose file id matches; with
                                // no match the engine stop is skipped, but the task is still set
                                // to state 5 and the list refreshed.
                                for (KGDownloadingInfo kgDownloadingInfo : downloadModel.downloadingInfos) {
                                    if (kgDownloadingInfo.getFileId() == task.getTotalSize()) {
                                        di = kgDownloadingInfo;
                                    }
                                }
                            }
                            if (di != null) {
                                DownloadManager2.stopDownload(di.getKey());
                            }
                            task.setState(5);
                            BackgroundServiceUtil.trace(new EasyTraceTask(
                                    getContext(),
                                    EasyTraceEvent.PAUSE_SINGLE));
                            refresh(true, false);
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The shared refresher is called on the UI thread, while the
                                    // list refresh above goes through the throttled work-looper
                                    // path.
                                    DownloadRefresher.getInstance().refresh();
                                }
                            });
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }


    @Override
    public DownloadTask getTaskAt(View v, int position) {
        Object object = adapter.getTask(position);
        if (object == null || !(object instanceof DownloadTask)) {
            return null;
        }
        DownloadTask download = (DownloadTask) object;
        return download;
    }

    @Override
    public List<DownloadTask> getTasks() {
        return getCurrentTasks();
    }

    @Override
    public void showNetworkUnavailable() {
        showToast(R.string.no_network_toast);
    }

    @Override
    public void resetState() {
        downloadModel.selectedIds.clear();
    }

    @Override
    public void refreshPayState() {
        refresh(true, true);
    }

    @Override
    public void switchQuality(DownloadTask task, boolean restart) {
        // Drops the task to standard quality; when restart is set, the task is retried at once
        // through the helper.
        task.setQuality(QualityLevel.QUALITY_STANDARD.getValue());
        if (restart) {
            retryTask(task);
        }
    }

    private void retryTask(final DownloadTask task) {
        downloadController.retryDownload(task, false);
    }


    @Override
    public List<DownloadTask> getDownloadTasks() {
        // Both getters ask the helper for type 0: the first for all downloading tasks, the second
        // only for tasks of the download holder, which is what message 11 stores as pendingTasks.
        return downloadController.getDownloadingTasks(0);
    }

    @Override
    public List<DownloadTask> getDownloadingTasksByType() {
        return downloadController.loadDownloadTasks(0, FileHolderFactory.DOWNLOAD_HOLDER);
    }

    @Override
    public List<DownloadTask> getCurrentTasks() {
        List<DownloadTask> allList;
        if (downloadModel.pendingTasks != null) {
            allList = downloadModel.pendingTasks;
        } else {
            allList = getDownloadTasks();
            setTasks(allList);
        }
        return allList;
    }


    @Override
    public List<DownloadTask> getDownloadedTasks() {
        long start = System.currentTimeMillis();
        return DownloadTaskDao.getDownloadedMusic(0);
    }


    @Override
    public void reloadState() {
        // Contract hook for an immediate refresh, with the dialog flag set so the call bypasses
        // the throttle.
        requestRefresh(true, false, true);
    }


    @Override
    public void refreshAdapter() {
        // Redraws from the shared lists and then switches between the list and empty views
        // according to the adapter count.
        if (adapter == null) {
            return;
        }
        adapter.refreshData(downloadModel.pendingTasks, downloadModel.fileById);
        updateEmptyState();
    }


    @Override
    public void refresh(boolean dismissDialog, boolean syncVip) {
        // Every refresh without the immediate flag goes through requestRefresh.
        requestRefresh(dismissDialog, syncVip, false);
    }

    /**
     * 刷新显示状态
     */
    public void requestRefresh(boolean dismissDialog, boolean syncVip, boolean immediate) {
        // The refresh is message 6 on the work looper, carrying syncVip as its object and the
        // immediate flag in arg1. A call is sent at once when either flag is true or more than
        // 1000 ms have passed; otherwise it is delayed 1500 ms and replaces any pending one. For
        // example, after a refresh at 10,000 ms, a call at 10,600 ms with both flags false is
        // deferred, and bursts collapse into one. Before onFragmentInit, with no handler, nothing
        // is sent.
        long now = System.currentTimeMillis();
        if (downloadHandler == null || (now - lastRefreshTime <= 1000L && !dismissDialog && !syncVip)) {
            if (downloadHandler != null) {
                Message msg = downloadHandler.obtainMessage(6, syncVip);
                msg.arg1 = immediate ? 1 : 0;
                downloadHandler.removeMessages(6);
                downloadHandler.sendMessageDelayed(msg, 1500);
            }
        } else {
            Message msg = downloadHandler.obtainMessage(6, syncVip);
            msg.arg1 = immediate ? 1 : 0;
            downloadHandler.removeMessages(6);
            downloadHandler.sendMessage(msg);
            // Only refreshes sent at once move the window; deferred ones do not push it forward.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void onEventMainThread(MusicFeesEvent event) {
        // Any music-fees event posted to the bus shows this fixed toast on the main thread.
        showTextToast("连接Wi-Fi时将开始下载");
    }

    public void onEventBackgroundThread(DownloadEvent event) {
        // EventBus calls this on a background thread: the pending task files are checked against
        // the event payload using the music and cache maps, and then a refresh is requested.
        DownloadFileValidator.validate(downloadModel.pendingTasks, event.getPayload(), downloadModel.musicById, downloadModel.cacheByKey);
        refresh(true, false);
    }

    public void onEventMainThread(UnicomNotifyEvent event) {
        // Only this action redraws the top bar and the list; other Unicom notifications are
        // ignored.
        if ("notify_refresh_listen_slide_fragment".equals(event.getAction())) {
            updateTopVisibility();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
    }


    @Override
    public void scheduleProgressUpdate() {
        // Reposts the helper's refresh runnable one second out, removing any pending copy first so
        // that only one stays scheduled.
        progressHandler.removeCallbacks(downloadController.getRefreshRunnable());
        progressHandler.postDelayed(downloadController.getRefreshRunnable(), 1000L);
    }


    @Override
    public void updateTopVisibility() {
        if (topLayout == null) {
            return;
        }
        // The top bar is hidden exactly when totalCount is 0, which refreshList computes; it is
        // then redrawn either way.
        if (downloadModel.totalCount == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        refreshTopLayout();
    }

    private void toggleAllDownloads(boolean start) {
        // A start needs storage, an online connection and a non-mobile network; on mobile the
        // dialog from checkNetworkForDownload starts the downloads itself if the user confirms.
        if (start && !checkNetworkForDownload()) {
            return;
        }
        // Both start and pause stop here when the network checker disallows downloads, showing its
        // dialog with code 1002.
        if (!NetworkChecker.isNetworkAllowed()) {
            NetworkChecker.showNetworkDialog(1002);
            return;
        }
        if (start) {
            // Start shows loading and sends message 1. DownloadHandler has no work of its own for
            // that message and falls through to mark every task started and run the presenter's
            // startCheck.
            readArguments();
            downloadHandler.sendEmptyMessage(1);
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGApplication.getContext(),
                    EasyTraceEvent.START_ALL));
        } else {
            // Pause work is queued only when the helper reports that its download list is not
            // empty. The DAO marks every task paused first, and message 2 then pauses the engine
            // and refreshes. The pause trace is sent either way.
            if (!isAllDownloading()) {
                readArguments();
                DownloadTaskDao.startOrpauseAllDownloadTask(false);
                downloadHandler.sendEmptyMessage(2);
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGApplication.getContext(),
                    EasyTraceEvent.PAUSE_ALL));
        }
        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.DOWNLOADING_CLICK);
        trace.setFt("单曲");
        trace.setSvar1(start ? "全部开始" : "全部暂停");
        trace.setSvar2("正在下载");
        StatisticsReporter.report(trace);
    }

    private boolean isAllDownloading() {
        // Returns the helper's isDownloadListEmpty() result as it stands.
        return downloadController.isDownloadListEmpty();
    }


    private boolean checkNetworkForDownload() {
        // Checks run in order: storage, then online, then network type. Only a non-mobile
        // connection with storage returns true.
        if (!DisplayUtils.isSdCardAvailable()) {
            showToast(R.string.b2p);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(this.getContext());
            return false;
        }
        // On mobile data this returns false and shows a dialog. One button sends message 1, the
        // presenter startCheck path, and the other sends message 5, a forced silent start. Both
        // recheck the network checker first.
        if (DisplayUtils.isMobileNetwork(getActivity())) {
            DisplayUtils.showMobileNetworkDialog(getActivity(), "继续下载", new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!NetworkChecker.isNetworkAllowed()) {
                        NetworkChecker.showNetworkDialog(1002);
                        return;
                    }
                    readArguments();
                    downloadHandler.sendEmptyMessage(1);
                    BackgroundServiceUtil.trace(new EasyTraceTask(
                            KGApplication.getContext(),
                            EasyTraceEvent.START_ALL));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable th) {

                    }
                    handleClick(v);
                }
            }, new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!NetworkChecker.isNetworkAllowed()) {
                        NetworkChecker.showNetworkDialog(1002);
                        return;
                    }
                    readArguments();
                    downloadHandler.sendEmptyMessage(5);
                    BackgroundServiceUtil.trace(new EasyTraceTask(
                            KGApplication.getContext(),
                            EasyTraceEvent.START_ALL));
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable th) {

                    }
                    handleClick(v);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    private void clearTasksAsync(int type) {
        // Runs clearAllDownloads on the RxJava io scheduler. The mapped value is discarded, and
        // the subscription is not kept, so the clear finishes even if the page goes away.
        rx.Observable.just(Integer.valueOf(type)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object value) {
                clearAllDownloads((Integer) value);
                return null;
            }
        }).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object response) {
            }
        });
    }

    private void clearAllDownloads(int type) {
        // Runs off the main thread, either here or from DownloadHandler message 3. Listeners are
        // detached first so engine callbacks during the deletion do not touch the list. Then the
        // sequence shows loading, empties pathList under its lock, pauses and deletes all
        // download-holder files, deletes the DAO rows, hides loading, updates the clear state,
        // refreshes, and re-registers listeners through message 4.
        if (adapter == null) {
            return;
        }
        if (!isDeleting) {
            allowRefresh = true;
            isDeleting = true;
            if (progressCallback != null) {
                DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), progressCallback);
                DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), progressCallback);
            }
            if (downloadCallback != null) {
                DownloadManager2.removeFileListener(downloadCallback);
            }
            fragmentHandler.sendEmptyMessage(1);
            synchronized (downloadModel.lock) {
                downloadModel.pathList.clear();
            }
            DownloadManager2.pauseAll(FileHolderFactory.DOWNLOAD_HOLDER);
            DownloadManager2.deleteAll(FileHolderFactory.DOWNLOAD_HOLDER, type);
            DownloadTaskDao.deleteDownloadingMusic();
            fragmentHandler.sendEmptyMessage(3);
            this.updateClearState(0, true);
            refresh(false, false);
            progressHandler.removeMessages(4);
            progressHandler.sendEmptyMessage(4);
            DownloadRefresher.getInstance().refresh();
            isDeleting = false;
            TimeTracer.end("dl_del");
        }
        // The timer is ended again outside the guard, so a skipped clear still closes the dl_del
        // trace.
        TimeTracer.end("dl_del");
    }

    private void showClearDialog() {
        // Nothing is shown when the helper reports its download list empty. Confirming runs
        // clearTasksAsync with type 1 and posts message 8 to FragmentHandler.
        if (isAllDownloading()) {
            return;
        }
        if (clearDialog == null) {
            clearDialog = new MessageDialog(getContext());
            clearDialog.setPositiveHint("清空");
            clearDialog.setNegativeHint("取消");
            clearDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    clearTasksAsync(1);
                    fragmentHandler.obtainMessage(8, 0, 0).sendToTarget();
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });

            clearDialog.setTitleVisible(false);
            clearDialog.setMessage(getString(com.zaltatro.common.R.string.kg_download_manager_music_clear_all_downloadtask));
        }
        clearDialog.show();
    }

    private void checkPausedTasks() {
        // With no loaded tasks, the work looper answers instead: message 14 runs
        // checkWaitingTasks, which can read the tasks from the DAO.
        if (downloadModel.pendingTasks == null || downloadModel.pendingTasks.isEmpty()) {
            downloadHandler.removeMessages(14);
            downloadHandler.sendEmptyMessage(14);
            return;
        }
        // The scan runs over a copy of the list, and stops at the first task in state 2; for
        // example, states 5, 2, 5 give true. The result is passed to refreshStatusInUI on the UI
        // thread.
        List<DownloadTask> currentTasks = new ArrayList(downloadModel.pendingTasks);
        boolean paused = false;
        Iterator paused2 = currentTasks.iterator();
        while (true) {
            if (!paused2.hasNext()) {
                break;
            }
            if (((DownloadTask) paused2.next()).getState() == 2) {
                paused = true;
                break;
            }
        }

        boolean paused3 = paused;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                refreshStatusInUI(paused3);
            }
        });
    }

    private void checkWaitingTasks() {
        // Runs on the work looper from message 14. A null list leaves nothing to scan, so the
        // result is false, while an empty list is reloaded from the DAO. A load error is printed
        // and also leaves the result false.
        List waitingTasks = new ArrayList();
        try {
            if (downloadModel.pendingTasks != null) {
                if (downloadModel.pendingTasks.isEmpty()) {
                    waitingTasks.addAll(getDownloadingTasksByType());
                } else {
                    waitingTasks.addAll(downloadModel.pendingTasks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean waiting = false;
        Iterator waiting2 = waitingTasks.iterator();
        while (true) {
            if (!waiting2.hasNext()) {
                break;
            }
            DownloadTask task = (DownloadTask) waiting2.next();
            if (task.getState() == 2) {
                waiting = true;
                break;
            }
        }
        // The status message is posted only after waitForFragmentFirstStart returns, and
        // FragmentHandler message 10 passes the state-2 result on as arg1.
        waitForFragmentFirstStart();
        Message msg = Message.obtain();
        msg.what = 10;
        msg.arg1 = waiting ? 1 : 0;
        fragmentHandler.sendMessage(msg);
    }

    private void refreshStatusInUI(boolean refresh) {
        // With no tasks, the top bar is hidden and the count listener gets 0. Otherwise, for
        // example with 3 tasks and one in state 2, it calls setTaskState(3, true) and reports 0
        // and 3.
        int size = 0;
        if (topLayout == null) {
            return;
        }
        if (downloadModel == null || downloadModel.pendingTasks == null || downloadModel.pendingTasks.isEmpty()) {
            topLayout.setVisibility(View.GONE);
        } else {
            size = downloadModel.pendingTasks.size();
            if (DebugLog.isEnabled) {
                DebugLog.logInfo("DownloadManagerFragment", "refreshDownloadingStatusInUI downloadingSongNum: " + size);
            }
            if (size > 0) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.setTaskState(size, refresh);
            } else {
                topLayout.setVisibility(View.GONE);
            }
        }
        if (countListener != null) {
            countListener.onCountChanged(0, size);
        }
    }

    private void onLoadTasks(Message msg) {
        // Runs on the work looper. It loads the pending tasks and the finished tasks, collects the
        // file ids of both, and fetches their files into fileById. It waits for the first start,
        // then posts message 3 so the list is built on the UI side.
        if (msg.what == 11) {
            downloadModel.pendingTasks = getDownloadingTasksByType();
            downloadModel.selectedTasks = getDownloadedTasks();
            long[] selectedFileIds = AssetDownloadHelper.collectFileIds(downloadModel.pendingTasks, downloadModel.selectedTasks);
            downloadModel.fileById = DownloadManager2.getFilesByIds(selectedFileIds);
            waitForFragmentFirstStart();
            TimeTracer.end("dl_start_load");
            progressHandler.removeMessages(3);
            progressHandler.sendEmptyMessage(3);
        }
    }

    private boolean hasVipTasks(List<DownloadTask> tasks) {
        // Both checks belong to the helper. A true VIP result skips the quality check in
        // doStartDownloads.
        return downloadController.resetVipTasks(tasks);
    }

    private int countRestrictedTasks(List<DownloadTask> tasks) {
        return downloadController.checkQualityPrivilege(tasks);
    }

    private void startAllDownloads() {
        // The non-forced, non-silent start. The helper's DoneCallback also calls it again after
        // checkAndDownload finishes.
        startDownloads(false);
    }

    private void startDownloads(boolean force) {
        doStartDownloads(force, false);
    }

    private void doStartDownloads(boolean force, boolean silent) {
        // force skips the VIP and quality checks and the toggle animation; silent is passed on to
        // building the result and to checkAndDownload. When the helper refuses to download, only
        // the loading indicator is hidden.
        TimeTracer.begin("dl_start_1");
        downloadModel.isChecking = false;
        downloadModel.startTime = SystemClock.elapsedRealtime();
        if (!downloadController.canDownload()) {
            fragmentHandler.sendEmptyMessage(3);
            return;
        }

        UserPrefs.setKey10082Value(2007);
        DebugLog.logDebug("dlLog", "on all start unshow one key !!!!!!!!!!!!!!!!!!!!!!!");
        // Posts message 8 to FragmentHandler, then has the helper fetch download info with
        // auto-start on.
        fragmentHandler.obtainMessage(8, 0, 0).sendToTarget();
        TimeTracer.begin("dl_start_1_check");
        setAutoStart(true);
        TimeTracer.end("dl_start_1_check");

        TimeTracer.begin("dl_start_1_get");
        // Tasks are switched through the helper before the info map is read. A null adapter means
        // the view is gone, so the method only hides loading and stops.
        List<DownloadTask> tasks = getCurrentTasks();
        downloadController.allChangeDownload(tasks);
        HashMap infoMap = downloadController.getDownloadingInfoMap(FileHolderFactory.DOWNLOAD_HOLDER);
        if (adapter == null) {
            fragmentHandler.sendEmptyMessage(3);
            return;
        }

        boolean vipPlay = false;
        int limit = 0;
        // Limit 0 means no quality prompt. It is computed only when no VIP task was found, and
        // when force is set both stay at their defaults, so no fees screen opens.
        if (!force) {
            vipPlay = hasVipTasks(tasks);
            if (!vipPlay) {
                limit = countRestrictedTasks(tasks);
            }
        }

        TimeTracer.end("dl_start_1_get");
        TimeTracer.begin("dl_start_1_get_2");
        synchronized (adapter) {
            // The result is stored in the field, and the UI runnable reads the field when it runs.
            // The helper's DoneCallback restarts start-all once checkAndDownload is done.
            downloadLoader = downloadController.buildDownloadResult(tasks, infoMap, silent, false);
            TimeTracer.end("dl_start_1_get_2");
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    downloadController.checkAndDownload(downloadLoader, silent, new DownloadActionHelper.DoneCallback() {
                        @Override
                        public void onDone() {
                            startAllDownloads();
                        }
                    });
                }
            });
            fragmentHandler.sendEmptyMessage(3);
            if (!force) {
                fragmentHandler.removeMessages(11);
                fragmentHandler.sendEmptyMessage(11);
            }
            DownloadRefresher.getInstance().refresh();
            downloadModel.isLoading = false;
            TimeTracer.end("dl_start_1");
            // After the hand-off, loading is hidden, the toggle button animates unless forced, the
            // shared refresher runs, and an immediate refresh is requested.
            requestRefresh(true, false, true);
        }
        // A quality limit opens the song-fees screen at highest quality, or at super quality when
        // the limit is 2, with a KPI value formatted from the current path and last time. The
        // return then skips the VIP-only prompt.
        if (limit > 0) {
            int priority = QualityLevel.QUALITY_HIGHEST.getValue();
            if (limit == 2) {
                priority = QualityLevel.QUALITY_SUPER.getValue();
            }
            com.zaltatro.common.musicfees2.MusicFeesLauncher.startSongFees(priority, getContext().getMusicFeesDelegate(),
                    KpiEvent.formatValue(downloadModel.currentPath, downloadModel.lastTime), downloadModel.title);
            return;
        }
        if (vipPlay) {
            com.zaltatro.common.musicfees2.MusicFeesLauncher.startFeesNoTarget(getContext().getMusicFeesDelegate());
        }
    }

    private void stopAllDownloads() {
        // Handles message 2, sent by pause-all and, after a one-second delay, by the all-stop
        // broadcast. It clears the checking flag, pauses every download-holder file, and
        // refreshes.
        downloadModel.isChecking = false;
        DownloadManager2.pauseAll(FileHolderFactory.DOWNLOAD_HOLDER);
        refresh(true, false);
        DownloadRefresher.getInstance().refresh();
    }

    private void setTasks(List<DownloadTask> tasks) {
        // Only updates pay status through the helper; the list is not stored anywhere.
        downloadController.updatePayStatus(tasks);
    }


    @Override
    protected void onSkinAllChanged() {
        // After a skin change the speed colour is recomputed and every row is redrawn with it.
        super.onSkinAllChanged();
        updateSpeedTextColor();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Both engine callbacks are passed to the helper, which updates the shared state; these may
     * run on the listener's calling thread.
     */
    private void onTaskStateChanged(KGDownloadingInfo info, int state) {
        downloadController.onDownloadStateChanged(info, state);
    }

    private void onTaskProgressChanged(KGDownloadingInfo info) {
        downloadController.updateDownloadingInfo(info);
    }


    @Override
    public void refreshListUI() {
        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessage(1);
    }

    private void setAutoStart(boolean start) {
        downloadController.fetchDownloadInfo(start);
    }

    private void showVipSpeedDialog() {
        // Any dialog still showing is dismissed before a new one is built. Confirming goes to the
        // VIP page, closing dismisses, and each show sends an exposure KPI with click index -1.
        if (vipSpeedDialog != null && vipSpeedDialog.isShowing()) {
            vipSpeedDialog.dismiss();
        }
        vipSpeedDialog = (GravityTextBuilder) new GravityTextBuilder(getContext()).setText(getContext().getString(com.zaltatro.common.R.string.download_vip_speeding_up_tips)).setCloseable(false).setPositiveButton("开通豪华VIP", null, null).setTitleText("会员尊享")
                .addTag("歌曲下载加速", R.drawable.ee1);
        vipSpeedDialog.setListener(new MemberDialogListener.MemberDialogAction() {
            @Override
            public void onDismissClick() {
                vipSpeedDialog.dismiss();

            }

            @Override
            public void onOptionClick() {

            }

            @Override
            public void onPositiveClick() {
                jumpToVip();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        vipSpeedDialog.show();
        traceVipDialog(true, -1);
    }

    private void traceVipDialog(boolean expose, int click) {
        // For exposure the event is flagged unsent and gets no index; for a click it carries the
        // click index. Kind and level are the same fixed values in both cases.
        KpiEvent entity = new KpiEvent();
        entity.setUnsent(expose);
        if (!expose) {
            entity.setIndex(click);
        }
        entity.setKind(2016);
        entity.setLevel(3011);
        KpiReporter.report(new KpiEntityTask(entity));
    }

    private void jumpToVip() {
        // Opens the VIP page with fixed tab, dialog, pay-type and source settings, then reports
        // click index 4001.
        VipJumpUtils.create().setIntent(new Intent(getContext(), VIPInfoFragment.class)).setTab(0).setShowDialog(true).setPayType(2).setSourceId(2016).jump(getContext());
        traceVipDialog(false, 4001);
    }


    private void updateEmptyState() {
        if (adapter == null) {
            return;
        }
        // Uses the adapter's count rather than the task list, so rows the adapter filters out also
        // decide the empty state.
        if (adapter.getCount() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
    }

    private void deleteSingleTaskInternal(DownloadTask task) {
        // A null task skips the delete dialog, but both traces are still sent.
        if (task != null) {
            removeTask(task);
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(
                getContext(),
                EasyTraceEvent.DELETE_SINGLE));
        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.DOWNLOADING_CLICK);
        trace.setFt("单曲");
        trace.setSvar1("单首删除");
        trace.setSvar2("正在下载");
        StatisticsReporter.report(trace);
    }

    private void removeTask(DownloadTask task) {
        // Deletion goes through the helper's confirmation dialog with the flag false.
        downloadController.showDeleteTaskDialog(task, false);
    }

    @Override
    public int getThisPage() {
        return 13;
    }

    @Override
    public void onTaskDone(DownloadTask task, boolean doneFromCache) {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        // Tracking errors are caught so the click always reaches handleItemClick.
        try {
            DataCollector.getInstance().onListItemClick(parent, view, position, id);
        } catch (Throwable th) {

        }
        handleItemClick(parent, view, position, id);
    }

    /**
     * Posts from the work thread land here for UI work: 1 shows loading, 3 hides it and clears
     * needRefresh, 10 redraws the status with arg1 == 1 as the flag, and 11 animates the toggle.
     * Any other code is ignored, and messages after the fragment is collected or no longer alive
     * are dropped.
     */
    private static class FragmentHandler extends SafeHandler {
        private WeakReference<DownloadingManagerFragment> fragmentRef;

        public FragmentHandler(DownloadingManagerFragment fragment) {
            this.fragmentRef = new WeakReference<DownloadingManagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingManagerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.readArguments();
                    return;
                case 3:
                    fragment.dismissProgress();
                    // Clearing needRefresh lets the download_list_refresh broadcast trigger
                    // refreshes again.
                    fragment.needRefresh = false;
                    return;
                case 10:
                    boolean refresh = true;
                    if (msg.arg1 != 1) {
                        refresh = false;
                    }
                    fragment.refreshStatusInUI(refresh);
                    return;
                case 11:
                    if (fragment.topLayout != null) {
                        fragment.topLayout.animateToggleButton();
                        return;
                    }
                    return;
                default:
            }
        }
    }

    /**
     * Handles the UI side of loading and listener registration through a weak reference. Message 1
     * refreshes the list, 3 builds it once the page is initialized, and 4 registers engine
     * listeners.
     */
    private static class ProgressHandler extends SafeHandler {
        private WeakReference<DownloadingManagerFragment> fragmentRef;

        ProgressHandler(DownloadingManagerFragment fragment) {
            this.fragmentRef = new WeakReference<DownloadingManagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.logTrace("dl_del", "progress handler : " + msg.what);
            DownloadingManagerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                // Refreshes only when the adapter exists; the top bar is updated and the dl_start
                // timer ended in either case.
                case 1:
                    fragment.dismissProgress();
                    if (fragment.adapter != null) {
                        fragment.adapter.refreshData(fragment.downloadModel.pendingTasks, fragment.downloadModel.fileById);
                        fragment.updateEmptyState();
                        fragment.checkPausedTasks();
                    }
                    fragment.updateTopVisibility();
                    TimeTracer.end("dl_start");
                    return;
                case 2:
                    return;
                case 3:
                    // Before setupPage has run, message 3 is retried every 200 ms. For example, a
                    // load that finishes 350 ms early retries twice.
                    if (fragment.initialized) {
                        fragment.refreshFromStart();
                        return;
                    } else {
                        fragment.progressHandler.removeMessages(3);
                        fragment.progressHandler.sendEmptyMessageDelayed(3, 200L);
                        return;
                    }
                case 4:
                    // Listener registration waits for setupPage in the same way, retrying every
                    // 1000 ms. The file listener is created once and reused. Each registration
                    // creates a new progress listener and stores it in place of the old one, which
                    // is unregistered first.
                    if (fragment.initialized) {
                        if (fragment.downloadCallback == null) {
                            fragment.downloadCallback = new DownloadCallback(fragment);
                        }
                        // Removing before adding keeps a single registration of the same listener
                        // object when message 4 runs more than once.
                        DownloadManager2.removeFileListener(fragment.downloadCallback);
                        DownloadManager2.addFileListener(fragment.downloadCallback);
                        if (fragment.progressCallback != null) {
                            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), fragment.progressCallback);
                            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), fragment.progressCallback);
                        }
                        // One new listener object is registered for both holder types and stored
                        // only after both registrations, so later unregisters find it under both
                        // types.
                        ProgressCallback progressCallback = new ProgressCallback(fragment);
                        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), progressCallback, true);
                        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), progressCallback, true);
                        fragment.progressCallback = progressCallback;
                        return;
                    }
                    fragment.progressHandler.removeMessages(4);
                    fragment.progressHandler.sendEmptyMessageDelayed(4, 1000L);
                    return;
                default:
            }
        }
    }


    /**
     * Engine file callbacks held through a weak reference. Calls may arrive off the main thread,
     * so adapter updates and toasts are posted with runOnUIThread, and pathList is always changed
     * under its lock.
     */
    public static class DownloadCallback extends FileListener.Stub {
        private WeakReference<DownloadingManagerFragment> fragmentRef;

        public DownloadCallback(DownloadingManagerFragment fragment) {
            this.fragmentRef = new WeakReference<DownloadingManagerFragment>(fragment);
        }


        @Override
        public void onFailed(String path, KGFile songInfo, int errorCode, int[] downloadType, int lastState, int extraCode, DownloadStatistics before) throws RemoteException {
            // Only network, retryable and storage failures are matched to a pending task, by
            // comparing the task's total-size value with the file id. The matching task records
            // the error code, and the list is then redrawn on the UI thread.
            if (DownloadErrorChecker.isNetError(lastState) || DownloadErrorChecker.isRetryable(lastState) || DownloadErrorChecker.isStorageError(lastState)) {
                DownloadingManagerFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.downloadModel.pendingTasks != null) {
                    DownloadTask fe = null;
                    Iterator<DownloadTask> it = fragment.downloadModel.pendingTasks.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        DownloadTask fd = it.next();
                        if (fd.getTotalSize() == songInfo.getFileId()) {
                            fe = fd;
                            break;
                        }
                    }
                    if (fe != null) {
                        fe.setErrorCode(lastState);
                        DownloadErrorChecker.isStorageError(lastState);
                        final DownloadTask downloadTask = fe;
                        final int errorCodec = lastState;
                        fragment.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.adapter != null) {
                                    fragment.adapter.notifyDataSetChanged();
                                }
                                // A retry happens only while a check is in progress. The flag is
                                // cleared first, so just one retryable failure per check retries
                                // its task.
                                if (fragment.downloadModel.isChecking && DownloadErrorChecker.isRetryable(errorCodec)) {
                                    fragment.downloadModel.isChecking = false;
                                    fragment.retryTask(downloadTask);
                                }
                            }
                        });
                    }
                }
            }
            // Checked separately from the branch above, so a missing-file failure shows its toast
            // whether or not it also matched that branch.
            if (DownloadErrorChecker.isFileMissing(lastState)) {
                final DownloadingManagerFragment fragment2 = fragmentRef.get();
                if (fragment2 != null) {
                    fragment2.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment2.showTextToast("找不到下载文件");
                        }
                    });
                }
            }
            if (DebugLog.isEnabled) {
                DebugLog.logDebug("dlLogDM", "download failed -- errorCode :" + lastState);
            }
        }

        private boolean hasDownloadType(int[] downloadType) {
            // Returns true when any entry equals the download holder type's value; null or empty
            // arrays give false. For example, an array holding the MV and download types gives
            // true.
            if (downloadType == null) {
                return false;
            }
            for (int temp : downloadType) {
                if (Integer.valueOf(temp).intValue() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
                    return true;
                }
            }
            return false;
        }


        @Override
        public void onFinished(String path, KGFile songInfo, int fileId, int[] downloadType, int state, DownloadStatistics before) throws RemoteException {
            DownloadingManagerFragment fragment = fragmentRef.get();
            // Only finishes that include the download holder type are recorded: the checking flag
            // is cleared and the path is appended to pathList.
            if (fragment != null && hasDownloadType(downloadType)) {
                fragment.downloadModel.isChecking = false;
                synchronized (fragment.downloadModel.lock) {
                    fragment.downloadModel.pathList.add(path);
                }
            }
        }

        @Override
        public void onFileDone(String path, KGFile songInfo, int[] downloadType, int resultCode, boolean restored) throws RemoteException {
            DownloadingManagerFragment fragment = fragmentRef.get();
            // Here resultCode, not the type array, is compared with the download holder type value
            // before the path is recorded.
            if (fragment != null && resultCode == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
                fragment.downloadModel.isChecking = false;
                synchronized (fragment.downloadModel.lock) {
                    fragment.downloadModel.pathList.add(path);
                }
            }
        }


        /**
         * Conflict, update, progress, hash and start callbacks are ignored here; per-task progress
         * arrives through ProgressCallback instead.
         */
        @Override
        public void onConflict(int fileId, String[] conflictPath, String[] newPath) throws RemoteException {
        }


        @Override
        public void onUpdated(String path, KGFile songInfo, int downLength, int[] downloadType, int updatedLength, DownloadStatistics before) throws RemoteException {
        }


        @Override
        public void onProgress(String path, KGFile songInfo, int length, int resultCode, DownloadStatistics before) throws RemoteException {
        }


        @Override
        public void onHashChanged(String path, KGFile songInfo, String filePath, String newHash, String oldHash, int[] downloadType, int fileId, int state, DownloadStatistics before) {
        }


        @Override
        public void onStart(String path, KGFile songInfo, int type, int[] downloadType) throws RemoteException {
        }

    }

    /**
     * Progress listener kept by weak reference that passes progress and state changes to the
     * fragment, which hands them to the helper; a collected fragment drops them.
     */
    public static class ProgressCallback extends DownloadListenerHolder.DownloadListener2 {
        private WeakReference<DownloadingManagerFragment> fragmentRef;

        public ProgressCallback(DownloadingManagerFragment fragment) {
            this.fragmentRef = new WeakReference<DownloadingManagerFragment>(fragment);
        }

        @Override
        public void onProgressChanged(long downloadTaskId, KGDownloadingInfo info) throws RemoteException {
            if (fragmentRef != null) {
                DownloadingManagerFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onTaskProgressChanged(info);
                }
            }
        }

        @Override
        public void onStateChanged(long downloadTaskId, KGDownloadingInfo info, int state) throws RemoteException {
            if (fragmentRef != null) {
                DownloadingManagerFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onTaskStateChanged(info, state);
                }
            }
        }
    }

    /**
     * Runs on the work looper. Message 11 loads tasks as long as the fragment is still referenced;
     * every other message also needs the fragment alive. Codes 2 stop, 3 clear with arg1 as the
     * type, 4 and 5 force a start (5 silently), 6 runs a throttled refresh, 8 refreshes statuses 3
     * then 2, 13 resumes after login, and 14 checks waiting tasks.
     */
    private static class DownloadHandler extends SafeHandler {
        private WeakReference<DownloadingManagerFragment> fragmentRef;

        DownloadHandler(Looper looper, DownloadingManagerFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<DownloadingManagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logTrace("dl_del", "download handler : " + msg.what);
            // 加载任务只要页面还没被回收就执行
            if (msg.what == 11 && fragmentRef.get() != null) {
                fragmentRef.get().onLoadTasks(msg);
                return;
            }
            DownloadingManagerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Message 1 breaks out of the switch into the shared tail below, which marks
                    // all tasks started and runs the presenter's check.
                    break;
                case 2:
                    fragment.stopAllDownloads();
                    return;
                case 3:
                    fragment.clearAllDownloads(msg.arg1);
                    return;
                case 4:
                    // Sent by the lossless start broadcast. Every DAO task is marked started
                    // before the forced start, which skips the VIP and quality prompts.
                    DownloadTaskDao.startOrpauseAllDownloadTask(true);
                    fragment.startDownloads(true);
                    return;
                case 5:
                    DownloadTaskDao.startOrpauseAllDownloadTask(true);
                    fragment.doStartDownloads(true, true);
                    return;
                case 6:
                    // Carries syncVip as the message object and the immediate flag in arg1, as set
                    // by requestRefresh.
                    fragment.downloadController.handleDownloadMessage(msg, fragment.adapter, false);
                    return;
                case 8:
                    DownloadStatusHelper.refreshStatus(3);
                    DownloadStatusHelper.refreshStatus(2);
                    return;
                case 13:
                    // After login, users with a music VIP type from 1 to 4 also get an MV fee
                    // request before tasks are marked started and checked.
                    if (UserPrefs.getMusicVipType() > 0 && UserPrefs.getMusicVipType() < 5) {
                        new MvFeeRequester().request();
                    }
                    if (fragment.clickHandler != null) {
                        DownloadTaskDao.startOrpauseAllDownloadTask(true);
                        fragment.clickHandler.startCheck();
                        return;
                    }
                    return;
                case 14:
                    fragment.checkWaitingTasks();
                    return;
                default:
                    return;
            }
            // Only message 1 gets here; every other case returns inside the switch.
            if (fragment.clickHandler != null) {
                DownloadTaskDao.startOrpauseAllDownloadTask(true);
                fragment.clickHandler.startCheck();
            }
        }
    }


    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Because && binds tighter than ||, download_list_refresh counts only while
            // needRefresh is false, while delete-over and song-finish always refresh. The
            // list-changed and playback-end actions go to the final else, which only redraws rows.
            if ("com.zaltatro.android.action.download_list_refresh".equals(action) && !needRefresh
                    || "com.zaltatro.android.delete_audio_over".equals(action) || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                refresh(true, false);
            } else if (!"com.zaltatro.android.music.listchanged".equals(action) && !"com.zaltatro.android.music.playbackend".equals(action)) {
                if ("com.zaltatro.android.action.all_download_stop".equals(action)) {
                    // The stop is delayed one second, and allowRefresh is cleared under stateLock
                    // at the same moment it is queued.
                    synchronized (stateLock) {
                        allowRefresh = false;
                        downloadHandler.sendEmptyMessageDelayed(2, 1000L);
                    }
                } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    if (DebugLog.isEnabled) {
                        DebugLog.logInfo("PLAYLOG", "onReceive--->MUSIC_CHANGETO_STOPSTATE");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if ("com.zaltatro.android.add_to_download_manager".equals(action)) {
                        // A newly added task clears the loading flag and asks for a refresh
                        // without either bypass flag, so bursts of additions are throttled.
                        downloadModel.isLoading = false;
                        requestRefresh(false, false, false);
                    } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                        if (DebugLog.isEnabled) {
                            DebugLog.logInfo("LOGINLOG", "用户登陆--->");
                        }
                        // A login that finds downloads paused resumes them through message 13 and
                        // returns. Otherwise the status refresh is sent once, the selection is
                        // cleared, and a refresh with VIP sync runs.
                        if (UserPrefs.hasValidUser() && downloadModel.paused) {
                            downloadModel.paused = false;
                            readArguments();
                            downloadHandler.sendEmptyMessage(13);
                            return;
                        }
                        if (!loginSynced) {
                            downloadHandler.removeMessages(8);
                            downloadHandler.sendEmptyMessage(8);
                            loginSynced = true;
                        }
                        downloadModel.selectedIds.clear();
                        refresh(true, true);
                    } else if ("com.zaltatro.android.action.vip_state_change".equals(action)) {
                        downloadController.startSearchPlayback(intent, "DownloadingManagerFragment", false);
                    } else if ("com.zaltatro.android.user_logout".equals(action) || "com.zaltatro.android.action.music_package_state_change".equals(action)) {
                        downloadModel.selectedIds.clear();
                        refresh(true, false);
                    } else if ("action_music_fees_buy_success".equals(action)) {
                        downloadController.parseAlbumIds(intent, false);
                    } else if ("com.zaltatro.android.action.downloadmanager_buyed_update".equals(action)) {
                        // Drops the cached entry keyed by the remove_hash extra; a missing or
                        // empty extra changes nothing.
                        String removeKey = intent.getStringExtra("remove_hash");
                        if (!TextUtils.isEmpty(removeKey)) {
                            downloadModel.cacheByKey.remove(removeKey);
                        }
                    } else if ("com.zaltatro.android.action.downloadmanager_album_update".equals(action)) {
                        downloadController.handleAlbumIntent(intent, false);
                    } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action) || "com.zaltatro.android.action.myfav_fastcache_changed".equals(action)) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess".equals(action)) {
                        if (downloadHandler != null) {
                            downloadHandler.sendEmptyMessage(4);
                        }
                    } else if ("com.zaltatro.android.action_standrad_sim_status_change".equals(action) || "com.zaltatro.android.action_chiannet_sim_is_changed".equals(action) || "com.zaltatro.android.action_unicom_proxy_tip".equals(action)) {
                        if (DebugLog.isEnabled) {
                            DebugLog.logInfo("dl-log", "sim卡状态变了--download");
                        }
                        // After SIM or proxy changes the top bar is updated; rows are redrawn only
                        // when both the adapter and the work handler exist.
                        updateTopVisibility();
                        if (adapter == null) {
                            return;
                        }
                        if (downloadHandler != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                if (DebugLog.isEnabled) {
                    DebugLog.logInfo("PLAYLOG", "onReceive--->LIST_PLAYSTATE_CHANGED");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Sends recycler-delegate item clicks to onItemClick; every position is clickable, and
     * selection and menu callbacks do nothing.
     */
    public RecyclerViewDelegate.Callback recyclerCallback = new RecyclerViewDelegate.Callback() {
        @Override
        public void onItemClick(KGRecyclerView view, View itemView, int position, long id) {
            DownloadingManagerFragment.this.onItemClick(view, itemView, position, id);
        }

        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }

        @Override
        public boolean isItemClickable(int position) {
            return true;
        }
    };

    /**
     * Null until onFragmentInit; the start, clear and status paths post to it and assume that
     * method has run.
     */
    private FragmentHandler fragmentHandler = null;

    private ArrayList<rx.Subscription> subscriptions = new ArrayList();

    private int selectedIndex = -1;


    /**
     * While true, download_list_refresh broadcasts are ignored; FragmentHandler message 3 clears
     * it.
     */
    private boolean needRefresh;


    private boolean pendingRefresh = false;
    /**
     * Held by the receiver while it clears allowRefresh and queues the delayed stop.
     */
    private final Object stateLock = new Object();

    /**
     * Set true when a clear begins and false when an all-stop broadcast arrives.
     */
    private boolean allowRefresh = true;

}
