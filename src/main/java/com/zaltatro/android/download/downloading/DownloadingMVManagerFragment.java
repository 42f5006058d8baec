/*
 * Shows the MV downloads that are still in progress, lets the user pause, resume, clear or delete
 * them, and keeps each row in step with the download engine. Three handlers split the work:
 * WorkHandler runs database and engine queries on the work looper, RegisterHandler pushes fresh
 * data into the adapter and re-polls start-up steps, and UiHandler drives the progress dialog and
 * top bar. Engine callbacks, app broadcasts and user actions all end in refreshList, which queues
 * a reload, then an adapter update, then a running-state check. The task list, file map and engine
 * snapshot are replaced on the work thread and read from other threads. Resuming and starting a
 * download first pass a fee check.
 */
package com.zaltatro.android.download.downloading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.presenter.DownloadContract;
import com.zaltatro.android.download.presenter.DownloadPresenter;
import com.zaltatro.android.download.state.DownloadActionHelper;
import com.zaltatro.android.download.state.DownloadStateHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeController;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvLoginFeeController;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements DownloadView so DownloadPresenter can read the task list and show or hide the
 * progress dialog, and OnItemClickListener so row taps reach onItemClick.
 */
@FragmentId(id = 264294269)
public class DownloadingMVManagerFragment extends DownloadingSubBaseFragment implements DownloadContract.DownloadView, KGRecyclerView.OnItemClickListener {
    /**
     * The holder every engine query, pause and stop-all call in this class passes as its filter.
     * It is static so the static loadDownloadingTasks can use it too.
     */
    public static final FileHolder downloadingHolder = MvHolderFactory.createMvDownloadHolder("");
    private DownloadingAdapter adapter;
    private MessageDialog clearAllDialog;
    private boolean deleting;
    /**
     * Keyed by file id. Tasks are looked up with the value their getTotalSize returns. Rebuilt by
     * refreshAdapter from downloading and finished tasks, and by reloadDownloadData from
     * downloading tasks only.
     */
    private Map<Long, KGFile> fileMap;
    /**
     * Downloaded tasks. refreshAdapter uses them only to widen the file lookup; the adapter itself
     * never receives them.
     */
    private List<DownloadTask> finishedTasks;
    private KGProgressDialog progressDialog;
    private DownloadContract.Presenter mvDownloadHelper;
    /**
     * Latest engine snapshot, replaced whole by reloadDownloadData. onDownloadProgress grows it by
     * copying under lock, so a thread already iterating the old list never sees it change.
     */
    private List<KGDownloadingInfo> downloadingInfos;
    /**
     * Set in RegisterHandler case 4 and removed in onDestroyView from both holder types it was
     * added to.
     */
    private DownloadListenerHolder progressListener;
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    private RegisterHandler registerHandler;
    private View emptyLayout;
    private View loadingLayout;
    private View listLayout;
    private DownloadingManagerTopLayout topLayout;
    private MvDownloadFeeFlow mvFeeDelegate;
    private MvDownloadFeeController feeManager;
    private List<DownloadTask> downloadingTasks;
    /**
     * Set once by initComponents. RegisterHandler messages 3 and 4 re-poll it every 1000 ms until
     * it is true.
     */
    private boolean initialized = false;
    /**
     * Redraws the rows when connectivity changes. The delegate is checked first because the
     * broadcast can arrive before delegates exist.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && DownloadingMVManagerFragment.this.getRecyclerViewDelegate() != null) {
                DownloadingMVManagerFragment.this.getRecyclerViewDelegate().notifyAdapter(DownloadingMVManagerFragment.this.adapter);
            }
        }
    };
    /**
     * Maps app broadcasts to list work. Download-finished and refresh actions force a reload.
     * Login and VIP changes force one and pass true as the second argument. Logout and package
     * changes force one. Adding an MV queues a reload only if the throttle allows it. Playback
     * actions and stop-state only redraw. Stop-all schedules a pause of every job.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.download_list_refresh".equals(action) || "com.zaltatro.android.delete_audio_over".equals(action) || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action) || "com.zaltatro.android.action.download_mv_complete".equals(action)) {
                DownloadingMVManagerFragment.this.refreshList(true, false);
                return;
            }
            // The negated test sends list-changed and playback-end straight to the redraw at the
            // end; every other action is tested inside.
            if (!"com.zaltatro.android.music.listchanged".equals(action) && !"com.zaltatro.android.music.playbackend".equals(action)) {
                if ("com.zaltatro.android.action.all_download_stop".equals(action)) {
                    // The 1000 ms delay on work message 2 lets the stop broadcast settle before
                    // stopAllDownloads runs on the work thread.
                    synchronized (DownloadingMVManagerFragment.this.lock) {
                        DownloadingMVManagerFragment.this.downloadPaused = false;
                        DownloadingMVManagerFragment.this.workHandler.sendEmptyMessageDelayed(2, 1000L);
                    }
                    return;
                }
                if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                    DownloadingMVManagerFragment.this.getRecyclerViewDelegate().notifyAdapter(DownloadingMVManagerFragment.this.adapter);
                    return;
                }
                if ("com.zaltatro.android.add_mv_to_download_manager".equals(action)) {
                    // Passing false twice means this reload is dropped if another was queued under
                    // 1000 ms ago.
                    DownloadingMVManagerFragment.this.refreshList(false, false);
                    return;
                }
                if ("com.zaltatro.android.user_login_success".equals(action)) {
                    DownloadingMVManagerFragment.this.refreshList(true, true);
                    return;
                }
                if ("com.zaltatro.android.action.vip_state_change".equals(action)) {
                    DownloadingMVManagerFragment.this.refreshList(true, true);
                    return;
                } else {
                    if ("com.zaltatro.android.user_logout".equals(action) || "com.zaltatro.android.action.music_package_state_change".equals(action)) {
                        DownloadingMVManagerFragment.this.refreshList(true, false);
                        return;
                    }
                    // Registered actions not matched above, such as scan_over or remove_audio, end
                    // here with no effect.
                    return;
                }
            }
            DownloadingMVManagerFragment.this.getRecyclerViewDelegate().notifyAdapter(DownloadingMVManagerFragment.this.adapter);
        }
    };
    private final int maxVisibleTasks = 5;
    /**
     * Sum of the offsets of every DOWNLOADING engine entry, reset and summed again on each reload.
     */
    private long totalProgress = 0;
    private boolean downloadPaused = true;
    /**
     * Time stamp of the last queued reload. refreshList compares against it to throttle reloads.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Guards the downloadPaused change in the stop broadcast and the copy-and-append of
     * downloadingInfos in onDownloadProgress.
     */
    private final Object lock = new Object();
    /**
     * Callbacks from the top bar. The selection state is kept in userHandleType, and the top bar
     * reads it back through getState.
     */
    private DownloadingManagerTopLayout.StatusListener statusClickListener = new DownloadingManagerTopLayout.StatusListener() {
        @Override
        public void onToggleRequested(boolean start) {
            DownloadingMVManagerFragment.this.toggleAllDownloads(start);
        }

        @Override
        public void onSelectionChanged(int state) {
            DownloadingMVManagerFragment.this.userHandleType = state;
        }

        @Override
        public void onOptionClick() {
            DownloadingMVManagerFragment.this.showClearAllDialog();
            // Same trace labels as toggleAllDownloads and confirmDeleteTask; only svar1 differs,
            // naming the action.
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_OPERATION);
            easyTraceTask.setFt("视频");
            easyTraceTask.setSvar1("清空");
            easyTraceTask.setSvar2("正在下载");
            StatisticsReporter.report(easyTraceTask);
        }

        @Override
        public int getState() {
            return DownloadingMVManagerFragment.this.userHandleType;
        }
    };

    /**
     * Given to the RecyclerViewDelegate. Taps go through onItemClick so they are tracked before
     * they are handled.
     */
    public RecyclerViewDelegate.Callback itemClickListener = new RecyclerViewDelegate.Callback() {
        @Override
        public void onItemClick(KGRecyclerView listView, View view, int position, long id) {
            DownloadingMVManagerFragment.this.onItemClick(listView, view, position, id);
        }

        @Override
        public void onItemSelected(int count) {
        }

        @Override
        public boolean onItemLongClick(int position) {
            // Returning true consumes the long press, so it does nothing else on this page.
            return true;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.afl, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initComponents must run before message 4 is queued, because its load chain ends in
        // RegisterHandler message 3, which waits for initialized.
        super.onActivityCreated(savedInstanceState);
        initComponents();
        this.workHandler = new WorkHandler(getWorkLooper(), this);
        // Removing first leaves one pending initial load even if this method runs more than once.
        this.workHandler.removeMessages(4);
        this.workHandler.sendEmptyMessage(4);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Both handlers are built before message 4 so listener registration can start polling for
        // initialized at once. WorkHandler case 4 also needs registerHandler to exist.
        this.uiHandler = new UiHandler(this);
        this.registerHandler = new RegisterHandler(this);
        this.registerHandler.removeMessages(4);
        this.registerHandler.sendEmptyMessage(4);
    }

    /**
     * Runs once. Order matters: delegates first, so getRecyclerViewDelegate works; then
     * refreshTitleBar, which finds the layouts that showLoading changes; then receivers; presenter
     * last.
     */
    private void initComponents() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        setupDelegates();
        getTitleDelegate().setBackButtonVisible(false);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_title_downloading_media);
        getTitleDelegate().setMenuVisible(false);
        initSubViews();
        refreshTitleBar();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.scan_over");
        filter.addAction("com.zaltatro.android.remove_audio");
        filter.addAction("com.zaltatro.android.action.download_list_refresh");
        filter.addAction("com.zaltatro.android.song.change.name.success");
        filter.addAction("com.zaltatro.android.delete_audio_over");
        filter.addAction("com.zaltatro.android.action.all_download_stop");
        filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.android.add_mv_to_download_manager");
        filter.addAction("com.zaltatro.android.action.download_mv_complete");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("android.intent.action.cloudmusic.success");
        // App broadcasts use registerReceiver and the system connectivity action uses
        // registerSysReceiver. onDestroyView undoes both.
        BroadcastHelper.registerReceiver(this.downloadReceiver, filter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastHelper.registerSysReceiver(this.connectivityReceiver, intentFilter);
        showLoading();
        // Refreshed on the work looper, so the call stays off the main thread.
        UnicomFlowHelper.runOn(getWorkLooper(), new Runnable() {
            @Override
            public void run() {
                UnicomFlowHelper.refreshState();
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (DownloadingMVManagerFragment.this.getRecyclerViewDelegate() != null) {
                    DownloadingMVManagerFragment.this.getRecyclerViewDelegate().scrollToTop();
                }
            }
        });
        // toggleAllDownloads calls startCheck on this presenter, and onDestroyView detaches it.
        this.mvDownloadHelper = new DownloadPresenter(this);
    }

    /**
     * Lays the list out edge to edge, as the songs' downloading page does: left, top and right
     * padding go to zero and the bottom padding stays.
     */
    private void initSubViews() {
        KGRecyclerView list = getRecyclerViewDelegate().getRecyclerView();
        list.setPadding(0, 0, 0, list.getPaddingBottom());
    }

    private void startLoading() {
        // The adapter is built from the lists loaded by WorkHandler message 4. The forced reload
        // then overlays live engine state.
        refreshAdapter();
        refreshList(true, true);
    }

    private void setupDelegates() {
        // These delegates must be enabled before initDelegates sets them up.
        enableTitleDelegate();
        enableRecyclerViewDelegate(this.itemClickListener);
        enableSongSourceDelegate();
        initDelegates();
    }

    @Override
    protected void refreshTitleBar() {
        super.refreshTitleBar();
        // recyclerView is a base-class field. refreshAdapter later sets its item click listener,
        // so this lookup must come first.
        this.recyclerView = getRecyclerViewDelegate().getRecyclerView();
        this.loadingLayout = findViewById(R.id.c6p);
        this.listLayout = findViewById(R.id.h8q);
        initTopLayout();
        initEmptyViews();
    }

    private void initTopLayout() {
        this.topLayout = (DownloadingManagerTopLayout) findViewById(R.id.h8r);
        this.topLayout.setLayoutType(2);
        this.topLayout.setStatusClickListener(this.statusClickListener);
    }

    private void initEmptyViews() {
        // Only the text empty state is used here. The network-error and alternate views are hidden
        // so they never show under it.
        this.emptyLayout = findViewById(R.id.h8s);
        View netError = findViewById(R.id.anr);
        View unicomWrong = findViewById(R.id.dce);
        TextView emptyLabel = (TextView) findViewById(R.id.e0c);
        emptyLabel.setText(getResources().getText(com.zaltatro.common.R.string.kg_downloading_empty));
        netError.setVisibility(View.GONE);
        unicomWrong.setVisibility(View.GONE);
    }

    /**
     * The file lookup covers downloading and finished tasks, but the adapter receives only
     * downloading tasks. The first call creates the adapter and wires up the list. Later calls
     * only push new data.
     */
    private void refreshAdapter() {
        List<DownloadTask> files = new ArrayList<>();
        files.addAll(this.downloadingTasks);
        files.addAll(this.finishedTasks);
        this.fileMap = DownloadManager2.getFilesByIds(getTaskIds(files));
        if (this.adapter == null) {
            this.adapter = new DownloadingAdapter(this, this.downloadingTasks, this.fileMap);
            getRecyclerViewDelegate().setAdapter(this.adapter);
            getRecyclerViewDelegate().initRecyclerView();
            getRecyclerViewDelegate().applyScrollState();
            getRecyclerViewDelegate().applyListeners();
            this.recyclerView.setOnItemClickListener(this);
        } else {
            this.adapter.updateData(this.downloadingTasks, this.fileMap);
        }
        // Installed again on every call, replacing the previous listener. Taps on a row's delete
        // control carry the task under tag a6p.
        this.adapter.setItemClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                Object tag = v.getTag(R.id.a6p);
                // Views without a DownloadTask under that tag are ignored.
                if (tag != null && tag instanceof DownloadTask) {
                    DownloadingMVManagerFragment.this.confirmDeleteTask((DownloadTask) tag);
                }
            }

            @Override
            public void onClick(View v) {
                // The click is reported to data collection before it is handled.
                try {
                    // A tracking failure is swallowed, so the click is still handled.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Builds the id array used for file lookups, one entry per task in list order, from each
     * task's getTotalSize. For example, three tasks give a three-element array. A null or empty
     * list gives null, not an empty array.
     */
    private long[] getTaskIds(List<DownloadTask> files) {
        if (files == null || files.size() <= 0) {
            return null;
        }
        long[] fileIds = new long[files.size()];
        for (int i = 0; i < files.size(); i++) {
            DownloadTask file = files.get(i);
            fileIds[i] = file.getTotalSize();
        }
        return fileIds;
    }

    private void updateEmptyState() {
        // Does nothing before the adapter exists, so the loading view set in initComponents stays
        // up until the first data arrives.
        if (this.adapter != null) {
            if (this.adapter.getCount() > 0) {
                showListView();
            } else {
                showEmptyView();
            }
        }
    }

    private void showEmptyView() {
        this.loadingLayout.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        if (this.countListener != null) {
            // Reports a count of 0 with the same first argument that updateTopLayout passes.
            this.countListener.onCountChanged(1, 0);
        }
    }

    private void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.listLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    private void showListView() {
        this.loadingLayout.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also cleared in onDestroyView, so the flag is off whichever way the page is left.
        EnvManager.setSeleteIsUseID(false);
    }

    @Override
    public void onDestroyView() {
        // Teardown reverses set-up. It removes both receivers, the engine listener from both
        // holder types, pending register messages, and all work messages, so no queued reload
        // touches a destroyed view. Then it detaches the presenter and releases any fee controller
        // that was created.
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(this.downloadReceiver);
        BroadcastHelper.unregisterSysReceiver(this.connectivityReceiver);
        EnvManager.setSeleteIsUseID(false);
        if (this.progressListener != null) {
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), this.progressListener);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), this.progressListener);
        }
        // registerHandler is assumed non-null here; it is created in onFragmentInit.
        this.registerHandler.removeMessages(3);
        this.registerHandler.removeMessages(4);
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
        }
        if (this.mvDownloadHelper != null) {
            this.mvDownloadHelper.detachManager();
        }
        if (this.mvFeeDelegate != null) {
            this.mvFeeDelegate.release();
        }
        if (this.feeManager != null) {
            this.feeManager.release();
        }
    }

    /**
     * Returns the database list as it is. Unlike loadDownloadingTasks, it does no reconciliation
     * with the engine and adds no placeholder row. reloadDownloadData uses this one.
     */
    private List<DownloadTask> queryDownloadingTasks() {
        List<DownloadTask> downLoading = new ArrayList<>();
        List<DownloadTask> downLoading2 = DownloadTaskDao.getDownloadingMusic(1);
        return downLoading2;
    }

    /**
     * Reconciles database tasks with the engine. Errors that allow a retry are cleared and reset
     * in the database. Tasks the engine has finished are marked done and dropped. The rest take
     * their state and sizes from the matching engine entry. An empty result gets one placeholder
     * task whose end offset is -1.
     */
    public static List<DownloadTask> loadDownloadingTasks() {
        List<DownloadTask> downLoading = DownloadTaskDao.getDownloadingMusic(1);
        List<KGDownloadingInfo> infos = DownloadManager2.getDownloadingInfos(downloadingHolder);
        List<DownloadTask> invalidDownloadTasks = new ArrayList<>();
        for (int i = 0; i < downLoading.size(); i++) {
            DownloadTask task = downLoading.get(i);
            // Downloadable error types are cleared here and collected for one batch resetTasks
            // call after the loop.
            if (DownloadActionHelper.isStatusDownloadable(task.getErrorType())) {
                task.setErrorType(0);
                invalidDownloadTasks.add(task);
            }
            KGFileDownloadInfo fdi = DownloadManager2.getDownloadInfo(task.getSourceUrl());
            // When the engine entry for the source URL reports status 1 while the task is in state
            // 3, the task is completed in the database and removed from the list.
            if (fdi != null && fdi.getStatus() == 1 && task.getState() == 3) {
                DownloadTaskDao.finishDownloadTaskState(task.getEndOffset(), task.getRetryCount(), task.getProgress());
                downLoading.remove(i);
                // Stepping back keeps the next element from being skipped. For example, with tasks
                // [A, B], removing A at i=0 sets i to -1, the loop raises it to 0, and B is
                // checked.
                i--;
            } else if (infos != null) {
                boolean sameTask = false;
                for (KGDownloadingInfo fm : infos) {
                    // WAITING becomes state 6 and DOWNLOADING becomes state 2. Any other engine
                    // state still copies the sizes but leaves sameTask false, so the task ends in
                    // state 5.
                    if (fm.getFileId() == task.getTotalSize()) {
                        switch (fm.getState()) {
                            case FILE_DOWNLOAD_STATE_WAITING:
                                task.setState(6);
                                sameTask = true;
                                break;
                            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                                task.setState(2);
                                sameTask = true;
                                break;
                            default:
                                break;
                        }
                        task.setTotalSize(fm.getFileLength());
                        task.setDownloadSize(fm.getDownloadedLength());
                    }
                }
                if (!sameTask) {
                    task.setState(5);
                }
            } else {
                // With no engine snapshot at all, every remaining task is shown in state 5.
                task.setState(5);
            }
        }
        DownloadTaskDao.resetTasks(invalidDownloadTasks);
        // The placeholder's end offset of -1 is how isDownloadingEmpty, isItemHandled and
        // downloadItem recognise an empty list.
        if (downLoading.size() == 0) {
            DownloadTask task2 = new DownloadTask();
            task2.setEndOffset(-1L);
            downLoading.add(task2);
        }
        return downLoading;
    }

    private List<DownloadTask> queryDownloadedTasks() {
        return DownloadTaskDao.getDownloadedMusic(1);
    }

    /**
     * Starting checks, in order, the network, online mode, the NetworkChecker permission and the
     * traffic prompt, then asks the presenter to check. Pausing checks only the permission, skips
     * an empty list, and stops jobs on the work thread. The progress dialog shown for a pause is
     * dismissed when the forced reload reaches RegisterHandler message 1.
     */
    private void toggleAllDownloads(boolean start) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_OPERATION);
        easyTraceTask.setFt("视频");
        easyTraceTask.setSvar1(start ? "全部开始" : "全部暂停");
        easyTraceTask.setSvar2("正在下载");
        StatisticsReporter.report(easyTraceTask);
        if (start) {
            if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                showToast(R.string.b2p);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getContext());
                return;
            }
            if (!NetworkChecker.isAllowed()) {
                NetworkChecker.notifyNotAllowed(1008);
                return;
            } else if (DisplayUtils.needsTrafficPrompt(getActivity())) {
                DisplayUtils.showTrafficDialog(getActivity(), "继续下载", 1, new View.OnClickListener() {
                    public void handleClick(View v) {
                        // The permission is checked again when the dialog button is pressed,
                        // because it may have changed while the dialog was open.
                        if (!NetworkChecker.isAllowed()) {
                            NetworkChecker.notifyNotAllowed(1008);
                        } else {
                            DownloadingMVManagerFragment.this.showProgressDialog();
                            DownloadingMVManagerFragment.this.mvDownloadHelper.startCheck();
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        handleClick(v);
                    }
                });
                return;
            } else {
                showProgressDialog();
                this.mvDownloadHelper.startCheck();
                return;
            }
        }
        if (!NetworkChecker.isAllowed()) {
            NetworkChecker.notifyNotAllowed(1008);
        } else {
            if (isDownloadingEmpty()) {
                return;
            }
            showProgressDialog();
            // Message 2 runs stopAllDownloads on the work thread.
            this.workHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on the work thread for message 1, which refreshState queues. Network, storage and free
     * space are checked first. Missing task or engine lists are fetched directly. Only tasks whose
     * engine entry is missing, FAILED or STOP are collected for the fee check. For example, with
     * one DOWNLOADING, one STOP and one unmatched task, two files are collected.
     */
    private void resumeDownloads() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.b2p);
            return;
        }
        if (!DisplayUtils.hasSdCard()) {
            showToast(com.zaltatro.common.R.string.kg_no_sdcard);
            return;
        }
        if (!DisplayUtils.hasEnoughSpace()) {
            showToast(com.zaltatro.common.R.string.kg_no_enough_space);
            EasyTraceTask.reportNoEnoughSpace();
            return;
        }
        List<DownloadTask> tasks = this.downloadingTasks;
        if (tasks == null) {
            tasks = DownloadTaskDao.getDownloadingMusic(1);
        }
        List<KGDownloadingInfo> infos = this.downloadingInfos;
        if (infos == null) {
            infos = DownloadManager2.getDownloadingInfos(downloadingHolder);
        }
        // Nothing is resumed before the adapter exists.
        if (this.adapter != null) {
            ArrayList<KGFile> files = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                KGDownloadingInfo info = null;
                if (infos != null) {
                    for (int k = 0; k < infos.size(); k++) {
                        KGDownloadingInfo in = infos.get(k);
                        // When several engine entries share the id, the last one wins.
                        if (in.getFileId() == task.getTotalSize()) {
                            info = in;
                        }
                    }
                }
                if (info == null || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED || info.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                    // The cached file map is tried first, and the engine only on a miss.
                    KGFile file = this.fileMap.get(task.getTotalSize());
                    if (file == null) {
                        file = DownloadManager2.getFile(task.getTotalSize());
                    }
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            // When nothing is collected, no fee check and no progress dialog happen.
            if (files.size() > 0) {
                checkFeeAndDownload(files, tasks, infos);
            }
        }
    }

    /**
     * Replaces the shared fee controller's listener on every call, then starts the check. Approved
     * files come back through onFilesReady. Each approved task either resumes its engine job or
     * starts a new download, and is set to state 6, the same state used for WAITING.
     */
    private void checkFeeAndDownload(ArrayList<KGFile> vipFiles, final List<DownloadTask> tasks, final List<KGDownloadingInfo> infos) {
        getFeeManager().setListener(new MvDownloadFeeController.ProgressListener() {
            @Override
            public void showProgress() {
                DownloadingMVManagerFragment.this.showProgressDialog();
            }

            @Override
            public void hideProgress() {
                DownloadingMVManagerFragment.this.dismissProgressDialog();
            }

            @Override
            public boolean isProgressShowing() {
                return DownloadingMVManagerFragment.this.isProgressDialogShowing();
            }

            @Override
            public void onFilesReady(ArrayList<KGFile> vipFiles2) {
                Map<Long, KGFile> files = new HashMap<>();
                for (KGFile f : vipFiles2) {
                    // Approved files are indexed by id, so each task is tested with one map
                    // lookup.
                    files.put(f.getFileId(), f);
                }
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);
                    if (files.containsKey(task.getTotalSize())) {
                        KGDownloadingInfo downloadingInfo = null;
                        if (infos != null) {
                            for (int i2 = 0; i2 < infos.size(); i2++) {
                                KGDownloadingInfo info = infos.get(i2);
                                if (info.getFileId() == task.getTotalSize()) {
                                    downloadingInfo = info;
                                }
                            }
                        }
                        if (downloadingInfo != null) {
                            // The existing engine job is resumed with the value from
                            // getDownloadedSize, the same value stopJob receives elsewhere in this
                            // class.
                            DownloadManager2.resumeJob(downloadingInfo.getDownloadedSize());
                        } else {
                            KGFile file = DownloadManager2.getFile(task.getTotalSize());
                            // A task with no engine entry starts a new download through
                            // finishMvDownload.
                            DownloadingMVManagerFragment.this.finishMvDownload(task, file);
                        }
                        task.setState(6);
                    }
                }
                DownloadRefresher.getInstance().refresh();
                // A forced reload redraws the new states. DownloadRefresher tells other download
                // views.
                DownloadingMVManagerFragment.this.refreshList(true, false);
            }
        });
        getFeeManager().startDownloadCheck(vipFiles);
    }

    /**
     * Runs on the work thread. It stops every job in the shared holder, then forces a reload whose
     * chain also dismisses the progress dialog.
     */
    private void stopAllDownloads() {
        DownloadManager2.stopAll(downloadingHolder);
        refreshList(true, false);
        DownloadRefresher.getInstance().refresh();
    }

    /**
     * Queues reload message 6 when either flag is true or more than 1000 ms have passed since the
     * last one. Pending reloads are removed first, so a burst becomes one reload. For example,
     * after a reload at t=0, a call at t=400 with both flags false is dropped and not rescheduled,
     * while the same call with paused true goes through. Nothing happens before workHandler
     * exists.
     */
    private void refreshList(boolean paused, boolean isNetworkChanged) {
        long push = System.currentTimeMillis();
        if (this.workHandler != null && (push - this.lastUpdateTime > 1000 || paused || isNetworkChanged)) {
            Message msg = this.workHandler.obtainMessage(6, Boolean.valueOf(isNetworkChanged));
            this.workHandler.removeMessages(6);
            this.workHandler.sendMessage(msg);
            this.lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs on the work thread for message 3. Every job in the holder is stopped before the
     * database rows are deleted. The deleting flag makes a second clear do nothing while one is
     * running. For example, 7 tasks show the progress dialog and produce a 7-entry id array.
     */
    private void clearAllTasks() {
        if (this.adapter == null) {
            return;
        }
        if (!this.deleting) {
            this.downloadPaused = true;
            this.deleting = true;
            DownloadTask[] tasks = this.adapter.getDownloadingTasks();
            if (tasks != null && tasks.length > 0) {
                // Only lists longer than 5 show the progress dialog. It is dismissed by
                // RegisterHandler message 1 after a later reload.
                if (tasks.length > 5) {
                    this.uiHandler.sendEmptyMessage(1);
                }
                int size = tasks.length;
                long[] fileIds = new long[size];
                for (int i = 0; i < size; i++) {
                    DownloadTask task = tasks[i];
                    fileIds[i] = task.getTotalSize();
                }
                DownloadManager2.stopAll(downloadingHolder);
                DownloadTaskDao.deleteDownloadTaskByFileIds(fileIds);
                sendRemoveBroadcast(1, true);
                refreshList(false, false);
            }
            // Reset even when there was nothing to delete, so the next clear can run.
            this.deleting = false;
        }
    }

    private boolean isDownloadingEmpty() {
        List<DownloadTask> tasks = this.downloadingTasks;
        if (tasks == null) {
            tasks = DownloadTaskDao.getDownloadingMusic(1);
        }
        if (tasks == null || tasks.size() == 0) {
            return true;
        }
        // A single placeholder row from loadDownloadingTasks counts as empty.
        return tasks.size() == 1 && tasks.get(0).getEndOffset() == -1;
    }

    /**
     * Does nothing when the list is empty. The dialog is built once and reused. Confirming queues
     * message 3, so the deletion runs on the work thread.
     */
    private void showClearAllDialog() {
        if (isDownloadingEmpty()) {
            return;
        }
        if (this.clearAllDialog == null) {
            this.clearAllDialog = new MessageDialog(getContext());
            this.clearAllDialog.setPositiveHint("清空");
            this.clearAllDialog.setNegativeHint("取消");
            this.clearAllDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    DownloadingMVManagerFragment.this.workHandler.sendEmptyMessage(3);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
            this.clearAllDialog.setTitleVisible(false);
            this.clearAllDialog.setMessage(getString(com.zaltatro.common.R.string.kg_download_manager_mv_clear_all_downloadtask));
        }
        this.clearAllDialog.show();
    }

    /**
     * Runs on the work thread for message 6. It re-reads both database lists and the engine
     * snapshot and rebuilds the file map for downloading tasks. Every task is reset to STOP, then
     * DOWNLOADING or WAITING engine entries overlay their sizes and state. Finally it asks
     * RegisterHandler to push the data and queues the status check.
     */
    private void reloadDownloadData(Message msg) {
        if (this.adapter == null) {
            return;
        }
        long start = System.currentTimeMillis();
        // The adapter's monitor is held while the lists and file map are replaced.
        synchronized (this.adapter) {
            List<KGDownloadingInfo> m = DownloadManager2.getDownloadingInfos(downloadingHolder);
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "MSG_LOOP_GETDOWNLOAD_INFO " + (m == null ? "null" : "" + m.size()));
            }
            this.finishedTasks = queryDownloadedTasks();
            this.downloadingTasks = queryDownloadingTasks();
            List<DownloadTask> files = new ArrayList<>();
            files.addAll(this.downloadingTasks);
            this.fileMap = DownloadManager2.getFilesByIds(getTaskIds(files));
            if (m == null || m.size() == 0) {
                this.totalProgress = 0L;
                for (DownloadTask task : this.downloadingTasks) {
                    task.applyDownloadState(DownloadState.FILE_DOWNLOAD_STATE_STOP);
                }
            } else {
                // For example, DOWNLOADING entries with offsets 100 and 250 plus a WAITING entry
                // at 40 give a total of 350. WAITING offsets are never added.
                this.totalProgress = 0L;
                for (DownloadTask task2 : this.downloadingTasks) {
                    task2.applyDownloadState(DownloadState.FILE_DOWNLOAD_STATE_STOP);
                }
                for (KGDownloadingInfo fm : m) {
                    if (fm.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING || fm.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING) {
                        if (fm.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                            this.totalProgress += fm.getOffset();
                        }
                    }
                    DownloadTask taskInDb = null;
                    for (int j = 0; j < this.downloadingTasks.size(); j++) {
                        DownloadTask dt = this.downloadingTasks.get(j);
                        if (dt.getTotalSize() == fm.getFileId()) {
                            taskInDb = dt;
                            break;
                        }
                    }
                    // Only the first task with a matching id is updated. Entries in other states
                    // leave the task at STOP.
                    if (taskInDb != null && (fm.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING || fm.getState() == DownloadState.FILE_DOWNLOAD_STATE_WAITING)) {
                        taskInDb.setTotalSize(fm.getFileLength());
                        taskInDb.setFileSize(fm.getOffset());
                        taskInDb.setDownloadSize(fm.getDownloadedLength());
                        taskInDb.applyDownloadState(fm.getState());
                    }
                }
            }
            // The snapshot is stored only after the tasks have been updated from it.
            this.downloadingInfos = m;
        }
        long mid = System.currentTimeMillis();
        if (DebugLog.enabled) {
            DebugLog.info("DownloadManagerFragment", "load dbtime :" + (mid - start));
        }
        // Message 1 dismisses the progress dialog, pushes the tasks into the adapter and switches
        // between list and empty views.
        this.registerHandler.sendEmptyMessage(1);
        requestReload();
    }

    @Override
    public void handleItemClick(View view, int position) {
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getThisPage() {
        return 13;
    }

    @Override
    public void onItemClick(KGRecyclerView l, View v, int position, long id) {
        try {
            // A tracking failure is swallowed, so the tap is still handled.
            DataCollector.getInstance().trackItemClick(l, v, position, id);
        } catch (Throwable ignored) {
        }
        onListItemClick(l, v, position, id);
    }

    public void onListItemClick(KGRecyclerView l, View v, int position, long id) {
        // The trace is built first but reported after the download attempt. It is reported even
        // when canDownload fails.
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_OPERATION);
        easyTraceTask.setFt("视频");
        easyTraceTask.setSvar1("点击下载");
        easyTraceTask.setSvar2("正在下载");
        if (canDownload()) {
            downloadItem(v, position);
        }
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Created on first use and released in onDestroyView only if it was created. The host activity
     * must be an AbsFrameworkActivity or the cast throws.
     */
    public MvDownloadFeeFlow getMvFeeDelegate() {
        if (this.mvFeeDelegate == null) {
            this.mvFeeDelegate = new MvLoginFeeController(this, (AbsFrameworkActivity) getActivity());
        }
        return this.mvFeeDelegate;
    }

    /**
     * Same lazy pattern. The progress dialog's back-key handler reads the field directly, so it
     * cancels only a controller that already exists.
     */
    public MvDownloadFeeController getFeeManager() {
        if (this.feeManager == null) {
            this.feeManager = new MvDownloadFeeController(this, (AbsFrameworkActivity) getActivity());
        }
        return this.feeManager;
    }

    /**
     * Each failing check shows its own message before returning false.
     */
    private boolean canDownload() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.c2a);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return false;
        }
        return true;
    }

    @Override
    public void refreshState() {
        WorkHandler workHandler = this.workHandler;
        workHandler.sendEmptyMessage(1);
    }

    /**
     * Returns true to claim the tap only when there is no valid user and the row's real task is
     * downloading in the shared holder. That task is then paused in the background. All other
     * cases return false.
     */
    @Override
    public boolean isItemHandled(View var1, int position) {
        if (UserPrefs.hasValidUser()) {
            return false;
        }
        Object o = this.adapter.getTask(position);
        if (o != null && (o instanceof DownloadTask)) {
            final DownloadTask m = (DownloadTask) o;
            if (m.getEndOffset() == -1) {
                return false;
            }
            if (DownloadManager2.isDownloading(m.getTotalSize(), downloadingHolder)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (m) {
                            // Checked again under the task's monitor, because the download may
                            // have ended between the tap and this run.
                            if (DownloadManager2.isDownloading(m.getTotalSize(), DownloadingMVManagerFragment.downloadingHolder)) {
                                KGDownloadingInfo downloadingInfo = null;
                                if (DownloadingMVManagerFragment.this.downloadingInfos != null) {
                                    for (KGDownloadingInfo f : DownloadingMVManagerFragment.this.downloadingInfos) {
                                        if (f != null && f.getFileId() == m.getTotalSize()) {
                                            downloadingInfo = f;
                                        }
                                    }
                                }
                                if (downloadingInfo != null) {
                                    DownloadManager2.stopJob(downloadingInfo.getDownloadedSize());
                                }
                                m.setState(5);
                                // The pause sets state 5 and forces a reload, so the row shows it
                                // at once.
                                DownloadingMVManagerFragment.this.refreshList(true, false);
                            }
                        }
                    }
                });
                return true;
            }
            return false;
        }
        return false;
    }

    public void showProgressDialog() {
        // Posted to the UI thread, so it can be called from the work thread, for example by
        // UiHandler message 1 or the fee listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DownloadingMVManagerFragment.this.progressDialog == null) {
                    DownloadingMVManagerFragment.this.progressDialog = new KGProgressDialog(DownloadingMVManagerFragment.this.getContext());
                    // The dialog is built once and cannot be cancelled by touch or the back key.
                    DownloadingMVManagerFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                    DownloadingMVManagerFragment.this.progressDialog.setCancelable(false);
                    DownloadingMVManagerFragment.this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Key code 4 with action 0 is a back-key press. It cancels any running
                            // fee check. Returning false leaves the key to the dialog, which stays
                            // open because it cannot be cancelled.
                            if (keyCode == 4 && event.getAction() == 0 && DownloadingMVManagerFragment.this.feeManager != null) {
                                DownloadingMVManagerFragment.this.feeManager.cancel();
                                return false;
                            }
                            return false;
                        }
                    });
                    DownloadingMVManagerFragment.this.progressDialog.setLoadingText(R.string.d0p);
                }
                // isAlive keeps the dialog from opening over a fragment that is no longer alive.
                if (!DownloadingMVManagerFragment.this.progressDialog.isShowing() && DownloadingMVManagerFragment.this.isAlive()) {
                    DownloadingMVManagerFragment.this.progressDialog.show();
                }
            }
        });
    }

    @Override
    public List<DownloadTask> getTasks() {
        // Returns the live list reference, which each reload replaces. It is null before the first
        // load.
        return downloadingTasks;
    }

    @Override
    public DownloadTask getTaskAt(View view, int position) {
        Object o = this.adapter.getTask(position);
        // Rows that do not hold a DownloadTask give null.
        return o instanceof DownloadTask ? (DownloadTask) o : null;
    }

    @Override
    public void showNetworkUnavailable() {
        showToast(R.string.no_network_toast);
    }

    @Override
    public boolean isProgressDialogShowing() {
        // Read on the calling thread without posting. It may differ from a show or dismiss still
        // waiting on the UI thread.
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    @Override
    public void dismissProgressDialog() {
        // Posted like showProgressDialog. Errors from dismiss are swallowed, for example when the
        // window is already gone.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DownloadingMVManagerFragment.this.progressDialog != null && DownloadingMVManagerFragment.this.progressDialog.isShowing()) {
                    try {
                        DownloadingMVManagerFragment.this.progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Toggles one row. The placeholder is ignored. All work runs in the background under the
     * task's monitor. A downloading or pending task is paused. Otherwise online mode, the network
     * and the traffic prompt are checked, and the fee order starts on the UI thread.
     */
    private void downloadItem(View var1, int position) {
        Object o = this.adapter.getTask(position);
        if (o != null && (o instanceof DownloadTask)) {
            final DownloadTask m = (DownloadTask) o;
            if (m.getEndOffset() == -1) {
                return;
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    KGDownloadingInfo downloadingInfo = null;
                    synchronized (m) {
                        // Pending tasks count too, so a queued task can be paused before it
                        // starts.
                        if (DownloadManager2.isDownloading(m.getTotalSize(), DownloadingMVManagerFragment.downloadingHolder) || DownloadManager2.isPending(m.getTotalSize(), DownloadingMVManagerFragment.downloadingHolder)) {
                            if (DownloadingMVManagerFragment.this.downloadingInfos != null) {
                                for (KGDownloadingInfo f : DownloadingMVManagerFragment.this.downloadingInfos) {
                                    if (f != null && f.getFileId() == m.getTotalSize()) {
                                        downloadingInfo = f;
                                    }
                                }
                            }
                            if (downloadingInfo != null) {
                                // The job is found in the latest snapshot. With no snapshot entry,
                                // only the task's displayed state changes to 5.
                                DownloadManager2.stopJob(downloadingInfo.getDownloadedSize());
                            }
                            m.setState(5);
                            StatisticsReporter.report(new EasyTraceTask(DownloadingMVManagerFragment.this.getContext(), EasyTraceKeys.DOWNLOAD_ITEM_PAUSE));
                        } else if (!EnvManager.isOnline()) {
                            DownloadingMVManagerFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayUtils.showOfflineDialog(DownloadingMVManagerFragment.this.getContext());
                                }
                            });
                            return;
                        } else if (!DisplayUtils.isNetworkAvailable(DownloadingMVManagerFragment.this.getApplicationContext())) {
                            DownloadingMVManagerFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.no_network_toast.action"));
                                }
                            });
                            return;
                        } else if (DisplayUtils.needsTrafficPrompt(DownloadingMVManagerFragment.this.getActivity())) {
                            DownloadingMVManagerFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayUtils.showTrafficDialog(DownloadingMVManagerFragment.this.getActivity(), "继续下载", 1, new View.OnClickListener() {
                                        public void handleClick(View v) {
                                            // The file is looked up when the traffic dialog is
                                            // confirmed, not when the row was tapped.
                                            KGFile file = FileQuery.getKGFile(m.getTotalSize());
                                            DownloadingMVManagerFragment.this.startMvFeeOrder(m, file);
                                        }

                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().trackClick(v);
                                            } catch (Throwable ignored) {
                                            }
                                            handleClick(v);
                                        }
                                    });
                                }
                            });
                            return;
                        } else {
                            DownloadingMVManagerFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KGFile file = FileQuery.getKGFile(m.getTotalSize());
                                    DownloadingMVManagerFragment.this.startMvFeeOrder(m, file);
                                }
                            });
                        }
                        // Reached only after a pause or a direct start; the three failure branches
                        // return first. After a direct start the reload is queued before the
                        // posted fee order has run.
                        DownloadingMVManagerFragment.this.refreshList(true, false);
                    }
                }
            });
        }
    }

    /**
     * A null file does nothing and reports no trace. Otherwise it builds a fee request from the
     * file's singer, file name without extension, and quality. On success the download starts. The
     * start trace is reported once the request is sent, whatever the result.
     */
    private void startMvFeeOrder(final DownloadTask m, final KGFile file) {
        if (file == null) {
            return;
        }
        MV mv = new MV("");
        mv.setSingerName(file.getSingerName());
        mv.setGenre(FileUtils2.getNameWithoutExtension(file.getFilePath()));
        MvFeeRequest request = new MvFeeRequest();
        request.setMv(mv);
        request.setQuality(AudioQuality.fromValue(file.getQualityValue()));
        request.setTag(new MvDownloadFeeFlow.FeeCheckCallback() {
            @Override
            public void onFeeResult(boolean success) {
                if (success) {
                    DownloadingMVManagerFragment.this.finishMvDownload(m, file);
                }
            }

            @Override
            public boolean canHandle(MvFeeRequest request2) {
                // Returning false means this callback never claims other requests.
                return false;
            }
        });
        getMvFeeDelegate().requestFee(request, 0);
        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.DOWNLOAD_ITEM_START));
    }

    /**
     * Starts the engine download with a holder built from the task's initiator and the shared
     * holder's source type. Only a job with status 0 leads to the next steps: delete any same
     * local MV, mark the database row, show a toast, and broadcast download_mv_complete. This
     * fragment receives that broadcast and forces a reload.
     */
    private void finishMvDownload(DownloadTask m, KGFile file) {
        if (file != null) {
            KGDownloadJob fmJob = DownloadManager2.startDownload(file, FileHolderFactory.createMvDownloadHolder(m.getInitiator(), downloadingHolder.getSourceType()), true);
            if (fmJob != null && fmJob.getStatus() == 0L) {
                DownloadManagerProgressListener.deleteLocalSameMV(file);
                DownloadTaskDao.finishDownloadTaskState(file.getFileId(), 1);
                KGApplication.showMsg(KGCommonApplication.getContext().getString(R.string.xv, FileUtils2.getNameWithoutExtension(file.getFilePath())), R.drawable.dp0);
                Intent intent = new Intent("com.zaltatro.android.action.download_mv_complete");
                intent.putExtra("key", file.getFileKey());
                BroadcastHelper.sendBroadcast(intent);
            }
        }
    }

    private KGDownloadingInfo findDownloadingInfo(long fileId) {
        // The snapshot reference is read once, so a concurrent replacement cannot change the list
        // during the loop. The first match wins.
        List<KGDownloadingInfo> infos = this.downloadingInfos;
        if (infos == null) {
            return null;
        }
        for (KGDownloadingInfo info : infos) {
            if (info.getFileId() == fileId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Handles engine state callbacks. The first task with a matching id takes the engine state:
     * WAITING becomes 6, DOWNLOADING 2, FAILED or STOP 5, SUCCEEDED 3. The database row is updated
     * for each of these except DOWNLOADING. Callbacks for files not in the list are ignored, and
     * the list is not refreshed for them.
     */
    private void onDownloadStateChanged(KGDownloadingInfo downloadingInfo, int errorCode) {
        DownloadTask taskInDb = null;
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DownloadTask dt = it.next();
            if (dt.getTotalSize() == downloadingInfo.getFileId()) {
                taskInDb = dt;
                break;
            }
        }
        if (taskInDb == null) {
            return;
        }
        switch (downloadingInfo.getState()) {
            case FILE_DOWNLOAD_STATE_WAITING:
                taskInDb.setState(6);
                DownloadTaskDao.updateTaskWithInfo(downloadingInfo, taskInDb.getEndOffset(), taskInDb.getRetryCount(), taskInDb.getProgress(), taskInDb.getElapsedTime(), errorCode);
                break;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                taskInDb.setState(2);
                break;
            case FILE_DOWNLOAD_STATE_FAILED:
            case FILE_DOWNLOAD_STATE_STOP:
                taskInDb.setState(5);
                DownloadTaskDao.updateTaskWithInfo(downloadingInfo, taskInDb.getEndOffset(), taskInDb.getRetryCount(), taskInDb.getProgress(), taskInDb.getElapsedTime(), errorCode);
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                taskInDb.setState(3);
                DownloadTaskDao.updateTaskWithInfo(downloadingInfo, taskInDb.getEndOffset(), taskInDb.getRetryCount(), taskInDb.getProgress(), taskInDb.getElapsedTime(), errorCode);
                break;
            default:
                break;
        }
        // Forced, so a state change is never lost to the one-second throttle.
        refreshList(true, false);
    }

    /**
     * Handles engine progress callbacks. A file already in the snapshot has its sizes, status and
     * offset updated in place. A new file is added only when its file type is 8 or 10, which the
     * log labels MV; other files are only logged. The reload that follows is throttled, so there
     * is at most one per second from progress.
     */
    private void onDownloadProgress(KGDownloadingInfo downloadingInfo) {
        if (downloadingInfo == null) {
            return;
        }
        KGDownloadingInfo localInfo = findDownloadingInfo(downloadingInfo.getFileId());
        if (localInfo == null) {
            KGFile kGFile = FileQuery.getKGFile(downloadingInfo.getFileId());
            if (kGFile != null && (kGFile.getFileType() == 8 || kGFile.getFileType() == 10)) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "MV " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadedLength() + "/" + downloadingInfo.getFileLength());
                }
                synchronized (this.lock) {
                    List<KGDownloadingInfo> infos = this.downloadingInfos;
                    if (infos != null) {
                        // The list is copied, grown and then swapped in, so a reader holding the
                        // old list never sees it change.
                        List<KGDownloadingInfo> copy = new ArrayList<>(infos);
                        copy.add(downloadingInfo);
                        this.downloadingInfos = copy;
                    } else {
                        List<KGDownloadingInfo> created = new ArrayList<>();
                        created.add(downloadingInfo);
                        this.downloadingInfos = created;
                    }
                }
            } else if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "Music " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadedLength() + "/" + downloadingInfo.getFileLength());
            }
        } else {
            localInfo.setDownloadedSize(downloadingInfo.getDownloadedLength());
            localInfo.setStatus(downloadingInfo.getStatusCode());
            localInfo.setOffset(downloadingInfo.getOffset());
            localInfo.setTotalSize(downloadingInfo.getTotalSize());
        }
        refreshList(false, false);
    }

    /**
     * The trace is reported first. A dialog appears only when the file is known and has a path;
     * otherwise the tap does nothing more. On confirm, deletion runs in the background under the
     * task's monitor. Removal and refresh notices are then sent on the UI thread.
     */
    private void confirmDeleteTask(final DownloadTask m) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_OPERATION);
        easyTraceTask.setFt("视频");
        easyTraceTask.setSvar1("单首删除");
        easyTraceTask.setSvar2("正在下载");
        StatisticsReporter.report(easyTraceTask);
        KGFile kGFile = this.fileMap.get(m.getTotalSize());
        if (kGFile != null && !TextUtils.isEmpty(kGFile.getFilePath())) {
            MessageDialog deleteDialog = new MessageDialog(getContext());
            deleteDialog.setButtonMode(2);
            deleteDialog.setPositiveHint(com.zaltatro.common.R.string.kg_song_comment_detele);
            deleteDialog.setTitleVisible(false);
            deleteDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

                @Override
                public void onPositiveClick() {
                    // State 3 is traced as deleting a finished task; any other state as an
                    // unfinished one.
                    if (m.getState() == 3) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(DownloadingMVManagerFragment.this.getContext(), EasyTraceEvent.DELETE_FINISHED_TASK));
                    } else {
                        BackgroundServiceUtil.trace(new EasyTraceTask(DownloadingMVManagerFragment.this.getContext(), EasyTraceEvent.DELETE_UNFINISHED_TASK));
                    }
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (m) {
                                long start = System.currentTimeMillis();
                                // The database row goes first and a forced reload is queued. The
                                // engine download and its saved state are removed after, and only
                                // if the snapshot holds the file.
                                DownloadTaskDao.deleteDownloadByKey(m.getSourceUrl());
                                DownloadingMVManagerFragment.this.refreshList(true, false);
                                long db = System.currentTimeMillis();
                                DebugLog.info("DownloadManagerFragment", "delete db time :" + (db - start));
                                KGDownloadingInfo downloadingInfo = DownloadingMVManagerFragment.this.findDownloadingInfo(m.getTotalSize());
                                if (downloadingInfo != null) {
                                    DownloadManager2.deleteDownload(downloadingInfo.getKey());
                                    DownloadStateHelper.clearState(downloadingInfo.getFileKey());
                                }
                                DebugLog.info("DownloadManagerFragment", "delete fm time :" + (System.currentTimeMillis() - db));
                                DownloadingMVManagerFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadingSubBaseFragment.sendRemoveBroadcast(1, false);
                                        DownloadRefresher.getInstance().refresh();
                                    }
                                });
                                long end = System.currentTimeMillis();
                                if (DebugLog.enabled) {
                                    DebugLog.info("DownloadManagerFragment", "delete time :" + (end - start));
                                }
                            }
                        }
                    });
                }
            });
            Object[] objArr = new Object[1];
            objArr[0] = kGFile.getDisplayName();
            // The delete prompt names the file's display name.
            deleteDialog.setMessage(String.format(getString(com.zaltatro.common.R.string.kg_dm_mv_dialog_content_delete_format), objArr));
            deleteDialog.show();
        }
    }

    private void requestReload() {
        // Removing first collapses repeated requests into one pending status check.
        this.workHandler.removeMessages(7);
        this.workHandler.sendEmptyMessage(7);
    }

    /**
     * Runs on the work thread for message 7. An empty list is replaced by loadDownloadingTasks,
     * which returns at least the placeholder; a null list leaves nothing to scan. Any task in
     * state 2 counts as running. The result goes to UiHandler message 8, with arg1 1 or 0, once
     * the base class's first-start wait returns.
     */
    private void checkDownloadStatus() {
        boolean running = false;
        List<DownloadTask> files = new ArrayList<>();
        try {
            if (this.downloadingTasks != null) {
                if (this.downloadingTasks.isEmpty()) {
                    files.addAll(loadDownloadingTasks());
                } else {
                    files.addAll(this.downloadingTasks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Iterator it = files.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DownloadTask file = (DownloadTask) it.next();
            if (file.getState() == 2) {
                running = true;
                break;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.verbose("DownloadedMVManagerFragment", "workCheckDownloadStatus size: " + this.downloadingTasks.size());
        }
        waitForFragmentFirstStart();
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = running ? 1 : 0;
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Does nothing before the top bar exists. With tasks, the bar shows their count and whether
     * any is running. Without tasks it is hidden and a count of 0 is reported.
     */
    private void updateTopLayout(boolean hasRunning) {
        if (this.topLayout == null) {
            return;
        }
        int count = 0;
        if (this.downloadingTasks != null && !this.downloadingTasks.isEmpty()) {
            int count2 = this.downloadingTasks.size();
            count = count2;
            this.topLayout.setVisibility(View.VISIBLE);
            this.topLayout.setTaskState(count2, hasRunning);
        } else {
            this.topLayout.setVisibility(View.GONE);
        }
        if (this.countListener != null) {
            this.countListener.onCountChanged(1, count);
        }
    }

    /**
     * Forwards engine callbacks through a weak reference, so the engine keeping the listener does
     * not keep the fragment alive. Once the fragment is collected, callbacks are dropped.
     */
    public static class MvDownloadListener extends DownloadListenerHolder.DownloadListener2 {
        private WeakReference<DownloadingMVManagerFragment> fragmentRef;

        public MvDownloadListener(DownloadingMVManagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(long fileId, final KGDownloadingInfo downloadingInfo) throws RemoteException {
            DownloadingMVManagerFragment wrapper;
            WeakReference<DownloadingMVManagerFragment> weakReference = this.fragmentRef;
            if (weakReference != null && (wrapper = weakReference.get()) != null) {
                wrapper.onDownloadProgress(downloadingInfo);
            }
        }

        @Override
        public void onStateChanged(long fileId, final KGDownloadingInfo downloadingInfo, final int errorCode) throws RemoteException {
            DownloadingMVManagerFragment wrapper;
            WeakReference<DownloadingMVManagerFragment> weakReference = this.fragmentRef;
            if (weakReference != null && (wrapper = weakReference.get()) != null) {
                wrapper.onDownloadStateChanged(downloadingInfo, errorCode);
            }
        }
    }

    /**
     * Runs on the work looper. Codes: 1 resumes, 2 stops all, 3 clears, 4 does the first load, 6
     * reloads, 7 checks running state. Messages are dropped once the fragment is gone or no longer
     * alive.
     */
    static class WorkHandler extends SafeHandler {
        private WeakReference<DownloadingMVManagerFragment> fragmentRef;

        WorkHandler(Looper looper, DownloadingMVManagerFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadingMVManagerFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.resumeDownloads();
                    break;
                case 2:
                    fragment.stopAllDownloads();
                    break;
                case 3:
                    fragment.clearAllTasks();
                    break;
                case 4:
                    // The first load uses the reconciling loader, so stale engine state is fixed
                    // before the adapter is built.
                    fragment.downloadingTasks = DownloadingMVManagerFragment.loadDownloadingTasks();
                    fragment.finishedTasks = fragment.queryDownloadedTasks();
                    fragment.waitForFragmentFirstStart();
                    fragment.registerHandler.removeMessages(3);
                    // Message 3 builds the adapter once initialized is true.
                    fragment.registerHandler.sendEmptyMessage(3);
                    break;
                case 6:
                    fragment.reloadDownloadData(msg);
                    break;
                case 7:
                    fragment.checkDownloadStatus();
                    break;
            }
        }
    }

    /**
     * Codes: 1 shows and 3 dismisses the progress dialog; 8 updates the top bar, with arg1 equal
     * to 1 meaning a task is running.
     */
    private static class UiHandler extends SafeHandler {
        private WeakReference<DownloadingMVManagerFragment> fragmentRef;

        UiHandler(DownloadingMVManagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingMVManagerFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.showProgressDialog();
                    break;
                case 3:
                    fragment.dismissProgressDialog();
                    break;
                case 8:
                    fragment.updateTopLayout(msg.arg1 == 1);
                    break;
            }
        }
    }

    /**
     * Code 1 pushes reloaded data to the adapter. Codes 3 and 4 wait for initialized by re-posting
     * themselves every 1000 ms. Removing before re-posting keeps one pending retry.
     */
    private static class RegisterHandler extends SafeHandler {
        private WeakReference<DownloadingMVManagerFragment> fragmentRef;

        RegisterHandler(DownloadingMVManagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingMVManagerFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.dismissProgressDialog();
                    if (fragment.adapter != null) {
                        fragment.adapter.updateData(fragment.downloadingTasks, fragment.fileMap);
                        fragment.updateEmptyState();
                    }
                    break;
                case 3:
                    if (fragment.initialized) {
                        fragment.startLoading();
                    } else {
                        fragment.registerHandler.removeMessages(3);
                        fragment.registerHandler.sendEmptyMessageDelayed(3, 1000L);
                    }
                    break;
                case 4:
                    if (fragment.initialized) {
                        // One listener serves both holder types, and onDestroyView removes it from
                        // both.
                        MvDownloadListener listener = new MvDownloadListener(fragment);
                        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), listener, true);
                        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), listener, true);
                        fragment.progressListener = listener;
                        // Forced so the list shows engine state as soon as callbacks begin.
                        fragment.refreshList(true, false);
                    } else {
                        fragment.registerHandler.removeMessages(4);
                        fragment.registerHandler.sendEmptyMessageDelayed(4, 1000L);
                    }
                    break;
            }
        }
    }
}
