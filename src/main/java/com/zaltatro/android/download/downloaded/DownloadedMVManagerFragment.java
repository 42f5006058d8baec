/*
 * Shows the list of finished video downloads, with a multi-select edit mode for deletion, a block
 * of recommended videos below the list, and an empty-state screen. Loading runs on a worker looper
 * through DownloadLoadHandler, which queries the task database and the download engine and merges
 * engine state into each DownloadTask. It then posts to DownloadDataHandler, which pushes the
 * tasks and file map into the adapter and updates the count row, footer and empty state.
 * Broadcasts, engine progress callbacks and user actions all end in requestRefresh, which
 * schedules another worker load. The fields downloadingTasks, downloadedTasks, downloadingInfos
 * and fileMap are replaced from the worker and read by the adapter, click handlers and engine
 * callbacks. Setup happens once in onActivityCreated before the first load is posted, and
 * onDestroyView releases the receivers, engine listeners, presenter and fee helpers.
 */
package com.zaltatro.android.download.downloaded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerBaseFragment;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.download.presenter.DownloadContract;
import com.zaltatro.android.download.presenter.DownloadPresenter;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.download.state.DownloadActionHelper;
import com.zaltatro.android.download.state.DownloadStateHelper;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mv.recommend.RecommendVideoController;
import com.zaltatro.android.mv.recommend.VideoRecommendLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeController;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the presenter's view contract (task lookup, progress dialog, refreshState) so
 * DownloadPresenter can drive the start-all check. Row taps arrive both through
 * KGRecyclerView.OnItemClickListener and through recyclerItemListener, and both reach
 * onListItemClick.
 */
@FragmentId(id = 492106254)
public class DownloadedMVManagerFragment extends DownloadManagerBaseFragment implements
        View.OnClickListener, TitleDelegate.OnTitleClickListener2, DownloadContract.DownloadView, KGRecyclerView.OnItemClickListener {

    private KGRecyclerView recyclerView;

    /**
     * listContainer, mainContainer and emptyLayout are swapped by showListView, showContentOnly
     * and showEmptyState; each of those calls leaves exactly one of the three visible.
     */
    private View listContainer;
    private View emptyLayout;
    /**
     * Worker-looper handler, created in onActivityCreated; until then requestRefresh does nothing
     * because it checks this field for null.
     */
    private DownloadLoadHandler handler = null;
    /**
     * Applies loaded data to the views and retries view-dependent steps every 1000 ms until
     * viewCreated is set; it exists from construction, so worker code can post to it at any time.
     */
    private DownloadDataHandler uiHandler = new DownloadDataHandler(this);
    /**
     * Shows and dismisses the progress dialog on request from worker code, as deleteAllTasks does
     * for large deletions.
     */
    private DownloadActionHandler actionHandler;
    /**
     * Created lazily on the first showProgressDialog call and reused afterwards.
     */
    private KGProgressDialog progressDialog = null;
    /**
     * Set once the engine listener is bound in DownloadDataHandler; when non-null, onDestroyView
     * removes it from both holder types it was added to.
     */
    private DownloadListenerHolder progressListener = null;
    /**
     * Holder built once with an empty name; passed to every engine query, stop and isDownloading
     * call in this class, and its name is reused when finishMvDownload builds a new holder.
     */
    public final static FileHolder defaultFileHolder = MvHolderFactory.createMvDownloadHolder("");
    private DownloadedMvAdapter adapter;
    /**
     * Tasks still in progress: filled by buildDownloadingTasks on the first load and by
     * queryDownloadingTasks on each later load; engine callbacks write their state into these same
     * objects.
     */
    private List<DownloadTask> downloadingTasks;
    /**
     * The tasks the adapter shows; replaced as a whole on every worker load.
     */
    private List<DownloadTask> downloadedTasks;
    /**
     * Engine snapshot from the last loadData, extended by onDownloadProgressChanged and searched
     * by findDownloadingInfo, isItemHandled and resumeDownloads; null until the first loadData.
     */
    private List<KGDownloadingInfo> downloadingInfos;
    /**
     * File id to KGFile map used to name rows, build delete intents and fill the play list;
     * rebuilt on every load.
     */
    private Map<Long, KGFile> fileMap;
    /**
     * Built on the first confirmClearAll call and shown again on later calls.
     */
    private MessageDialog clearDialog;
    /**
     * Monitor taken when notifying the adapter in refreshAdapter and when the all-stop broadcast
     * changes downloadStopped.
     */
    private final Object lock = new Object();
    /**
     * Guards deleteAllTasks against running again while a clear-all is in progress.
     */
    private boolean deleting;
    /**
     * Presenter that receives this fragment as its view; startCheck is called from the start-all
     * menu path and detachManager in onDestroyView.
     */
    private DownloadContract.Presenter downloadListener;
    private RecommendVideoController recommendHelper;
    private TextView recommendTitle;

    private SkinBasicTransBtn recommendButton;
    private View recommendView;
    /**
     * True between onLayoutShown and onDismissed or onNoData; when no downloads remain, it decides
     * whether the footer plus recommendations stay on screen or the full empty layout replaces
     * them.
     */
    private boolean recommendShown;

    private View mainContainer;
    private TextView countText;
    private TextView sizeText;
    private View editButton;
    private View editBar;
    private View normalBar;
    private View emptyStateView;
    private MvDownloadFeeFlow mvFeeDelegate;
    /**
     * Vertical container attached as the recycler footer; footerView sits at index 0 and the
     * recommendation layout is appended below it in onLayoutShown.
     */
    private LinearLayout footerContainer;
    private View footerView;

    /**
     * menu项点击响应逻辑
     */
    private final int menuItemStart = 0;
    /**
     * These values are both the item ids added in onCreateMenu and the ids compared in
     * onMenuItemClick, so they must stay distinct.
     */
    private final int menuItemStop = 1;
    private final int menuItemClearDownloading = 2;
    private final int menuItemClearDownloaded = 3;
    private final int menuItemReserved = 5;


    /**
     * Compared by reference in onCreateMenu to choose which set of items to add.
     */
    private Menu menu;
    /**
     * Starts true, is set true again by deleteAllTasks and false when the all-stop broadcast
     * arrives.
     */
    private boolean downloadStopped;
    /**
     * Time of the last posted refresh; requestRefresh drops non-forced calls made within waitTime
     * of it.
     */
    private long lastRefreshTime;
    /**
     * 更新列表等待时间
     */
    private final static int waitTime = 1000;
    /**
     * Set once by setupFragment; DownloadDataHandler postpones reloads and listener binding while
     * it is false.
     */
    private boolean viewCreated = false;

    /**
     * lastRefreshTime starts at construction, so a refresh that is neither immediate nor binding
     * progress is dropped during the first second.
     */
    public DownloadedMVManagerFragment() {
        super();
        this.lastRefreshTime = System.currentTimeMillis();
        downloadStopped = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container is passed only so the root gets matching
        // layout params.
        return inflater.inflate(R.layout.afg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, delegates and receivers must exist before the handlers are created, because the
        // first load ends in reloadAll, which needs the recycler delegate and adapter containers.
        setupFragment();
        this.actionHandler = new DownloadActionHandler(this);
        // Runs on the looper from getWorkLooper, so the database and engine calls in
        // buildDownloadingTasks, loadData and deleteAllTasks stay off the view thread.
        this.handler = new DownloadLoadHandler(getWorkLooper(), this);
        // Removing before sending keeps at most one pending DO_GET_DOWNLOAD_INFO in the queue.
        handler.removeMessages(4);
        handler.sendEmptyMessage(4);
    }

    private void setupFragment() {
        // 防止重复设置

        if (viewCreated) {
            return;
        }
        // The flag is set before any setup work; DownloadDataHandler checks it before touching
        // views or binding the engine listener.
        viewCreated = true;

        // Must run before initViews, because initFooter calls getRecyclerViewDelegate, which is
        // enabled inside initEditMode.
        initEditMode();
        getRecyclerEditModeDelegate().setTitleFormat(com.zaltatro.common.R.string.edit_mode_title_count2);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_title_download_media);


        getTitleDelegate().setSearchButtonVisible(false);
        initViews();

        // App-internal actions handled in downloadReceiver, where they map to refreshes, adapter
        // notifications or a delayed stop-all; unregistered in onDestroyView.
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
        BroadcastHelper.registerReceiver(downloadReceiver, filter);

        // Connectivity changes only make the adapter redraw its rows; no reload is requested.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastHelper.registerSysReceiver(networkReceiver, networkFilter);

        // The list container is shown first; the first reloadAll switches to the content container
        // through showContentOnly.
        showListView();
        UnicomFlowHelper.checkState(getWorkLooper(), new Runnable() {
            @Override
            public void run() {
                UnicomFlowHelper.refreshFlowState();
            }
        });

        // Tapping the title scrolls the list back to the top.
        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().scrollToTop();
                }
            }
        });

        // The presenter holds this fragment as its view; refreshState, part of that contract,
        // posts DO_START_ALL to the worker.
        downloadListener = new DownloadPresenter(this);
        recommendHelper = new RecommendVideoController(this, 2);
    }

    protected void initViews() {
        findViewById(R.id.yz).setVisibility(View.GONE);
        listContainer = findViewById(R.id.c6p);
        // Content container switched on and off by showContentOnly, showListView and
        // showEmptyState.
        mainContainer = findViewById(com.tencent.talvarix.R.id.content);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
        if (lp != null) {
            // The bottom margin equals the bottom bar height so the end of the list is not hidden;
            // it is only set when the container has layout params.
            lp.bottomMargin = DeviceUtil.getBottomBarHeight();
        }

        // The footer is built after the edit and title views and before the empty view, using the
        // recycler delegate enabled earlier.
        initEditBar();
        initTitleViews();
        initFooter();
        initEmptyView();
    }

    private void initEmptyView() {
        // Full-screen empty layout shown by showEmptyState when no downloads remain and no
        // recommendations are on screen.
        emptyLayout = findViewById(R.id.h8i);

        final KGCommonButton findKnowledgeBtn = (KGCommonButton) findViewById(R.id.anr);
        View disableEmptyMyMusicview = findViewById(R.id.dce);
        TextView text = (TextView) findViewById(R.id.e0c);
        text.setText(getResources().getString(com.zaltatro.common.R.string.kg_downloaded_mv_empty));

        findKnowledgeBtn.setVisibility(View.VISIBLE);
        findKnowledgeBtn.setText("发现精彩视频");
        findKnowledgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click collection runs inside a catch-all so an analytics failure never stops
                    // the navigation below.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // The button is disabled for 400 ms so a double tap opens the video home only
                // once.
                ViewClickUtils.disableTemporarily(findKnowledgeBtn, 400);
                NavigationMoreUtils.startMvHomeFragment(getContext());
            }
        });
        disableEmptyMyMusicview.setVisibility(View.GONE);
    }

    private void initFooter() {
        footerContainer = new LinearLayout(getContext());
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        createFooterView();
        // Index 0 keeps the empty message above the recommendation layout that onLayoutShown
        // appends later.
        footerContainer.addView(footerView, 0);
        getRecyclerViewDelegate().getRecyclerView().addFooterView(footerContainer);
    }

    private void createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        footerView = inflater.inflate(R.layout.am_, null, false);
        // Hidden at first; updateFooterVisibility shows it only when no downloaded tasks remain.
        footerView.setVisibility(View.GONE);
        TextView emptyText = (TextView) footerView.findViewById(R.id.hou);
        emptyText.setText(getContext().getResources().getString(com.zaltatro.common.R.string.kg_downloaded_mv_empty));
    }

    /**
     * View-side step after the first worker load: builds or refreshes the adapter, notifies it,
     * shows the content container, then requests an immediate refresh with bindProgress set, so
     * the worker runs loadData straight away.
     */
    private void reloadAll() {
        loadDownloadedList();
        refreshAdapter();
        showContentOnly();
        requestRefresh(true, true);
    }

    /**
     * Restores the normal bar after edit mode and brings back the recommendations if they were
     * loaded.
     */
    private void showList() {
        normalBar.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
        showRecommendIfNeeded();
    }

    private void hideRecommend() {
        if (recommendView != null) {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * Only re-shows the layout when recommendShown is true, so a dismissed or empty recommendation
     * block stays hidden.
     */
    private void showRecommendIfNeeded() {
        if (recommendView != null && isRecommendShown()) {
            recommendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void turnToEditMode() {
        // Counted in the trace as the long-press entry into edit mode.
        enterEditMode(true);
    }

    public void enterEditMode(boolean longClick) {
        normalBar.setVisibility(View.GONE);
        editBar.setVisibility(View.VISIBLE);
        // Recommendations are hidden during selection and restored by showList.
        hideRecommend();

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
        task.setFt("视频");
        task.setSvar1(longClick ? "长按选择" : "多选");
        task.setSvar2("已下载");
        StatisticsReporter.report(task);

        // The bars and the trace always switch, but the delegate enters selection only when the
        // adapter has at least one downloaded task.
        if (adapter != null && adapter.getCount() > 0 && adapter.getDownloadedCount() > 0) {
            getRecyclerEditModeDelegate().setMode(20);
            getRecyclerEditModeDelegate().setSourcePath(getSourcePath());
            getRecyclerEditModeDelegate().enterEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
            ((MediaActivity) (getActivity())).getStatusWidget().setClickListener(selectionListener);
            // Selection is tracked by task id; selectionListener reads the ids back through
            // EnvManager.getSelectedIds.
            EnvManager.setSeleteIsUseID(true);
        }
    }

    private void initEditMode() {
        enableTitleDelegate();
        enableRecyclerViewDelegate(recyclerItemListener);
        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.EditModeListener() {
            @Override
            public void onItemChecked(String menuKey) {
                //adapter not null
                if (adapter != null) {
                    adapter.onItemChecked(menuKey);
                    // The select-all box is ticked only when the selection is non-empty and equals
                    // the adapter's data count; for example 3 of 3 ticks it, 2 of 3 or 0 of 0
                    // leaves it clear.
                    boolean selected = EnvManager.getSelectedSize() > 0 &&
                            adapter.getDataCount() == EnvManager.getSelectedSize();
                    //select all checkbox not null
                    if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().getSelectAllCheckBox() != null) {
                        getRecyclerEditModeDelegate().getSelectAllCheckBox().setChecked(selected);
                    }
                }
            }

            @Override
            public void onCheckChanged() {
                //adapter not null
                if (adapter != null) {
                    adapter.refreshChecked();
                }
            }

            @Override
            public void onCheckAll(boolean select) {
                //adapter not null
                if (adapter != null) {
                    adapter.checkAll(select);
                }
            }

            @Override
            public void onEditModeExit() {
                if (adapter != null) {
                    // Checked state is cleared on exit so the next entry starts with no selection.
                    adapter.clearChecked();
                }
                // Id-based selection is switched off here, and also in onPause and onDestroyView.
                EnvManager.setSeleteIsUseID(false);
            }
        });
        // The song-source delegate and initDelegates run after the three delegates above are
        // enabled.
        enableSongSourceDelegate();
        initDelegates();
    }

    private void initEditBar() {
        editBar = findViewById(R.id.h8h);
    }

    private void initTitleViews() {
        emptyStateView = findViewById(R.id.h8b);
        countText = (TextView) findViewById(R.id.h81);
        sizeText = (TextView) findViewById(R.id.h82);
        editButton = findViewById(R.id.c3g);
        normalBar = findViewById(R.id.h80);
        editButton.setOnClickListener(this);
    }

    private void updateCountText() {
        if (adapter != null) {
            // The count row reads the downloaded count and total size from the adapter, so it must
            // run after the adapter has the latest data.
            int count = adapter.getDownloadedCount();
            if (count > 0) {
                // emptyStateView is made visible when at least one downloaded task exists and
                // hidden when there are none.
                showEmptyView();
                String size = MusicCloudHelper.formatSize(adapter.getTotalSize());
                countText.setText(count + "个视频");
                sizeText.setText("/" + size);
            } else {
                hideEmptyView();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showEmptyState() {
        // Hides both the list and content containers so the full-screen empty layout is the only
        // one visible.
        listContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // Posts a DownloadCountEvent to the default EventBus whenever the full empty state is
        // shown.
        EventBus.getDefault().post(new DownloadCountEvent(1, 0));
    }

    private boolean isRecommendShown() {
        return recommendShown;
    }

    private void refreshEmptyState() {
        // With no downloads: if recommendations are loaded and selection is off, the content stays
        // visible with the empty footer above the recommendations; otherwise the full-screen empty
        // layout takes over.
        if (isRecommendShown() && !getRecyclerEditModeDelegate().isEditMode()) {
            showContentOnly();
            updateFooterVisibility();
            if (recommendView != null) {
                recommendView.setVisibility(View.VISIBLE);
            }
        } else {
            hideEmptyView();
            showEmptyState();
        }
    }

    private void updateFooterVisibility() {
        if (adapter != null) {
            // The footer message appears only when the downloaded count is zero, and each time it
            // appears the same DownloadCountEvent as showEmptyState is posted.
            if (adapter.getDownloadedCount() > 0) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);

                EventBus.getDefault().post(new DownloadCountEvent(1, 0));
            }
        }
    }

    private void showEmptyView() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private void updateBottomViews() {
        updateCountText();
        // Called after each data update and each recommendation change; a non-empty list keeps the
        // content visible with the footer hidden, an empty list defers to refreshEmptyState.
        if (adapter != null) {
            if (adapter.getDownloadedCount() > 0) {
                showContentOnly();
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            } else {
                refreshEmptyState();
            }
        }
    }

    /**
     * Receives the status widget's confirm and cancel while edit mode is active; every path ends
     * by exiting edit mode through cancelClickListener.
     */
    private FragmentWidgets.FragmentClickListener selectionListener = new FragmentWidgets.FragmentClickListener() {
        @Override
        public void onConfirm(View view) {
            // Only the delete button removes tasks; any other confirm just leaves edit mode.
            if (view.getId() == R.id.mn) {
                // An empty selection shows a toast and keeps edit mode open, because the return
                // skips the exit below.
                if (EnvManager.isSelectedEmpty()) {
                    showToast(com.zaltatro.common.R.string.select_mv_to_remove);
                    return;
                }

                // Selected ids are mapped back to adapter tasks in the same order before
                // deleteTasks builds the delete request.
                long[] idList = EnvManager.getSelectedIds();
                DownloadTask[] downloadTasks = new DownloadTask[idList.length];
                for (int i = 0; i < idList.length; i++) {
                    downloadTasks[i] = adapter.getTaskById(idList[i]);
                }
                deleteTasks(downloadTasks);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.DELETE_SELECTED_MV));
            }
            // Passes a null view; the click collection there runs inside a catch-all.
            cancelClickListener.onClick(null);
        }

        @Override
        public void onCancel() {
            cancelClickListener.onClick(null);
        }
    };

    private void initRecommendView(View view) {
        recommendTitle = (TextView) view.findViewById(R.id.jss);
        if (recommendTitle != null) {
            recommendTitle.setText("根据你的视频口味推荐");
            recommendTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }

        recommendButton = (SkinBasicTransBtn) view.findViewById(R.id.jst);
        if (recommendButton != null) {
            // The recommendation button's trans alpha is set to 0.6 before applySkinColors sets
            // its color filter.
            recommendButton.transAlpha = 0.6f;
        }

        applySkinColors();
    }

    /**
     * Also called from onSkinAllChanged, so the recommendation title and button follow skin
     * changes; either view may be null before the recommendation layout exists.
     */
    private void applySkinColors() {
        if (recommendTitle != null) {
            int textColor = SkinManager2.getInstance().getColor(
                    SkinColorType.BASIC_ALPHA_WIDGET);
            recommendTitle.setTextColor(textColor);
        }

        if (recommendButton != null) {
            ColorFilter filter = SkinManager2.getInstance()
                    .getColorFilter(SkinColorType.BASIC_WIDGET);
            recommendButton.setColorFilter(filter);
        }
    }

    private void loadDownloadedList() {
        List<DownloadTask> totalTaskList = new ArrayList<>();
        totalTaskList.addAll(downloadingTasks);
        totalTaskList.addAll(downloadedTasks);
        // The file map covers both downloading and downloaded tasks here; toFileIds returns null
        // when both lists are empty.
        fileMap = DownloadManager2.getFiles(toFileIds(totalTaskList));

        // The first call creates the adapter, wires its click listeners and attaches it to the
        // recycler; later calls only replace its data.
        if (adapter == null) {
            adapter = new DownloadedMvAdapter(this, downloadedTasks, fileMap, this);
            adapter.setClickListeners(editClickListener, cancelClickListener, selectAllClickListener, clearClickListener);
            getRecyclerViewDelegate().setAdapter(adapter);
            getRecyclerViewDelegate().setupLayout();
            getRecyclerViewDelegate().applyScrollState();

            getRecyclerViewDelegate().getRecyclerView().setOnItemClickListener(this);

        } else {
            // Reuses the existing adapter so the recycler keeps its scroll position.
            adapter.setData(downloadedTasks, fileMap);
        }

        // Recommendations are loaded only when there are at most six downloaded tasks: six gives
        // an entry index of 5, seven gives 6 and skips the load, and an empty list gives -1.
        int maxCount = downloadedTasks.size() - 1;
        if (maxCount <= 5) {
            recommendHelper.setEntryIndex(maxCount);
            recommendHelper.setMoreText("更多为你推荐");

            // The callbacks below switch recommendShown and call updateBottomViews so the footer
            // and empty state follow what the recommendation block shows.
            recommendHelper.loadRecommend(4, new RecommendVideoController.OnRecommendActionListener() {
                @Override
                public void onLayoutShown(View recommendLayout) {
                    // The layout is kept so showList, hideRecommend and refreshEmptyState can
                    // toggle it later.
                    recommendView = recommendLayout;
                    initRecommendView(recommendView);
                    recommendShown = true;

                    if (footerContainer != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DisplayUtil.dip2px(
                                getContext(), 0);
                        // Appended after footerView inside the footer container, so
                        // recommendations sit below the empty message.
                        footerContainer.addView(recommendLayout, layoutParams);
                    }

                    if (recommendLayout instanceof VideoRecommendLayout) {
                        ((VideoRecommendLayout) recommendLayout).getMoreView()
                                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }

                    // recommendShown is now true, so an empty list keeps the content container
                    // instead of the full empty layout.
                    updateBottomViews();
                    // Spacing of the "more" view is applied after the layout is attached.
                    adjustMoreView();
                }

                @Override
                public void onDismissed(View recommendLayout) {
                    // Cleared before updateBottomViews so an empty list falls back to the full
                    // empty layout.
                    recommendShown = false;
                    if (recommendView != null) {
                        recommendView.setVisibility(View.GONE);
                    }
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                    task.setFt("视频推荐内容");
                    task.setSvar1("关闭推荐");
                    StatisticsReporter.report(task);
                    updateBottomViews();
                }

                @Override
                public void onRefreshed(View recommendLayout) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                    task.setFt("视频推荐内容");
                    task.setSvar1("换一换");
                    StatisticsReporter.report(task);
                }

                @Override
                public void onNoData() {
                    // No recommendations to show: same fallback as a dismissal, without the trace
                    // event.
                    recommendShown = false;
                    if (recommendView != null) {
                        recommendView.setVisibility(View.GONE);
                    }
                    updateBottomViews();
                }

                @Override
                public void onMvClicked(MV mv) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                    task.setFt("视频推荐内容");
                    task.setSvar1("点击视频");
                    StatisticsReporter.report(task);
                }

                @Override
                public void onMoreClicked(View moreView) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                    task.setFt("视频推荐内容");
                    task.setSvar1("发现更多好视频");
                    StatisticsReporter.report(task);
                }
            });
        }

        // Runs whether or not a recommendation load started, so the count row and empty state
        // match the new data straight away.
        updateBottomViews();
    }

    /**
     * Callback for the recycler delegate; row taps are forwarded to onItemClick and every position
     * may be selected in edit mode.
     */
    public RecyclerViewDelegate.Callback recyclerItemListener = new RecyclerViewDelegate.Callback() {
        @Override
        public void onItemClick(KGRecyclerView parent, View v, int position, long id) {
            DownloadedMVManagerFragment.this.onItemClick(parent, v, position, id);
        }

        @Override
        public void onItemMenuClick(MenuItem item, int position, View v) {

        }

        @Override
        public boolean canSelect(int position) {
            return true;
        }

        @Override
        public void onSelectChanged(int selectSize) {

        }
    };

    /**
     * Handles both menus: the clear items return at once, while start and stop share the
     * permission check below the if-chain.
     */
    public TitleDelegate.OnMenuClickListener menuCallback = new TitleDelegate.OnMenuClickListener() {
        @Override
        public void onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Start runs four checks in order: network availability, online mode, network
            // permission, then a mobile-network confirmation; the first failing check shows its
            // message and returns.
            if (itemId == menuItemStart) {
                if (!DisplayUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                    showToast(R.string.b2p);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTips(getContext());
                    return;
                }
                if (!NetworkChecker.isAllowed()) {
                    NetworkChecker.request(1008);
                    return;
                }
                // On mobile data the user must confirm in the dialog; its handler repeats the
                // permission check and starts the presenter's check itself, and the menu handler
                // returns here.
                if (DisplayUtils.isMobileNetwork(getActivity())) {
                    DisplayUtils.showMobileNetworkDialog(getActivity(), "\u7ee7\u7eed\u4e0b\u8f7d", 1,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().collectClick(v);
                                    } catch (Throwable e) {
                                    }
                                    // Permission is checked again when the user confirms, in case
                                    // it changed while the dialog was open.
                                    if (!NetworkChecker.isAllowed()) {
                                        NetworkChecker.request(1008);
                                        return;
                                    }
                                    showProgressDialog();
                                    downloadListener.startCheck();
                                }
                            });
                    return;
                }
            } else if (itemId == menuItemClearDownloading) {
                confirmClearAll();
                return;
            } else if (itemId == menuItemClearDownloaded) {
                deleteAllDownloaded();
                return;
            } else if (itemId != menuItemStop) {
                // Any id other than the four handled ones ends here, so only stop and start
                // without mobile data reach the block below.
                return;
            }
            // Shared permission check for start and stop; without permission a request is raised
            // and nothing else happens.
            if (!NetworkChecker.isAllowed()) {
                NetworkChecker.request(1008);
                return;
            }
            // Start goes through the presenter's check; stop posts DO_STOP_ALL to the worker only
            // when isDownloadingEmpty finds a real downloading task.
            if (item.getItemId() == menuItemStart) {
                showProgressDialog();
                downloadListener.startCheck();
            } else if (!isDownloadingEmpty()) {
                showProgressDialog();
                handler.sendEmptyMessage(DownloadLoadHandler.DO_STOP_ALL);
            }
        }

        @Override
        public void onCreateMenu(Menu targetMenu) {
            // The fragment's own menu gets only the clear-downloaded item; any other menu gets
            // start, stop and clear-downloading.
            if (targetMenu == DownloadedMVManagerFragment.this.menu) {
                targetMenu.add(0, menuItemClearDownloaded, 0, com.zaltatro.common.R.string.kg_download_manager_clear_all_downloaded);
            } else {
                targetMenu.add(0, menuItemStart, 0, com.zaltatro.common.R.string.kg_download_all_start);
                targetMenu.add(0, menuItemStop, 0, com.zaltatro.common.R.string.kg_download_all_stop);
                targetMenu.add(0, menuItemClearDownloading, 0, com.zaltatro.common.R.string.kg_download_manager_clear_all_downloading);
            }
        }

        @Override
        public void onMenuButtonClick(View v) {

        }
    };


    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            // Edit mode needs more than one downloaded task; with exactly one, the edit button
            // does nothing.
            if (downloadedTasks != null && downloadedTasks.size() > 1) {
                enterEditMode(false);
            }
        }
    };


    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            // Only the clear button triggers deleteAllDownloaded and its trace event.
            if (v.getId() == R.id.h7v) {
                deleteAllDownloaded();
                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                task.setFt("视频");
                task.setSvar1("清空");
                task.setSvar2("已下载");
                StatisticsReporter.report(task);
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reached with a null view from selectionListener; the catch-all absorbs any Throwable
            // from click collection.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            // The delegate exits edit mode first, which calls onEditModeExit to clear checks, then
            // showList restores the bars.
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().exitEditMode();
            }
            // Restores the normal bar and the recommendations after selection ends.
            showList();
        }
    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            if (getRecyclerEditModeDelegate() != null) {
                getRecyclerEditModeDelegate().toggleSelectAll();
            }
        }
    };

    private void showListView() {
        // Initial layout state: only the list container is visible.
        listContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showContentOnly() {
        // State used once data is loaded: only the content container is visible.
        listContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Id-based selection is switched off whenever the fragment pauses.
        EnvManager.setSeleteIsUseID(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers registered in setupFragment are removed here.
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        BroadcastHelper.unregisterSysReceiver(networkReceiver);
        EnvManager.setSeleteIsUseID(false);
        if (progressListener != null) {
            // Removed from both holder types, matching the two addListener calls in
            // DownloadDataHandler.
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), progressListener);
            DownloadManager2.removeListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType(), progressListener);
        }
        // Drops pending MSG_RELOAD_ALL and MSG_INIT_DOWNLOAD_PROGRESS_LISTENER retries so they do
        // not run against a destroyed view.
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(4);
        if (downloadListener != null) {
            // Detaches the presenter so its later callbacks no longer reach this view.
            downloadListener.detachManager();
        }
        if (mvFeeDelegate != null) {
            mvFeeDelegate.release();
        }

        if (feeHelper != null) {
            feeHelper.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs in debug builds; the result is otherwise passed to the base class unchanged.
        if (DebugLog.isDebug) {
            DebugLog.verbose("NIKO", "\u767b\u9646\u8fd4\u56de--->");
        }
    }

    private MessageDialog createClearDialog() {
        MessageDialog dialog = new MessageDialog(getContext());

        dialog.setPositiveHint("\u6e05\u7a7a");

        dialog.setNegativeHint("\u53d6\u6d88");

        // Confirming posts DO_CLEAR_ALL_DOWNLOADED, so the deletion runs in deleteAllTasks on the
        // worker looper; cancelling does nothing.
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                handler.sendEmptyMessage(DownloadLoadHandler.DO_CLEAR_ALL_DOWNLOADED);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(com.zaltatro.common.R.string.kg_download_manager_mv_clear_all_downloadtask));
        return dialog;
    }

    /*
     * 从数据库中查询已经下载完成的任务
     */
    private List<DownloadTask> queryDownloadedTasks() {
        // Called on the worker looper, both on the first load and on every loadData.
        return DownloadTaskDao.getDownloadedMusic(1);
    }

    /*
     * 从数据库中查询正在下载的任务
     */
    private List<DownloadTask> queryDownloadingTasks() {
        // Returns the rows without reconciling them with the engine; loadData applies engine state
        // afterwards.
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        list = DownloadTaskDao.getDownloadingMusic(1);
        return list;
    }

    /**
     * @return 获取downloading状态的数据
     */
    private List<DownloadTask> buildDownloadingTasks() {
        // First-load reconciliation: each database row is compared with the engine's record and
        // downloading infos, and states, sizes and error codes are corrected before the list is
        // used.
        List<DownloadTask> downloadingTasks = DownloadTaskDao.getDownloadingMusic(1);
        List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(defaultFileHolder);
        ArrayList<DownloadTask> errorUpdateTaskList = new ArrayList<>();
        for (int i = 0; i < downloadingTasks.size(); i++) {
            boolean activeDownloader = false;
            DownloadTask task = downloadingTasks.get(i);
            // Tasks whose stored error code still counts as downloadable get it reset to 0 and are
            // written back in one batch after the loop.
            if (DownloadActionHelper.isStatusDownloadable(task.getErrorCode())) {
                task.setErrorCode(0);
                errorUpdateTaskList.add(task);
            }

            KGFileDownloadInfo fileDownloadInfo = DownloadManager2.getFileDownloadInfo(task.getKey());
            // A row in state 3 whose engine record reports status 1 is marked finished in the
            // database and dropped from the list.
            if (fileDownloadInfo != null && fileDownloadInfo.getStatus() == 1 && task.getState() == 3) {
                DownloadTaskDao.finishDownloadTaskState(task.getMixId(), task.getHash(), task.getDownloadType());
                // Decrementing i keeps the loop on the element that shifted into slot i; for [A,
                // B, C], removing A at 0 sets i to -1, and the increment reads B at 0.
                downloadingTasks.remove(i);
                i--;
            } else if (downloadingInfos != null) {
                for (KGDownloadingInfo downloadingInfo : downloadingInfos) {

                    // Matched by file id; waiting becomes state 6 and downloading state 2, and any
                    // match, active or not, copies the engine's file and downloaded sizes.
                    if (downloadingInfo.getFileId() == task.getFileId()) {
                        switch (downloadingInfo.getDownloadState()) {
                            case FILE_DOWNLOAD_STATE_WAITING:
                                task.setState(6);
                                activeDownloader = true;
                                break;
                            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                                task.setState(2);
                                activeDownloader = true;
                                break;
                            default:
                                break;
                        }
                        task.setFileSize(downloadingInfo.getFileSize());
                        task.setDownloadSize(downloadingInfo.getDownloadSize());
                    }
                }
                // A task with no waiting or downloading match is set to state 5.
                if (!activeDownloader) {
                    task.setState(5);
                }

            } else {
                // With no engine snapshot at all, every remaining task is set to state 5.
                task.setState(5);
            }
        }
        // One database update for all tasks whose error code was cleared above.
        DownloadTaskDao.updateTasks(errorUpdateTaskList);
        if (DebugLog.isDebug) {
            DebugLog.verbose("DownloadedMVManagerFragment", "getDownloadingTask size: " + downloadingTasks.size());
        }
        return downloadingTasks;
    }


    public void handleClick(View v) {
        switch (v.getId()) {
            // Delete button of a row; the task comes from the view's tag, and any other tag is
            // ignored.
            case R.id.a6q: {
                Object tag = v.getTag(R.id.a6p);
                if (tag != null && tag instanceof DownloadTask) {
                    final DownloadTask task = (DownloadTask) tag;
                    // A task in state 3 is deleted straight through KGSystemUtil with the source
                    // path and its file, with no confirmation dialog here.
                    if (task.getState() == 3) {
                        EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                        traceTask.setFt("视频");
                        traceTask.setSvar1("单首删除");
                        traceTask.setSvar2("已下载");
                        StatisticsReporter.report(traceTask);

                        Intent intent = new Intent();
                        intent.putExtra("delete_source_path", getSourcePath());
                        intent.putExtra("delete_source_data", fileMap.get(task.getFileId()));
                        KGSystemUtil.deleteAudio(getContext(), task, 11, intent);
                    } else {
                        EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
                        traceTask.setFt("视频");
                        traceTask.setSvar1("单首删除");
                        traceTask.setSvar2("正在下载");
                        StatisticsReporter.report(traceTask);

                        final KGFile fileInfo = fileMap.get(task.getFileId());
                        // Without a known file path the delete dialog is not shown, since its
                        // message uses the file's display name.
                        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getFilePath())) {
                            return;
                        }
                        final DownloadTask downloadTask = task;
                        MessageDialog dialog = new MessageDialog(getContext());
                        dialog.setButtonMode(2);

                        dialog.setPositiveHint(com.zaltatro.common.R.string.kg_song_comment_detele);

                        dialog.setTitleVisible(false);
                        dialog.setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The task's state is read again when the user confirms, to choose
                                // the trace event.
                                if (task.getState() == 3) {
                                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.DELETE_DOWNLOADED_MV));
                                } else {
                                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.DELETE_DOWNLOADING_MV));
                                }

                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Locks the task object, the same monitor isItemHandled
                                        // takes before pausing it, so deleting and pausing one
                                        // task do not interleave.
                                        synchronized (downloadTask) {
                                            long time = System.currentTimeMillis();
                                            // delete from db
                                            DownloadTaskDao.deleteDownloadByKey(downloadTask.getKey());
                                            requestRefresh(true, false);
                                            long time2 = System.currentTimeMillis();
                                            DebugLog.debug("DownloadManagerFragment", "delete db time :" + (time2 - time));
                                            // Found by file id in the last engine snapshot; when
                                            // missing, the engine entry and cached state are left
                                            // untouched.
                                            KGDownloadingInfo info = findDownloadingInfo(downloadTask.getFileId());
                                            if (info != null) {
                                                DownloadManager2.deleteDownload(info.getKey());
                                                DownloadStateHelper.clearState(info.getHash());
                                            }
                                            DebugLog.debug("DownloadManagerFragment", "delete fm time :" + (System.currentTimeMillis() - time2));

                                            // The removal broadcast and the shared refresher run
                                            // on the view thread after the background delete.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.remove_from_download_manager"));
                                                    DownloadRefresher.getInstance().refresh();
                                                }
                                            });
                                            long time3 = System.currentTimeMillis();
                                            if (DebugLog.isDebug) {
                                                DebugLog.debug("DownloadManagerFragment", "delete time :" + (time3 - time));
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {

                            }
                        });
                        dialog.setMessage(String.format(getString(com.zaltatro.common.R.string.kg_dm_mv_dialog_content_delete_format), fileInfo.getDisplayName()));
                        dialog.show();
                    }
                }

            }
            break;
            // The edit button enters edit mode counted as a long-press entry, the same as
            // turnToEditMode.
            case R.id.c3g:
                turnToEditMode();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        // Clicks are collected first, inside a catch-all, and then routed by view id.
        handleClick(v);
    }

    /**
     * 在工作线程中加载和处理下载数据
     */
    static class DownloadLoadHandler extends SafeHandler {

        /**
         * Worker message codes: DO_GET_DOWNLOAD_INFO is the first load, MSG_LOOP_GETDOWNLOAD_INFO
         * the repeated refresh posted by requestRefresh, and the others start, stop or clear
         * downloads.
         */
        static final int DO_STOP_ALL = 2;
        static final int DO_START_ALL = 1;
        static final int DO_CLEAR_ALL_DOWNLOADED = 3;
        private static final int DO_GET_DOWNLOAD_INFO = 4;
        static final int MSG_LOOP_GETDOWNLOAD_INFO = 6;

        /**
         * Weak reference so queued messages do not keep the fragment alive; handleMessage drops
         * each message once the fragment is gone or no longer alive.
         */
        private WeakReference<DownloadedMVManagerFragment> fragmentRef;

        DownloadLoadHandler(Looper looper, DownloadedMVManagerFragment frag) {
            super(looper);
            fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadedMVManagerFragment frag = fragmentRef.get();
            if (frag == null || !frag.isAlive()) {
                return;
            }
            switch (msg.what) {
                case DO_GET_DOWNLOAD_INFO: {
                    // The first load builds both lists here on the worker and calls
                    // waitForFragmentFirstStart before posting the reload to the view handler.
                    frag.downloadingTasks = frag.buildDownloadingTasks();
                    frag.downloadedTasks = frag.queryDownloadedTasks();
                    frag.waitForFragmentFirstStart();
                    frag.uiHandler.removeMessages(DownloadDataHandler.MSG_RELOAD_ALL);
                    frag.uiHandler.sendEmptyMessage(DownloadDataHandler.MSG_RELOAD_ALL);
                }
                break;
                case DO_CLEAR_ALL_DOWNLOADED:
                    // Runs the clear-all deletion on the worker; the dialog's confirm button leads
                    // here.
                    frag.deleteAllTasks();
                    break;
                case DO_START_ALL: {
                    frag.resumeDownloads();
                    break;
                }
                case DO_STOP_ALL:
                    frag.stopAndReset();
                    break;
                case MSG_LOOP_GETDOWNLOAD_INFO:
                    frag.loadData(msg);
                    break;
                default:
                    break;
            }

        }
    }

    static class DownloadActionHandler extends SafeHandler {
        /**
         * Codes handled by DownloadActionHandler; the dialog codes are posted from worker code
         * such as deleteAllTasks.
         */
        static final int MSG_DO_SHOW_PROGRESS_DIALOG = 1;
        static final int MSG_DISMISS_PROGRESS_DIALOG = 3;
        static final int MSG_DO_HANDLE_MUSIC_ITEM_SELECTED = 5;
        private static final int MSG_DO_TURN_TO_DOWNLOAD = 6;

        private WeakReference<DownloadedMVManagerFragment> fragmentRef;

        DownloadActionHandler(DownloadedMVManagerFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadedMVManagerFragment activity = fragmentRef.get();


            // Messages for a fragment that is gone or no longer alive are dropped.
            if (activity == null || !activity.isAlive()) {
                return;
            }

            switch (msg.what) {
                case MSG_DO_SHOW_PROGRESS_DIALOG:
                    activity.showProgressDialog();
                    break;
                case MSG_DISMISS_PROGRESS_DIALOG:
                    activity.dismissProgressDialog();
                    break;
                case MSG_DO_TURN_TO_DOWNLOAD:
                    activity.dismissProgressDialog();
                    // arg1 chooses the outcome: 0 downloads msg.obj as a LocalMusic into the
                    // folder from DownloadPaths with a single-selection trace, 1 and 2 show
                    // toasts, and any other value only dismisses the dialog.
                    if (msg.arg1 == 0) {
                        LocalMusic music = (LocalMusic) msg.obj;
                        String pathToSave = DownloadPaths.getPath("/mixes/down_c/default/");
                        DownloadTraceModel traceModel = new DownloadTraceModel();
                        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        traceModel.setMediaType("单曲");
                        traceModel.setExtraInfo("下载弹窗");
                        traceModel.setItemType(1);
                        traceModel.setObjectName(music.getDisplayName());
                        activity.downloadMusicWithSelector(music, pathToSave, traceModel);
                    } else if (msg.arg1 == 1) {
                        activity.showToast("第三方歌源，无法下载");
                    } else if (msg.arg1 == 2) {
                        activity.showToast("似乎没有网络可用");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static class DownloadDataHandler extends SafeHandler {
        /**
         * View-handler codes: MSG_LOAD_LIST applies each worker load, MSG_RELOAD_ALL applies the
         * first one, and MSG_INIT_DOWNLOAD_PROGRESS_LISTENER binds the engine listener.
         */
        private final static int MSG_LOAD_LIST = 1;
        private final static int MSG_RELOAD_ALL = 3;
        private final static int MSG_INIT_DOWNLOAD_PROGRESS_LISTENER = 4;

        private WeakReference<DownloadedMVManagerFragment> fragmentRef;

        DownloadDataHandler(DownloadedMVManagerFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadedMVManagerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_LIST: {
                    // Any progress dialog opened for start, stop or clear is dismissed once fresh
                    // data arrives.
                    fragment.dismissProgressDialog();
                    if (fragment.adapter != null) {
                        fragment.adapter.setData(fragment.downloadedTasks,
                                fragment.fileMap);
                        fragment.updateBottomViews();
                    }
                    if (fragment.adapter != null) {
                        // The adapter is notified after its data and the bottom views are updated.
                        fragment.getRecyclerViewDelegate().notifyAdapter(fragment.adapter);
                    }
                    break;
                }
                case MSG_RELOAD_ALL: {
                    // Before the views exist the reload is postponed by 1000 ms and retried, with
                    // at most one retry pending.
                    if (fragment.viewCreated) {
                        fragment.reloadAll();
                    } else {
                        fragment.uiHandler.removeMessages(MSG_RELOAD_ALL);
                        fragment.uiHandler.sendEmptyMessageDelayed(MSG_RELOAD_ALL, 1000);
                    }
                    break;
                }
                case MSG_INIT_DOWNLOAD_PROGRESS_LISTENER: {
                    if (fragment.viewCreated) {
                        // One callback object is registered for both holder types and stored so
                        // onDestroyView can remove it; the refresh then shows the current
                        // progress.
                        DownloadListenerHolder holder = new DownloadProgressCallback(fragment);
                        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), holder, true);
                        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType(), holder, true);
                        fragment.progressListener = holder;
                        fragment.requestRefresh(true, false);
                    } else {
                        // Retried every 1000 ms until setupFragment has run.
                        fragment.uiHandler.removeMessages(MSG_INIT_DOWNLOAD_PROGRESS_LISTENER);
                        fragment.uiHandler.sendEmptyMessageDelayed(MSG_INIT_DOWNLOAD_PROGRESS_LISTENER, 1000);
                    }
                    break;
                }

                default:
                    break;
            }

        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                             final int positionOffsetPixels) {
        // Swiping away from this page leaves edit mode.
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    @Override
    public void bindProgressListener() {
        // Removing first keeps at most one pending listener binding, so the callback is not
        // registered twice from queued duplicates.
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void onTabClick(View v, int position) {

    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public int getThisPage() {
        return 13;
    }

    /**
     * 开始下载 所有任务
     */
    private void resumeDownloads() {
        // Runs on the worker via DO_START_ALL; network, storage card and free space are checked in
        // order, and each failure dismisses the dialog and shows its own toast.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            dismissProgressDialog();
            showToast(R.string.b2p);
            return;
        }
        if (!DisplayUtils.hasSdcard()) {
            dismissProgressDialog();
            showToast(com.zaltatro.common.R.string.kg_no_sdcard);
            return;
        }
        if (!DisplayUtils.hasEnoughSpace()) {
            dismissProgressDialog();
            showToast(com.zaltatro.common.R.string.kg_no_enough_space);
            EasyTraceTask.traceNoEnoughSpace();
            return;
        }
        // Falls back to the database and engine when the first load has not filled these fields
        // yet.
        List<DownloadTask> downloadingTasks = this.downloadingTasks;
        if (downloadingTasks == null) {
            downloadingTasks = DownloadTaskDao.getDownloadingMusic(1);
        }
        List<KGDownloadingInfo> downloadingInfos = this.downloadingInfos;
        if (downloadingInfos == null) {
            downloadingInfos = DownloadManager2.getDownloadingInfos(defaultFileHolder);
        }

        // Without an adapter nothing is started and the dialog is dismissed.
        if (adapter == null) {
            dismissProgressDialog();
            return;
        }
        ArrayList<KGFile> willStartFiles = new ArrayList<>();
        // A task is picked when the engine has no record for it or its record is failed or
        // stopped; if several infos share a file id, the last one wins.
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = downloadingTasks.get(i);
            KGDownloadingInfo downloadingInfo = null;
            if (downloadingInfos != null) {
                for (int ii = 0; ii < downloadingInfos.size(); ii++) {
                    KGDownloadingInfo info = downloadingInfos.get(ii);
                    if (info.getFileId() == task.getFileId()) {
                        downloadingInfo = info;
                    }
                }
            }
            if (downloadingInfo == null
                    || downloadingInfo.getDownloadState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED
                    || downloadingInfo.getDownloadState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                // The file comes from fileMap first and from the engine when missing; tasks with
                // no file at all are skipped.
                KGFile file = fileMap.get(task.getFileId());
                if (file == null) {
                    file = DownloadManager2.getFile(task.getFileId());
                }
                if (file != null) {
                    willStartFiles.add(file);
                }
            }

        }
        // With nothing to start, only the dialog is dismissed.
        if (willStartFiles.size() > 0) {
            final List<DownloadTask> tasks = downloadingTasks;
            final List<KGDownloadingInfo> infos = downloadingInfos;
            startDownloadTasks(willStartFiles, tasks, infos);
        } else {
            dismissProgressDialog();
        }
    }

    private void startDownloadTasks(ArrayList<KGFile> willStartFileList,
                                    final List<DownloadTask> downloadingTasks, final List<KGDownloadingInfo> downloadingInfos) {
        // The fee controller checks the files, drives the progress dialog through this listener
        // and reports the permitted files in onFilesReady; the listener is replaced on each call.
        getFeeHelper().setListener(new MvDownloadFeeController.ProgressListener() {

            @Override
            public void onFilesReady(ArrayList<KGFile> fileList) {
                Map<Long, KGFile> filesMap = new HashMap<Long, KGFile>();
                // Indexed by file id so each downloading task can be checked against the permitted
                // files.
                for (KGFile file : fileList) {
                    filesMap.put(file.getFileId(), file);
                }
                for (int i = 0; i < downloadingTasks.size(); i++) {
                    DownloadTask task = downloadingTasks.get(i);
                    if (filesMap.containsKey(task.getFileId())) {
                        KGDownloadingInfo downloadingInfo = null;
                        if (downloadingInfos != null) {
                            for (int ii = 0; ii < downloadingInfos.size(); ii++) {
                                KGDownloadingInfo info = downloadingInfos.get(ii);
                                if (info.getFileId() == task.getFileId()) {
                                    downloadingInfo = info;
                                }
                            }
                        }

                        // With no engine record, a new engine download is started through
                        // finishMvDownload; otherwise the existing one is resumed by its key.
                        if (downloadingInfo == null) {
                            KGFile file = DownloadManager2.getFile(task.getFileId());
                            finishMvDownload(task, file);
                        } else {
                            DownloadManager2.resumeDownload(downloadingInfo.getKey());
                        }
                        // Every permitted task is set to state 6, whether it was resumed or
                        // started anew.
                        task.setState(6);
                    }
                }
                // The shared refresher and an immediate reload show the new states.
                DownloadRefresher.getInstance().refresh();
                requestRefresh(true, false);
            }

            @Override
            public void showProgress() {
                showProgressDialog();
            }

            @Override
            public void hideProgress() {
                dismissProgressDialog();
            }

            @Override
            public boolean isProgressShowing() {
                return isProgressDialogShowing();
            }
        });

        // Starts the fee check that leads to onFilesReady.
        getFeeHelper().startDownloadCheck(willStartFileList);
    }

    // 暂停下载 所有任务
    private void stopAndReset() {
        // Stops every engine download under the shared holder, then reloads immediately and
        // notifies the shared refresher.
        DownloadManager2.stopAll(defaultFileHolder);
        requestRefresh(true, false);
        DownloadRefresher.getInstance().refresh();
    }

    // 刷新
    final void requestRefresh(boolean immediate, boolean bindProgress) {
        // A refresh is posted when it is immediate, binds progress, or comes more than 1000 ms
        // after the last one; progress callbacks every 200 ms therefore cause about one loadData
        // per second.
        long time = System.currentTimeMillis();
        if (handler != null
                && (immediate || time - this.lastRefreshTime > waitTime || bindProgress)) {
            Message msg = handler.obtainMessage(DownloadLoadHandler.MSG_LOOP_GETDOWNLOAD_INFO, bindProgress);
            // Removing the pending refresh before sending collapses a burst into one load; the
            // bindProgress flag travels as msg.obj.
            handler.removeMessages(DownloadLoadHandler.MSG_LOOP_GETDOWNLOAD_INFO);
            handler.sendMessage(msg);
            // The timestamp moves only when a refresh is actually posted.
            this.lastRefreshTime = System.currentTimeMillis();
        }

    }

    public void deleteTasks(DownloadTask[] tasks) {
        // Returns for a null or empty array, or for a single task that is null or has mixId -1;
        // any array of two or more passes.
        if (tasks == null || tasks.length <= 1
                && (tasks.length != 1 || tasks[0] == null || tasks[0].getMixId() == -1L)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("mTitle",
                getString(com.zaltatro.common.R.string.kg_title_download_media));

        intent.putExtra("playlist", 0L);
        intent.putExtra("isedit", true);
        // Select mode is 3 when every adapter item is included, 1 for a single task and 2
        // otherwise; for example 2 of 5 gives 2 and 5 of 5 gives 3.
        int selectMode = tasks.length == adapter.getDataCount() ? 3 :
                (tasks.length == 1 ? 1 : 2);

        // Files missing from fileMap are left out of the intent, while all tasks are still passed
        // to deleteAudio.
        ArrayList<KGFile> files = new ArrayList<KGFile>();
        for (DownloadTask task : tasks) {
            KGFile file = fileMap.get(task.getFileId());
            if (file != null) {
                files.add(file);
            }
        }
        intent.putExtra("delete_select_mode", selectMode);
        intent.putExtra("delete_source_path", getSourcePath());
        intent.putExtra("delete_source_data", files);
        KGSystemUtil.deleteAudio(getContext(), tasks, 11, intent);
        // The adapter is redrawn at once; the rows disappear when a later refresh reloads the
        // data.
        getRecyclerViewDelegate().notifyAdapter(adapter);

    }

    public void deleteAllDownloaded() {
        if (adapter == null) {
            return;
        }
        // Sends every adapter task through the same deleteTasks path as a manual selection.
        deleteTasks(adapter.getAllTasks());
    }

    private void deleteAllTasks() {
        if (adapter == null) {
            return;
        }
        // A second call while deleting is true returns without doing anything.
        if (!deleting) {
            downloadStopped = true;
            deleting = true;
            DownloadTask[] tasks = adapter.getClearableTasks();
            if (tasks != null && tasks.length > 0) {
                // The progress dialog is requested only for more than five tasks; six shows it,
                // five does not. MSG_LOAD_LIST dismisses it when the next load is applied.
                if (tasks.length > 5) {
                    actionHandler.sendEmptyMessage(DownloadActionHandler.MSG_DO_SHOW_PROGRESS_DIALOG);
                }
                long[] fileIds = new long[tasks.length];
                for (int ii = 0; ii < fileIds.length; ii++) {
                    fileIds[ii] = tasks[ii].getFileId();
                }
                // Stops every engine download under the shared holder, not only the tasks being
                // cleared, before their rows are deleted by file id.
                DownloadManager2.stopAll(defaultFileHolder);
                DownloadTaskDao.deleteDownloadTaskByFileIds(fileIds);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.remove_from_download_manager"));
                // A non-immediate refresh, so it is dropped if another refresh was posted within
                // the last 1000 ms.
                requestRefresh(false, false);
            }
            // Reset on every pass through the guard, including when there is nothing to clear.
            deleting = false;

        }
    }


    /**
     * 判断下载列表是否为空
     *
     * @return true-为空 false-不为空
     */
    private boolean isDownloadingEmpty() {
        List<DownloadTask> downloading = this.downloadingTasks;
        if (downloading == null) {
            downloading = DownloadTaskDao.getDownloadingMusic(1);
        }
        // Null, an empty list, or a single placeholder with mixId -1 all count as empty.
        return downloading == null || downloading.size() == 0 || (downloading.size() == 1 && downloading.get(0).getMixId() == -1);
    }

    private void confirmClearAll() {
        if (isDownloadingEmpty()) {
            return;
        }
        // The dialog is built once and reused on later calls.
        if (clearDialog == null) {
            clearDialog = createClearDialog();
        }
        clearDialog.show();
    }

    // 刷新Adapter的内容
    private void refreshAdapter() {
        // Notifies the adapter while holding lock, the same monitor the all-stop broadcast takes.
        synchronized (lock) {
            getRecyclerViewDelegate().notifyAdapter(adapter);
        }
    }


    /**
     * 不断刷新的一个动作 1.获取datbase和file里面的数值，并相对应存放在downloadtask中 2.更新节目显示
     *
     * @param msg
     */
    private void loadData(Message msg) {
        // Until reloadAll creates the adapter, refresh requests return here without querying
        // anything.
        if (adapter == null) {
            return;
        }
        long startTime = System.currentTimeMillis();

        // The adapter's monitor is held while both task lists, fileMap and the engine snapshot are
        // replaced.
        synchronized (adapter) {
            List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(defaultFileHolder);
            if (DebugLog.isDebug) {
                DebugLog.info("BLUE", "MSG_LOOP_GETDOWNLOAD_INFO " + (downloadingInfos == null ? "null" : downloadingInfos.size() + ""));
            }
            downloadedTasks = queryDownloadedTasks();
            downloadingTasks = queryDownloadingTasks();

            List<DownloadTask> totalTaskList = new ArrayList<>();
            totalTaskList.addAll(downloadedTasks);
            // Here fileMap is built only from downloaded tasks, while loadDownloadedList also
            // includes downloading ones.
            fileMap = DownloadManager2.getFiles(toFileIds(totalTaskList));

            // Every downloading task is first set to stopped, then only tasks with a downloading
            // or waiting engine record get its sizes, offset and state; for example a downloading
            // A is updated while a failed B stays stopped.
            if (downloadingInfos != null && downloadingInfos.size() != 0) {
                for (int i = 0; i < downloadingTasks.size(); i++) {
                    DownloadTask task = downloadingTasks.get(i);
                    task.applyDownloadState(DownloadState.FILE_DOWNLOAD_STATE_STOP);
                }

                for (KGDownloadingInfo info : downloadingInfos) {
                    DownloadTask task = null;
                    for (int j = 0; j < downloadingTasks.size(); j++) {
                        DownloadTask tmp = downloadingTasks.get(j);
                        if (tmp.getFileId() == info.getFileId()) {
                            task = tmp;
                            break;
                        }
                    }

                    // Infos with no matching task, or in any state other than downloading or
                    // waiting, are skipped.
                    if (task == null ||
                            (info.getDownloadState() != DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING &&
                                    info.getDownloadState() != DownloadState.FILE_DOWNLOAD_STATE_WAITING))
                        continue;
                    task.setFileSize(info.getFileSize());
                    task.setStartOffset(info.getOffset());
                    task.setDownloadSize(info.getDownloadSize());
                    task.applyDownloadState(info.getDownloadState());
                }
            } else {
                // With no engine records at all, every downloading task is shown as stopped.
                for (int i = 0; i < downloadingTasks.size(); i++) {
                    DownloadTask task = downloadingTasks.get(i);
                    task.applyDownloadState(DownloadState.FILE_DOWNLOAD_STATE_STOP);
                }
            }
            // The new snapshot is what findDownloadingInfo, isItemHandled and resumeDownloads
            // search afterwards.
            this.downloadingInfos = downloadingInfos;
        }
        long endTime = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("DownloadManagerFragment", "load dbtime :" + (endTime - startTime));
        }

        // Hands the result to the view handler, which updates the adapter and the bottom views.
        uiHandler.sendEmptyMessage(DownloadDataHandler.MSG_LOAD_LIST);
    }

    /*
    当皮肤改变时,调用
     */
    @Override
    public void onSkinColorChanged() {
        super.onSkinColorChanged();
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // A full skin change redraws every row and recolors the recommendation header.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        applySkinColors();
    }

    /*
    广播用于接收其它地方对本页产生影响相关的操作。
     */

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Refresh, delete-finished and download-finished broadcasts force an immediate reload.
            if ("com.zaltatro.android.action.download_list_refresh".equals(action)
                    || "com.zaltatro.android.delete_audio_over".equals(action)
                    || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                    || "com.zaltatro.android.action.download_mv_complete".equals(action)) {
                requestRefresh(true, false);
            } else if ("com.zaltatro.android.music.listchanged".equals(action)
                    || "com.zaltatro.android.music.playbackend".equals(action)) {
                // Playback changes only redraw the rows; the data is not reloaded.
                getRecyclerViewDelegate().notifyAdapter(adapter);
            } else if ("com.zaltatro.android.action.all_download_stop".equals(action)) {
                // Under lock, downloadStopped is cleared and DO_STOP_ALL is posted to the worker
                // after one second.
                synchronized (lock) {
                    downloadStopped = false;
                    handler.sendEmptyMessageDelayed(DownloadLoadHandler.DO_STOP_ALL, 1000L);
                }
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                getRecyclerViewDelegate().notifyAdapter(adapter);
            } else if ("com.zaltatro.android.add_mv_to_download_manager".equals(action)) {
                // Adding a video uses the throttled refresh, so it may be dropped within a second
                // of the previous one.
                requestRefresh(false, false);
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                // Login forces a refresh and also sets bindProgress on the posted message.
                requestRefresh(true, true);
            } else if ("com.zaltatro.android.action.vip_state_change".equals(action)) {
                requestRefresh(true, true);
            } else if ("com.zaltatro.android.user_logout".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)) {
                requestRefresh(true, false);
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only connectivity changes are handled; the delegate may be null, so it is checked
            // first.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (getRecyclerViewDelegate() != null) {
                    getRecyclerViewDelegate().notifyAdapter(adapter);
                }
            }
        }
    };

    public void onListItemClick(KGRecyclerView l, View v, int position, long id) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOAD_MANAGER_CLICK);
        task.setFt("视频");
        task.setSvar1("点击视频");
        task.setSvar2("已下载");

        // The player opens before the click is reported.
        openMvPlayer(v, position);
        StatisticsReporter.report(task);
    }

    /**
     * Created lazily by getFeeHelper; startDownloadTasks replaces its listener and onDestroyView
     * releases it.
     */
    private MvDownloadFeeController feeHelper;

    public MvDownloadFeeController getFeeHelper() {
        if (feeHelper == null) {
            // The hosting activity must be an AbsFrameworkActivity, or this cast throws.
            feeHelper = new MvDownloadFeeController(this,
                    (AbsFrameworkActivity) getActivity());
        }
        return feeHelper;
    }

    @Override
    public void refreshState() {
        // Part of the view contract; the start-all work runs in resumeDownloads on the worker
        // looper.
        handler.sendEmptyMessage(DownloadLoadHandler.DO_START_ALL);
    }

    @Override
    public boolean isItemHandled(View view, final int position) {
        // Returning false leaves the click unconsumed: offline mode, a placeholder task or a task
        // the engine is not downloading all return false.
        if (!UserPrefs.isOnlineMode()) {
            return false;
        }

        // Looked up by adapter position; a null task or one with mixId -1 is not handled.
        DownloadTask downloadTask = adapter.getTaskAt(position);
        if (downloadTask == null || !(downloadTask instanceof DownloadTask) || downloadTask.getMixId() == -1) {
            return false;
        }
        // Only an active engine download is paused here; true is returned before the pause
        // actually runs in the background.
        if (!DownloadManager2.isDownloading(downloadTask.getFileId(), defaultFileHolder)) {
            return false;
        }
        final DownloadTask finalDownloadTask = downloadTask;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The download state is checked again under the task's lock, because it may change
                // between the tap and the background run.
                synchronized (finalDownloadTask) {
                    if (DownloadManager2.isDownloading(finalDownloadTask.getFileId(), defaultFileHolder)) {
                        // 这里获取的具体file 的holder 类型
                        KGDownloadingInfo downloadingInfo = null;
                        if (downloadingInfos != null) {
                            for (KGDownloadingInfo info : downloadingInfos) {

                                if (info == null) {
                                    continue;
                                }
                                if (info.getFileId() == finalDownloadTask.getFileId()) {
                                    downloadingInfo = info;
                                }
                            }
                        }

                        // The engine pause needs a matching record in the last snapshot; without
                        // one, only the in-memory state changes.
                        if (downloadingInfo != null) {
                            DownloadManager2.pauseDownload(downloadingInfo.getKey());
                        }
                        // The task is marked state 5 right away and an immediate reload shows it.
                        finalDownloadTask.setState(5);
                        requestRefresh(true, false);
                    }
                }
            }
        });
        return true;
    }

    public void showProgressDialog() {
        // The body runs through runOnUiThread, so worker code can call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new KGProgressDialog(getContext());
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    // The back key cancels a pending fee check; the listener returns false and the
                    // dialog is not cancelable, so it stays until dismissed.
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (feeHelper != null) {
                                    feeHelper.cancel();
                                }
                            }
                            return false;
                        }
                    });
                    progressDialog.setLoadingText(R.string.d0p);
                }
                if (!progressDialog.isShowing()) {
                    // The dialog is shown only while the fragment is alive.
                    if (isAlive()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public boolean isProgressDialogShowing() {
        // Reads the dialog directly, without switching threads.
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Dismissal errors are swallowed, so a dialog whose window is already gone
                    // does not crash the screen.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public List<DownloadTask> getTasks() {
        // The live list that loads and engine callbacks update; null before the first load.
        return downloadingTasks;
    }

    @Override
    public DownloadTask getTaskAt(View view, int position) {
        Object task = adapter.getTaskAt(position);
        // Returns null for any position that does not hold a DownloadTask.
        return task instanceof DownloadTask ? (DownloadTask) task : null;
    }

    @Override
    public void handleItemClick(View view, int position) {
        openMvPlayer(view, position);
    }

    @Override
    public void showNetworkUnavailable() {
        showToast(R.string.no_network_toast);
    }

    private void openMvPlayer(final View v, final int position) {
        // Returns for a missing task or one with file id -1; nothing plays unless fileMap also has
        // its file.
        DownloadTask task = adapter.getTaskAt(position);
        if (task == null || !(task instanceof DownloadTask)
                || task.getFileId() == -1) {
            return;
        }

        // Source path with the MV segment appended; the same value is stored in every MV entry and
        // passed to the player.
        String from = SourcePathTracer.getInstance().append(getSourcePath()).append("MV").toString();
        KGFile file = fileMap.get(task.getFileId());
        if (file != null) {
            String title = TextUtils.isEmpty(file.getMvName()) ? file.getFileName() : file.getMvName();
            ArrayList<MV> mvList = new ArrayList<>();
            // The play list holds every downloaded task with a known file, each titled with its MV
            // name or the file name when that is empty.
            if (downloadedTasks != null && downloadedTasks.size() > 0) {
                for (DownloadTask task1 : downloadedTasks) {
                    KGFile kgFile = fileMap.get(task1.getFileId());
                    if (kgFile != null) {
                        MV MV = new MV(from);
                        MV.setMvName(TextUtils.isEmpty(kgFile.getMvName()) ? kgFile.getFileName() : kgFile.getMvName());
                        MV.setMvHash(kgFile.getMvHash());
                        MV.setSingerName(kgFile.getSingerName());
                        mvList.add(MV);
                    }
                }
            }

            // When no downloaded task has a file, a one-item list with the tapped file is used.
            if (mvList.size() <= 0) {
                MV MV = new MV(from);
                MV.setMvName(title);
                MV.setMvHash(file.getMvHash());
                MV.setSingerName(file.getSingerName());
                mvList.add(MV);
            }

            // The start index is found by title, so the tapped title must be built the same way as
            // the list entries above.
            new MvBatchDownloader().play(MvBatchDownloader.indexOf(mvList, title), from, 0, "", -1);
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAY_DOWNLOADED_MV));
        }
    }

    private void finishMvDownload(DownloadTask task, KGFile file) {
        if (file == null) {
            return;
        }
        // The holder keeps the task's own holder type and reuses the shared holder's name.
        FileHolder holder = FileHolderFactory.create(task.getHolderType(), defaultFileHolder.getName());
        // Starts an engine download for the file; a null job or non-zero error code stops here,
        // leaving the database unchanged.
        KGDownloadJob downloadJob = DownloadManager2.download(file, holder, true);
        if (downloadJob == null || downloadJob.getErrorCode() != 0) {
            return;
        }
        // Local copies of the same MV are removed before the task is marked finished.
        DownloadManagerProgressListener.deleteLocalSameMV(file);
        DownloadTaskDao.finishDownloadTaskState(file.getFileId(), 1);
        KGApplication.showMsg(KGCommonApplication.getContext().getString(
                R.string.xv, FileUtils2.getFileName(file
                        .getFilePath())),  R.drawable.dp0);
        // The completion broadcast carries the file key; downloadReceiver turns it into an
        // immediate refresh.
        Intent intent = new Intent("com.zaltatro.android.action.download_mv_complete");
        intent.putExtra("key", file.getKey());
        BroadcastHelper.sendBroadcast(intent);
    }

    private long[] toFileIds(List<DownloadTask> tasks) {
        // Returns null rather than an empty array for a null or empty list.
        if (tasks == null || tasks.size() <= 0) {
            return null;
        }
        long[] fileIds = new long[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            fileIds[i] = tasks.get(i).getFileId();
        }
        return fileIds;
    }

    final KGDownloadingInfo findDownloadingInfo(long mixId) {
        // The argument is compared with each info's file id; the first match is returned, and null
        // when no snapshot exists yet.
        List<KGDownloadingInfo> infos = downloadingInfos;
        if (infos == null) {
            return null;
        }
        for (KGDownloadingInfo info : infos) {
            if (info.getFileId() == mixId) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void onTitleClick(View v) {
        if (recyclerView != null) {
            getRecyclerViewDelegate().scrollToPosition(0);
        }
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // Any non-zero screen state closes the title's popup menu.
        if (state != 0 && getTitleDelegate() != null) {
            getTitleDelegate().hidePopupMenu();
        }
    }

    public static class DownloadProgressCallback extends DownloadListenerHolder.DownloadListener2 {
        /**
         * Weak reference so the engine's registration does not keep the fragment alive; callbacks
         * after collection are ignored.
         */
        private WeakReference<DownloadedMVManagerFragment> fragRef;

        public DownloadProgressCallback(DownloadedMVManagerFragment fragment) {
            this.fragRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(long fileId, KGDownloadingInfo downloadingInfo) throws RemoteException {
            // Both callbacks forward only while the fragment is still referenced.
            if (fragRef != null) {
                DownloadedMVManagerFragment fragment = fragRef.get();
                if (fragment != null)
                    fragment.onDownloadProgressChanged(downloadingInfo);
            }
        }

        @Override
        public void onStateChanged(long fileId, KGDownloadingInfo downloadingInfo, int reason) throws RemoteException {
            if (fragRef != null) {
                DownloadedMVManagerFragment fragment = fragRef.get();
                if (fragment != null)
                    fragment.onDownloadStateChanged(downloadingInfo, reason);
            }
        }

    }

    @Override
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        try {
            DataCollector.getInstance().collectItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        onListItemClick(parent, view, position, id);
    }

    private void onDownloadStateChanged(KGDownloadingInfo downloadingInfo, int reason) {
        DownloadTask task = null;
        // Only tasks in the downloading list are updated; an info with no matching file id is
        // ignored.
        for (DownloadTask task1 : downloadingTasks) {
            if (task1.getFileId() == downloadingInfo.getFileId()) {
                task = task1;
                break;
            }
        }
        if (task == null) {
            return;
        }

        // Downloading updates memory only, as state 2; waiting (6), stopped or failed (5) and
        // succeeded (3) are also saved to the database with the reason.
        switch (downloadingInfo.getDownloadState()) {
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                task.setState(2);
                break;
            case FILE_DOWNLOAD_STATE_WAITING:
                task.setState(6);
                DownloadTaskDao.updateDownloadState(downloadingInfo, task.getMixId(), task.getHash(), task.getDownloadType(), task.getQuality(), reason);
                break;
            case FILE_DOWNLOAD_STATE_STOP:
            case FILE_DOWNLOAD_STATE_FAILED:
                task.setState(5);
                DownloadTaskDao.updateDownloadState(downloadingInfo, task.getMixId(), task.getHash(), task.getDownloadType(), task.getQuality(), reason);
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                task.setState(3);
                DownloadTaskDao.updateDownloadState(downloadingInfo, task.getMixId(), task.getHash(), task.getDownloadType(), task.getQuality(), reason);
                break;
            default:
                break;
        }
        // Every state change forces an immediate reload, bypassing the one-second throttle.
        requestRefresh(true, false);
    }

    private void onDownloadProgressChanged(KGDownloadingInfo downloadingInfo) {
        if (downloadingInfo == null) {
            return;
        }
        // Known infos are updated in place; an unknown one is added to the snapshot only when its
        // file type is 8 or 10.
        KGDownloadingInfo finded = findDownloadingInfo(downloadingInfo.getFileId());
        if (finded == null) {
            KGFile file = FileQuery.getKGFile(downloadingInfo.getFileId());
            if (file != null && (file.getFileType() == 8 || file.getFileType() == 10)) {
                if (DebugLog.isDebug) {
                    DebugLog.info("BLUE", "MV " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadSize() + "/" + downloadingInfo.getFileSize());
                }
                if (downloadingInfos != null) {
                    // A new list replaces the old one instead of adding in place, so code
                    // iterating the previous snapshot on another thread does not see it change.
                    List<KGDownloadingInfo> infos = new ArrayList<>(downloadingInfos);
                    infos.add(downloadingInfo);
                    downloadingInfos = infos;
                } else {
                    List<KGDownloadingInfo> infos = new ArrayList<>();
                    infos.add(downloadingInfo);
                    downloadingInfos = infos;
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.info("BLUE", "Music " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadSize() + "/" + downloadingInfo.getFileSize());
                }
            }
        } else {
            // Size, percent, offset and speed are copied into the record that the rows and
            // findDownloadingInfo read.
            finded.setDownloadedSize(downloadingInfo.getDownloadSize());
            finded.setPercent(downloadingInfo.getPercent());
            finded.setOffset(downloadingInfo.getOffset());
            finded.setSpeed(downloadingInfo.getSpeed());
        }
        // 刷新时不用显示进度条
        requestRefresh(false, false);
    }

    private void adjustMoreView() {
        // Returns when the recommendation layout or its "more" view does not exist yet.
        if (recommendHelper == null || recommendHelper.getLayout() == null
                || recommendHelper.getLayout().getMoreView() == null) {
            return;
        }

        SkinCommonIconText moreView = recommendHelper.getLayout().getMoreView();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) moreView.getLayoutParams();

        // 50 dp bottom margin below the "more" view, no top margin, and height wrapping the
        // content.
        lp.bottomMargin = DisplayUtils.dip2px(50);
        lp.topMargin = 0;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Padding is 10 dp on the left and right and 24 dp on the top and bottom.
        int padding2px = DisplayUtils.dip2px(10);
        int padding24px = DisplayUtils.dip2px(24);
        moreView.setPadding(
                padding2px,
                padding24px,
                padding2px,
                padding24px
        );
    }

}
