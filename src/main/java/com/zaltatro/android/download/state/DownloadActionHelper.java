/*
 * Drives a download-queue screen. It checks network and storage before a download, queries fee
 * status for the queued tasks, and writes the resulting pay status back to each task and to the
 * database. It sorts queued tasks into display groups and starts, pauses, retries or deletes
 * single downloads. It also shows the login, member, purchase, delete, quality-fallback and
 * loading dialogs. Every method works through one DownloadState passed in at construction, which
 * holds the fee cache by hash, the music and name maps, the downloading infos, the task lists and
 * the dialogs, and calls DownloadListView to read the current tasks and redraw. Slow work runs on
 * BackgroundExecutor or an Rx io scheduler and UI work goes back through the fragment's
 * runOnUiThread, while release() unsubscribes pending fee queries and dismisses every dialog.
 */
package com.zaltatro.android.download.state;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadFileValidator;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.DownloadResult;
import com.zaltatro.android.download.DownloadTaskGroup;
import com.zaltatro.android.download.downloading.DownloadingSubBaseFragment;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.FileManagerHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees.mediastore.entity.MediaOptions;
import com.zaltatro.common.musicfees.helper.FeeDisplayHelper;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.statistics.task.item.DeleteStatisticsItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.utils.LimitQuotaUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker;
import com.zaltatro.framework.musicfees.download.ChangeSongDownloader;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.ui.dialog3.FeeOptionDialog;
import com.zaltatro.framework.musicfees.ui.dialog3.GravityTextBuilder;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.netstate.NetworkStateHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.operator.DownExtraInfoBiManager;
import com.zaltatro.framework.setting.comment.DownExtraInfoStore;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.entity.KpiEventDetail;
import com.zaltatro.framework.statistics.paylog.StatsSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no queue data of its own. Apart from the three collaborators and refreshRunnable,
 * everything it reads or changes lives in the DownloadState, so several methods see each other's
 * results only through that object.
 */
public class DownloadActionHelper {

    /**
     * fragment supplies contexts, the UI thread, toasts and strings. state is the mutable store
     * for caches, task lists, counters and dialogs. listView is asked for task lists and told to
     * redraw.
     */
    private DelegateFragment fragment;
    private DownloadState state;
    private DownloadListView listView;

    public DownloadActionHelper(DelegateFragment fragment, DownloadState state, DownloadListView listView) {
        this.fragment = fragment;
        this.state = state;
        this.listView = listView;
    }

    /**
     * Checks run in a fixed order: connectivity, then SD card, then free space. The first failure
     * shows its own toast and returns false, so at most one toast appears per call. Only the space
     * failure also reports an EasyTraceTask.
     */
    public boolean canDownload() {
        if (!DisplayUtils.isNetworkConnected(this.getBaseActivity())) {
            this.showToast(com.zaltatro.android.remix.R.string.b2p);
            return false;
        } else if (!DisplayUtils.isSdCardAvailable()) {
            this.showToast(com.zaltatro.common.R.string.kg_no_sdcard);
            return false;
        } else if (!DisplayUtils.hasEnoughSpace()) {
            this.showToast(com.zaltatro.common.R.string.kg_no_enough_space);
            EasyTraceTask.report();
            return false;
        }
        return true;
    }

    /**
     * Produces two alpha pulses from 0.6 down to 0.2 and back. reverseAnimator is posted 400 ms
     * after the call and runs 1600 ms; when it ends it starts animator, which waits its own 400 ms
     * start delay and runs another 1600 ms. The whole sequence therefore spans about 4000 ms.
     * Neither animator is returned, so the caller cannot stop them.
     */
    public void blinkAlpha(final KGTransTextView view, Handler UiHandler) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0.6f, 0.2f, 0.6f);
        animator.setDuration(1600);
        animator.setStartDelay(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator _animation) {
                // The cast to float works because ofFloat yields Float values that auto-unbox
                // here.
                view.setAlpha((float) _animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator _animation) {
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                // Puts the view back at its resting alpha of 0.6 once the second pulse finishes or
                // is cancelled.
                view.setAlpha(0.6f);
            }

            @Override
            public void onAnimationCancel(Animator _animation) {
                view.setAlpha(0.6f);
            }

            @Override
            public void onAnimationRepeat(Animator _animation) {

            }
        });
        final ValueAnimator reverseAnimator = ValueAnimator.ofFloat(0.6f, 0.2f, 0.6f);
        reverseAnimator.setDuration(1600);
        reverseAnimator.setInterpolator(new LinearInterpolator());
        reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator _animation) {
                view.setAlpha((float) _animation.getAnimatedValue());
            }
        });
        reverseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator _animation) {
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                // Chains the second pulse onto the end of the first, so the two never run at the
                // same time on the same view.
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator _animation) {
                view.setAlpha(0.6f);
            }

            @Override
            public void onAnimationRepeat(Animator _animation) {

            }
        });

        // The first pulse is delayed through the caller's handler instead of setStartDelay, so
        // UiHandler must belong to the thread that owns the view.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reverseAnimator.start();
            }
        }, 400);

    }

    /**
     * 查询购买状态。
     */
    public void fetchDownloadInfo(boolean needRefresh) {
        // Delegates with viaMusicPackage false, so the query goes through FeeListUtils instead of
        // MixPrivilegeUtils.
        fetchDownloadInfo(needRefresh, false);
    }

    /**
     * Queries fee data for the shown tasks, rebuilds state.cacheByKey from it, then recomputes pay
     * status for state.pendingTasks. Both query paths return their FeeResponse directly, so the
     * calling thread waits for the result. With no network the method returns at once: the cache,
     * the maps and the list stay untouched and no refresh happens, even when needRefresh is true.
     */
    public void fetchDownloadInfo(boolean needRefresh, final boolean viaMusicPackage) {
        if (!NetworkChecker.isNetworkAvailable()) {
            return;
        }
        final List<DownloadTask> allTasks = listView.getCurrentTasks();
        List<DownloadTask> tasks = new ArrayList<>();
        for (DownloadTask downloadTask : allTasks) {
            // Tasks with priority 1 or with referer "kUgcUpload" never get a fee query. If every
            // task is filtered out, nothing in state changes.
            if (downloadTask.getPriority() == 1) {
                continue;
            }
            if ("kUgcUpload".equals(downloadTask.getReferer())) {
                continue;
            }
            tasks.add(downloadTask);
        }
        if (tasks.size() > 0) {
            // DownloadTaskGroup derives musicById, nameById, feeList and keyMap from the filtered
            // tasks. The two maps are stored before the query, so updatePayStatus can still use
            // them when the query fails and leaves the old cache in place.
            DownloadTaskGroup group = new DownloadTaskGroup(tasks);
            state.musicById = group.musicById;
            state.nameById = group.nameById;
            FeeResponse response = null;
            List<FeeResult> feeList = group.feeList;
            // viaMusicPackage chooses MixPrivilegeUtils with uncached, offline media options;
            // otherwise FeeListUtils is used. Both pass the scene "download" and the current user
            // id.
            if (viaMusicPackage) {
                response = MixPrivilegeUtils.queryFeeResponse(feeList, "", "download", 0, CurrentUserIdProvider.getCurrentUserId(),
                        MediaOptions.create().setCached(false).setOffline(true));
            } else {
                FeeListUtils feeListUtils = new FeeListUtils();
                response = feeListUtils.queryFees(feeList, "", "download", 0, CurrentUserIdProvider.getCurrentUserId());
            }
            // Only a response with status 1 is used. Any other status, or null, leaves the cache
            // and the task priorities as they were and skips the refresh.
            if (response != null && response.getStatus() == 1) {
                List<SongInfo2> info2s = response.getData();
                // Results are paired with requests by position: the i-th SongInfo2 belongs to the
                // i-th FeeResult. The cache is therefore rebuilt only when the counts match. If 3
                // fees were requested and 2 came back, the old cache is kept, and updatePayStatus
                // below still runs against it.
                if (info2s != null && info2s.size() == feeList.size()) {
                    state.cacheByKey.clear();
                    HashMap<String, String> keyMap = group.keyMap;
                    for (int i = 0; i < info2s.size(); i++) {
                        // keyMap turns each FeeResult's fee key into the cacheByKey key.
                        // updatePayStatus, buildDownloadResult and handleAlbumIntent later look
                        // entries up by music or file hash, so the mapped value has to match those
                        // hashes.
                        String feeKey = keyMap.get(feeList.get(i).getFeeKey());
                        state.cacheByKey.put(feeKey, info2s.get(i));
                    }
                }
                // Pending tasks get their pay status recomputed whenever the response succeeds;
                // needRefresh only decides whether the list is redrawn.
                updatePayStatus(state.pendingTasks);
                if (needRefresh) {
                    listView.refreshListUI();
                }
            }
        }
    }

    /**
     * Recomputes each task's priority from its cached SongInfo2 through
     * DownloadErrorChecker.checkPayStatus, applies two overrides, and writes the result to the
     * task and to the database. It does nothing for a null or empty list, for a null musicById,
     * for an empty cache, or when the first task has end offset -1, the entry isDownloadListEmpty
     * treats as no real task.
     */
    public void updatePayStatus(List<DownloadTask> tasks) {
        if (tasks == null || state.musicById == null) {
            return;
        }
        if (tasks.size() <= 0) {
            return;
        }
        if (tasks.get(0).getEndOffset() == -1) {
            return;
        }

        if(state.cacheByKey.size() <= 0){
            return;
        }

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            // The task's end offset serves as the music id, and the music's hash then keys the fee
            // cache. A task missing from either map keeps its current priority and is not written.
            KGMusic music = state.musicById.get(task.getEndOffset());
            if (music != null) {
                SongInfo2 songInfo = state.cacheByKey.get(music.getHash());
                if (songInfo != null) {
                    int priority = DownloadErrorChecker.checkPayStatus(songInfo);
                    // Overrides: a computed 5 becomes 3 when the song's album id is in
                    // state.selectedIds, which handleAlbumIntent and parseAlbumIds fill. A
                    // computed 1 stays 7 when the task already had 7. Example: a task with
                    // priority 7 whose status computes to 1 is written back as 7, not 1.
                    if (priority == 5) {
                        int albumId = songInfo.getAlbumId();
                        if (state.selectedIds.contains(albumId)) {
                            priority = 3;
                        }
                    } else if (priority == 1) {
                        if (task.getPriority() == 7) {
                            priority = 7;
                        }
                    }
                    task.setPriority(priority);
                    // The database row is addressed by getTotalSize(), the same value this class
                    // matches against file ids everywhere else.
                    DownloadTaskDao.updateDownloadTaskPayStatusCode(task.getTotalSize(), priority);
                }
            }
        }
    }


    //全部变调下载
    public void allChangeDownload(List<DownloadTask> tasks) {
        // Only tasks with error type 20 (see isUnavailable) are reset to 0. They are saved in one
        // batch, and the database is not touched when no task qualifies.
        List<DownloadTask> tasklist = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (isUnavailable(task)) {
                task.setErrorType(0);
                tasklist.add(task);
            }
        }
        if (!tasklist.isEmpty()) {
            DownloadTaskDao.updateDownloadTasks(tasklist);
        }
    }

    /**
     * Error type 20 is the one case retryDownload and allChangeDownload clear back to 0 before
     * restarting.
     */
    public boolean isUnavailable(DownloadTask task) {
        return task.getErrorType() == 20;
    }


    /**
     * Prefers state.downloadingInfos when it is set and ignores holder in that case; otherwise it
     * asks DownloadManager2 for the holder's infos. The result is keyed by file id, null entries
     * are skipped, and a repeated id keeps the later info. A null source yields an empty map,
     * never null.
     */
    public HashMap<Long, KGDownloadingInfo> getDownloadingInfoMap(FileHolder holder) {
        final List<KGDownloadingInfo> downloadingInfos;
        if (state.downloadingInfos != null) {
            downloadingInfos = state.downloadingInfos;
        } else {
            downloadingInfos = DownloadManager2.getDownloadingInfos(holder);
        }
        HashMap<Long, KGDownloadingInfo> downloadingInfoMap = new HashMap<>();
        if (downloadingInfos != null) {
            for (KGDownloadingInfo downloadingInfo : downloadingInfos) {
                if (downloadingInfo != null) {
                    downloadingInfoMap.put(downloadingInfo.getFileId(), downloadingInfo);
                }
            }
        }
        return downloadingInfoMap;
    }


    /**
     * Returns true only when every entry in the list is a non-null task with end offset other than
     * -1, priority 1 and referer "change_down" (any case). Null or -1 entries are skipped but the
     * count is still compared with the full size, so one such entry makes the result false.
     * Example: 3 entries, one null, two matching gives count 2 against size 3, so false. A null or
     * empty list, or an enabled change download, also gives false.
     */
    public boolean resetVipTasks(List<DownloadTask> downloadTasks) {
        boolean resetTask = false;
        if (downloadTasks == null || downloadTasks.size() < 1) {
            return resetTask;
        }
        // 变调下载功能打开的情况下，不重置
        if (ChangeSongDownloader.isChangeDownloadEnabled()) {
            return resetTask;
        }
        int size = downloadTasks.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            DownloadTask task = downloadTasks.get(i);
            if (task != null && task.getEndOffset() != -1) {
                // The loop stops at the first task that does not match, since one mismatch already
                // makes count fall short of size.
                if (task.getPriority() == 1) {
                    if ("change_down".equalsIgnoreCase(task.getReferer())) {
                        count++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (count == size) {
            resetTask = true;
        }
        return resetTask;
    }

    /**
     * Returns 0, 1 or 2. It returns 0 when the list is null or empty, when the user owns both the
     * highest and the super quality, or as soon as a counted task has a priority other than 1.
     * Otherwise 1 or 2 tells which missing quality the queue needs. As a side effect it sets
     * state.currentPath and state.lastTime from the first task that needs a quality the user does
     * not own.
     */
    public int checkQualityPrivilege(List<DownloadTask> tasks) {
        final int QUALITY_PRIVILEGE_ALL = 0;
        int isPrivi = 0;
        if (tasks == null || tasks.size() < 1) {
            return QUALITY_PRIVILEGE_ALL;
        }
        boolean isUserHighest = MusicFeesChecker.isQualityOwned(QualityLevel.QUALITY_HIGHEST.getValue());
        boolean isUserSuper = MusicFeesChecker.isQualityOwned(QualityLevel.QUALITY_SUPER.getValue());
        if (isUserHighest && isUserSuper) {
            // 用户全部拥有
            return QUALITY_PRIVILEGE_ALL;
        }

        // currentPath is cleared on every call that gets past the early returns, so it stays null
        // when no task needs a missing quality.
        state.currentPath = null;
        boolean vipHigh = false;
        boolean vipSuper = false;
        List<DownloadTask> vipburnTasks = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task == null || task.getEndOffset() == -1) {
                continue;
            }
            // Tasks that are music-cloud files already held by MusicCloudManager are ignored for
            // quality checks.
            if (MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset()) &&
                    isMusicCloudFile(task.getReferer())) {
                continue;
            }
            // One counted task with a priority other than 1 ends the whole check with 0, even if
            // earlier tasks were flagged. Special tasks are skipped before the quality checks.
            if (task.getPriority() != 1) {
                return QUALITY_PRIVILEGE_ALL;
            } else if (MusicFeeUtils.isSpecialTask(task) || MusicFeeUtils.isSpecialTaskType(task)) {
                continue;
            }

            // getRetryCount() is compared with QualityLevel values here, so on these tasks it
            // holds the requested quality.
            if (!vipHigh && task.getRetryCount() == QualityLevel.QUALITY_HIGHEST.getValue()) {
                vipHigh = true;
            }
            if (!vipSuper && task.getRetryCount() == QualityLevel.QUALITY_SUPER.getValue()) {
                vipSuper = true;
            }
            if ((!isUserHighest && (task.getRetryCount() == QualityLevel.QUALITY_HIGHEST.getValue()))
                    || (!isUserSuper && (task.getRetryCount() == QualityLevel.QUALITY_SUPER.getValue()))) {
                vipburnTasks.add(task);
            }
        }
        if (vipburnTasks.size() >= 1) {
            // The first task that needs a missing quality is looked up by source URL. Its hash
            // key, or "" when the file is missing, goes to currentPath, and its song id, or 0,
            // goes to lastTime.
            KGFile file = DownloadManager2.getFileByKey(vipburnTasks.get(0).getSourceUrl());
            state.currentPath = file != null ? file.getHashKey() : "";
            state.lastTime = file != null ? file.getSongId() : 0L;
        }

        // Example: the user owns neither quality and the queue has both kinds of task. With pay
        // mode 0 the result is 2; with pay mode 2 it is 1; with any other mode it falls through to
        // isPrivi, which is 1. If the user lacks only super quality and a super task exists, the
        // result is 2.
        boolean checkVipHigh = (!isUserHighest && vipHigh);
        boolean checkVipSuper = (!isUserSuper && vipSuper);
        if (checkVipHigh) {
            isPrivi = 1;
        }
        if (checkVipSuper) {
            if (!checkVipHigh || MusicFeesChecker.getPayMode() == 0) {
                return 2;
            }
            if (MusicFeesChecker.getPayMode() == 2) {
                return 1;
            }
        }
        return isPrivi;
    }

    public boolean isMusicCloudFile(String referer) {
        // Exact, case-sensitive match on "musicCloudFile"; a null or empty referer gives false.
        return !TextUtils.isEmpty(referer) && referer.equals("musicCloudFile");
    }


    /**
     * Walks the tasks and sorts them. Tasks whose file fails validation go to the purchase lists
     * of the result. Tasks with a valid file, or that are music-cloud tasks, are prepared and
     * marked ready (state 6), or marked 5 when AB_TEST_CHANGE_ENABLE is set. totalCount is the
     * full input size, including entries skipped by the filters below.
     */
    public DownloadResult buildDownloadResult(List<DownloadTask> downloadTasks,
                                              HashMap<Long, KGDownloadingInfo> downloadingInfoMap,
                                              boolean AB_TEST_CHANGE_ENABLE, boolean isAudioBook) {
        DownloadResult result = new DownloadResult();
        result.totalCount = downloadTasks.size();
        for (int i = 0; i < downloadTasks.size(); i++) {
            DownloadTask task = downloadTasks.get(i);
            if (task == null || task.getEndOffset() == -1) {
                continue;
            }
            //过滤变调下载任务
            if (task.getPriority() == 1 && ChangeSongDownloader.isChangeDownloadTask(task)) {
                continue;
            }
            // A priority-1 task that asks for super or highest quality the user does not own is
            // dropped, unless it is a music-cloud file already held. Special tasks are exempt from
            // this filter.
            if (!MusicFeeUtils.isSpecialTask(task) &&
                    !MusicFeeUtils.isSpecialTaskType(task) &&
                    (task.getRetryCount() == QualityLevel.QUALITY_SUPER.getValue() || task.getRetryCount() == QualityLevel.QUALITY_HIGHEST.getValue()) &&
                    task.getPriority() == 1 && !MusicFeesChecker.isQualityOwned(task.getRetryCount())) {
                if (!MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset()) ||
                        !isMusicCloudFile(task.getReferer())) {
                    continue;
                }
            }
            // Guests skip priority-1 tasks whose quality NetworkStateHelper reports as restricted.
            if (!UserPrefs.isValidUser() && NetworkStateHelper.isNetworkRestricted(task.getRetryCount()) && task.getPriority() == 1) {
                continue;
            }

            KGDownloadingInfo info = null;
            // info may stay null, yet it is still appended next to its task. This keeps
            // result.downloadingInfos index-aligned with result.downloadTasks, which
            // checkAndDownload relies on when it reads both lists by the same index.
            if (downloadingInfoMap.containsKey(task.getTotalSize())) {
                info = downloadingInfoMap.get(task.getTotalSize());
            }
            boolean isMusicCloudTask = MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset()) &&
                    isMusicCloudFile(task.getReferer());
            // Tasks with an invalid file take one of two purchase branches. Priority 4 joins
            // downloadTasks only when MusicFeeUtils finds it in the cached group. Priority 5 joins
            // waitingTasks. Any other priority is left out. For audio books, skippedCount grows
            // for both priorities whether or not the task was added.
            if (!DownloadFileValidator.isValidFile(task) && !isMusicCloudTask) {
                if (task.getPriority() == 4) {
                    if (MusicFeeUtils.isTaskInGroup(task.getTotalSize(), state.cacheByKey, state.nameById)) {
                        result.downloadTasks.add(task);
                        result.downloadingInfos.add(info);
                    }
                    if (isAudioBook) {
                        result.skippedCount++;
                    }
                } else if (task.getPriority() == 5) {
                    result.waitingTasks.add(task);
                    if (isAudioBook) {
                        result.skippedCount++;
                    }
                }
            } else {
                // The file is prepared and recorded only while AB_TEST_CHANGE_ENABLE is false.
                // When it is true the task is only marked state 5 and its file is left alone.
                if (!AB_TEST_CHANGE_ENABLE) {
                    KGFile file = DownloadManager2.getFileById(task.getTotalSize());
                    if (isMusicCloudTask && file != null) {
                        bindCloudFile(task, file);
                    }
                    if (file != null) {
                        // Fee type rules: audio books always get 1 plus the audio-book mark.
                        // Otherwise a non-cloud file with error type 20 gets 1, and a
                        // "change_down" referer then sets 9. Example: a change_down task whose
                        // file has error 20 ends with fee type 9.
                        if (isAudioBook) {
                            file.setFeeType(1);
                            PurchaseUtils.markAudioBook(file);
                        } else {
                            if (!isMusicCloudTask && file.getErrorType() == 20) {
                                file.setFeeType(1);
                            }
                            if ("change_down".equals(task.getReferer())) {
                                file.setFeeType(9);
                            }
                        }
                        file.setMimeType(task.getMimeType());
                        file.setExtraData(task.getExtraData());
                        // When the fee cache has entries, a limited song turns on free flow. An
                        // allowed song with a file hash, while FeeGate is enabled, gets the
                        // fee-gate flag, but only when the file has no extra info yet.
                        if (state.cacheByKey != null && state.cacheByKey.size() > 0) {
                            SongInfo2 songInfo2 = state.cacheByKey.get(file.getHashKey());
                            if (MusicFeeUtils.isLimitedSong(songInfo2)) {
                                file.setFreeFlow(true);
                            }
                            if (songInfo2 != null && !TextUtils.isEmpty(songInfo2.getFileHash())
                                    && FeeGate.isEnabled() && MusicFeeUtils.isAllowed(songInfo2)) {
                                if (TextUtils.isEmpty(file.getExtraInfo())) {
                                    file.setFeeGateFlag(true);
                                }
                            }
                        }
                    }
                    // The file is recorded even when getFileById returned null, and the task
                    // becomes state 6 either way.
                    DownloadErrorChecker.recordDownloadFile(task.getInitiator(), file);
                    //更新任务状态
                    task.setState(6);
                } else {
                    task.setState(5);
                }
            }
        }
        return result;
    }

    private void bindCloudFile(DownloadTask task, KGFile file) {
        // The music id used for the attachment is the task's end offset.
        MusicCloudHelper.attachFile(task.getEndOffset(), file);
    }

    public interface DoneCallback {
        /**
         * Called only when the buy-album dialog's DialogActionListener reports confirm while that
         * dialog is visible.
         */
        void onDone();
    }

    public void checkPrivilegeAndDownload(final DownloadResult result, final boolean onlyBuy) {
        // Same as checkAndDownload without a completion callback, so the buy-album confirm only
        // dismisses the dialog.
        checkAndDownload(result, onlyBuy, null);
    }

    /**
     * Chooses the next step for the tasks that need payment. A guest sees a login prompt. A
     * logged-in user without an active music membership sees the member dialog. A member whose
     * balance covers the batch gets a background fee query that prepares the files. A member whose
     * balance falls short sees a buy-album, upgrade or single-download dialog. When no task needs
     * payment, only a toast may appear.
     */
    public void checkAndDownload(final DownloadResult result, final boolean onlyBuy, final DoneCallback callback) {
        final List<KGMusic> songs = new ArrayList<>();
        // Must run first: it creates state.messageDialog if needed and resets its display
        // settings, so the branches below can configure it without null checks.
        showPayDialogPrepare();
        if (result.downloadTasks.size() > 0) {
            if (!UserPrefs.isValidUser()) {
                state.messageDialog.setMessage("下载队列中包含VIP歌曲，下载前请先登录");
                state.messageDialog.setPositiveHint("登录");
                state.messageDialog.setButtonMode(2);
                // Confirming opens the login screen and sets state.paused. Cancelling does
                // nothing.
                state.messageDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        openLoginActivity();
                        state.paused = true;
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOptionClick(DialogOption option) {

                    }
                });
                // This guard, repeated before each dialog here, keeps a dialog from showing on a
                // dead fragment or a finishing activity.
                if (isFragmentAlive() && getHostActivity() != null && !getHostActivity().isFinishing()) {
                    state.messageDialog.show();
                }
            } else if (!UserPrefs.isMusicVipActive()) {
                // The member dialog is shared, so the title set here replaces the previous one.
                // The 8 px text size applies only when onlyBuy is false.
                if (onlyBuy) {
                    getMemberDialog().setTitleText("VIP歌曲需要开通会员才可继续下载");
                } else {
                    getMemberDialog().setTitleText("VIP歌曲已暂停下载，开通会员即可畅享");
                    getMemberDialog().setTextSizePx(8f);
                }
                showOpenMemberDialog(result);
            } else {
                if (UserPrefs.isMusicVipActive()) {
                    // getVipDiscount() is compared with the number of tasks and appears as the
                    // remaining song count in the messages below. Example: a balance of 10 with 3
                    // tasks runs the fee query; a balance of 2 with 3 tasks goes to the dialogs.
                    if (UserPrefs.getVipDiscount() >= result.downloadTasks.size()) {
                        // map runs on an io thread and subscribe on the main thread. The
                        // Subscription is added to state.subscriptions so release() can cancel a
                        // query still in flight.
                        Subscription subscription = Observable.just(result).subscribeOn(Schedulers.io()).map(new Func1<DownloadResult, FeeResponse>() {
                            @Override
                            public FeeResponse call(DownloadResult result) {
                                // ids holds music ids (end offsets) for the music lookup, and
                                // fileIds holds file ids (getTotalSize) for the fee list. In both
                                // maps a repeated key keeps the last task.
                                long[] ids = new long[result.downloadTasks.size()];
                                long[] fileIds = new long[result.downloadTasks.size()];
                                for (int i = 0; i < result.downloadTasks.size(); i++) {
                                    ids[i] = result.downloadTasks.get(i).getEndOffset();
                                    fileIds[i] = result.downloadTasks.get(i).getTotalSize();
                                }
                                HashMap<Long, DownloadTask> taskMap = new HashMap<>();
                                HashMap<Long, DownloadTask> fileTaskMap = new HashMap<>();
                                for (DownloadTask task : result.downloadTasks) {
                                    taskMap.put(task.getEndOffset(), task);
                                    fileTaskMap.put(task.getTotalSize(), task);
                                }
                                HashMap<Long, KGMusic> musicForResult = KGMusicDao.getKGMusicByIds(ids);
                                for (Map.Entry<Long, KGMusic> entry : musicForResult.entrySet()) {
                                    KGMusic music = entry.getValue();
                                    if (taskMap.containsKey(music.getId())) {
                                        music.setMimeType(taskMap.get(music.getId()).getMimeType());
                                        songs.add(music);
                                    }

                                }

                                List<FeeResult> feeList = DownloadTaskGroup.buildFeeList(fileIds, result.downloadTasks);
                                FeeListUtils feeListUtils = new FeeListUtils();

                                FeeResponse response = feeListUtils.queryFeesByScene(feeList, "Download", "", "");
                                // A null response reaches the subscriber as null, which then shows
                                // nothing.
                                if(response == null){
                                    return null;
                                }
                                if (response.getStatus() == 1) {
                                    // In normal mode each task's file is prepared much as
                                    // buildDownloadResult does it, then marked state 6. With
                                    // onlyBuy, every task is marked 5 instead and a "download will
                                    // start on Wi-Fi" toast is shown.
                                    if (!onlyBuy) {
                                        // Hashes are lower-cased on both sides of this map, so a
                                        // file whose hash key differs only in case still gets the
                                        // fee-gate flag.
                                        HashMap<String, Boolean> feeGateCacheByHash = new HashMap<>();
                                        if (response.getData() != null) {
                                            for (SongInfo2 songInfo : response.getData()) {
                                                if (songInfo != null && !TextUtils.isEmpty(songInfo.getFileHash())
                                                        && FeeGate.isEnabled() && MusicFeeUtils.isAllowed(songInfo)) {
                                                    feeGateCacheByHash.put(songInfo.getFileHash().toLowerCase(), true);
                                                }
                                            }
                                        }
                                        for (int i = 0; i < result.downloadTasks.size(); i++) {
                                            DownloadTask task = result.downloadTasks.get(i);
                                            // Relies on buildDownloadResult having filled
                                            // downloadingInfos in step with downloadTasks, with
                                            // the same index for each task.
                                            KGDownloadingInfo info = result.downloadingInfos.get(i);
                                            boolean isMusicCloudTask = MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset()) &&
                                                    isMusicCloudFile(task.getReferer());
                                            KGFile file = DownloadManager2.getFileById(task.getTotalSize());

                                            if (isMusicCloudTask && file != null) {
                                                bindCloudFile(task, file);
                                            }
                                            if (file != null) {
                                                file.setMimeType(task.getMimeType());
                                                file.setExtraData(task.getExtraData());
                                                if (!isMusicCloudTask && file.getErrorType() == 20) {
                                                    file.setFeeType(1);
                                                }
                                            }

                                            // In Wi-Fi-only mode every prepared file gets free
                                            // flow on, whatever its fee data says.
                                            if (MusicFeeUtils.isWifiOnlyMode() && file != null) {
                                                file.setFreeFlow(true);
                                            }

                                            if (file != null && !TextUtils.isEmpty(file.getHashKey())
                                                    && feeGateCacheByHash.containsKey(file.getHashKey().toLowerCase())) {
                                                if (TextUtils.isEmpty(file.getExtraInfo())) {
                                                    file.setFeeGateFlag(true);
                                                }
                                            }
                                            DownloadErrorChecker.recordDownloadFile(task.getInitiator(), file);
                                            task.setState(6);
                                        }
                                    } else {
                                        for (int i = 0; i < result.downloadTasks.size(); i++) {
                                            result.downloadTasks.get(i).setState(5);
                                        }
                                        showMessage("连接Wi-Fi时将全部开始下载");
                                    }
                                    // Runs only on a status-1 response, after the per-task work,
                                    // using fileTaskMap keyed by file id together with the shared
                                    // music map and fee cache.
                                    DownloadFileValidator.validate(state.pendingTasks, fileTaskMap, state.musicById, state.cacheByKey);
                                }
                                return response;
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeeResponse>() {
                            @Override
                            public void call(FeeResponse response) {
                                // A failed status shows the mapped fee error message; status 1
                                // asks the list to redraw pay states; null shows nothing.
                                if (response != null && response.getStatus() != 1) {
                                    showMessage(MusicFeeUtils.getFeeMessage(response.getErrorMessage()));
                                } else {
                                    if (response != null && response.getStatus() == 1) {
                                        listView.refreshPayState();
                                    }
                                }
                            }
                        });
                        state.subscriptions.add(subscription);
                    } else {
                        // Short balance: any remaining VIP quota leads to the buy-album dialog.
                        // Otherwise low-tier members get an upgrade prompt and other members are
                        // told to download single songs.
                        if (LimitQuotaUtils.hasAnyVipQuota()) {
                            showBuyAlbumDialog(buildStatsKey(result), callback, getFirstTaskSource(result));
                        } else {
                            if (UserPrefs.isLowVipTier()) {
                                // Example: a balance of 2 and 5 tasks formats as a message stating
                                // a balance of 2 songs and a need of 5.
                                state.messageDialog.setMessage(String.format(Locale.CHINA, "音乐包余额%d首，本次下载需消耗%d首，请升级音乐包或选择单首下载",
                                        UserPrefs.getVipDiscount(), result.downloadTasks.size()));
                                state.messageDialog.setButtonMode(2);
                                state.messageDialog.setPositiveHint("升级音乐包");
                                state.messageDialog.setOnDialogClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // The upgrade button dispatches the purchase and then
                                        // reports the KPI click with index 4000, which marks the
                                        // report as a click rather than a show.
                                        MusicFeeDispatcher.dispatchPurchase(getBaseActivity(), 3, 1,
                                                buildStatsKey(result), 2007, getFirstTaskSource(result));
                                        reportDownloadKpi(result, false, 4000);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onOptionClick(DialogOption option) {

                                    }
                                });
                                if (isFragmentAlive() && getHostActivity() != null && !getHostActivity().isFinishing()) {
                                    state.messageDialog.show();
                                    // Pending stats and the show KPI are reported only when the
                                    // dialog really appears. The trace below is sent regardless.
                                    reportPendingStats();
                                    reportDownloadKpi(result, true, -1);
                                }

                                EasyTraceTask task = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_VIP_DIALOG_SHOW);
                                BackgroundServiceUtil.trace(task);
                            } else {
                                // A zero balance gets its own message; otherwise the message
                                // states both counts. Button mode 1 leaves a single acknowledge
                                // button.
                                if (UserPrefs.getVipDiscount() == 0) {
                                    state.messageDialog.setMessage("你的豪华音乐包余额已用完，请选择单首下载");
                                } else {
                                    state.messageDialog.setMessage(String.format(Locale.CHINA, "下载需消耗%d首，音乐包余额仅剩%d首,请选择单首下载",
                                            result.downloadTasks.size(), UserPrefs.getVipDiscount()));
                                }
                                state.messageDialog.setButtonMode(1);
                                state.messageDialog.setPositiveHint("好的");
                                if (isFragmentAlive() && getHostActivity() != null && !getHostActivity().isFinishing()) {
                                    state.messageDialog.show();
                                    reportDownloadKpi(result, true, -1);
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.logForce("AudioLoadDelegate", "checkMusicBagPrivilege no music package.");
                }
            }
        } else if (result.downloadTasks.size() <= 0 && result.waitingTasks.size() != state.pendingTasks.size() && onlyBuy) {
            if (state.pendingTasks.size() > 1) {
                showMessage("连接Wi-Fi时将全部开始下载");
            } else {
                showMessage("连接Wi-Fi时将开始下载");
            }
        } else if (result.skippedCount > 0 && result.totalCount == result.skippedCount) {
            // Example: totalCount 2 and skippedCount 2 means every audio-book task was skipped, so
            // the user is told to buy first.
            showMessage("请购买后再开始下载");
        }
    }

    /**
     * Reuses one MessageDialog per state and resets its title, outside-touch and show listener on
     * every call. Showing it dismisses the list's progress indicator.
     */
    private void showPayDialogPrepare() {
        if (state.messageDialog == null) {
            state.messageDialog = new MessageDialog(getHostActivity());
        }
        state.messageDialog.setTitleVisible(false);
        state.messageDialog.setCanceledOnTouchOutside(false);
        state.messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listView.dismissProgress();
            }
        });
    }


    /**
     * 购买提示对话框。
     */
    private boolean showBuyAlbumDialog(final String statsKey, final DoneCallback callback, final String source) {
        // The dialog is created once and reused, but its texts, callback and listeners are
        // replaced on every call, so only the latest statsKey, callback and source are used.
        if (state.feeDialog == null) {
            state.feeDialog = new FeeOptionDialog(getHostActivity());
        }
        KpiEventDetail playInfo = new KpiEventDetail();
        playInfo.setFlag(false);
        playInfo.setEnd(2007);
        state.feeDialog.setPlayInfo(playInfo);
        // FeeDisplayHelper supplies two formatted texts and two hints. The first hint is shown in
        // the dialog, and the second is passed as the jump target when the user confirms.
        Pair<Spanned[], String[]> pair = FeeDisplayHelper.getFeeTexts();
        final Spanned[] feeTexts = pair.first;
        final String[] hints = pair.second;
        state.feeDialog.setTexts(feeTexts[0], feeTexts[1], hints[0]);
        state.feeDialog.setButtonMode(false);
        state.feeDialog.setCallback(new FeeOptionDialog.FeeOptionCallback() {
            @Override
            public void onDownload() {

            }

            @Override
            public void onConfirm() {
                FeeDisplayHelper.jumpToVip(getHostActivity(), hints[1],
                        statsKey, state.feeDialog.getStatCode(),
                        state.feeDialog.getVersionCode(), source);
                // The click report is sent (withUnsent false) with index 4000, while the show
                // report in onShow is queued as unsent.
                state.feeDialog.buildStatEntity().withUnsent(false).setValue(statsKey).setIndex(4000).report();
            }

            @Override
            public void onCancel() {
                state.feeDialog.dismiss();
            }
        });
        // Registered with DialogShowManager only while the fee dialog is visible, so
        // callback.onDone fires only for confirms that happen during that time.
        final DialogActionListener actionListener = new DialogActionListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {
                state.feeDialog.dismiss();
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onCancel() {

            }
        };
        state.feeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                state.feeDialog.buildStatEntity().withUnsent(true).setValue(statsKey).report();
                DialogShowManager.getInstance().addListener(actionListener);
            }
        });
        // Removing the listener on dismiss keeps later dialogs from triggering this callback.
        state.feeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogShowManager.getInstance().removeListener(actionListener);
            }
        });
        if (isFragmentAlive() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            state.feeDialog.show();
            reportPendingStats();
        }
        // The trace is sent even when the guard above skipped showing the dialog. The method
        // returns true on every path.
        EasyTraceTask task = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_VIP_DIALOG_SHOW);
        BackgroundServiceUtil.trace(task);
        return true;
    }

    public GravityTextBuilder getMemberDialog() {
        // Built once per state with the fixed header text and icon line; later callers change
        // title, size, button and listener on this same instance, and those settings carry over to
        // the next use.
        if (state.memberDialog == null) {
            state.memberDialog = new GravityTextBuilder(getBaseActivity());
            state.memberDialog
                    .addText("会员畅享")
                    .addIconText("千万付费曲库", com.zaltatro.android.remix.R.drawable.exn);
        }
        return state.memberDialog;
    }

    public void dismissVipDialog() {
        // Each dismiss helper does nothing when its dialog was never created or is not showing, so
        // release() can call all of them unconditionally.
        if (state.messageDialog != null && state.messageDialog.isShowing()) {
            state.messageDialog.dismiss();
        }
    }

    public void dismissPayDialog() {
        if (state.feeDialog != null && state.feeDialog.isShowing()) {
            state.feeDialog.dismiss();
        }
    }

    public void dismissMemberDialog() {
        if (state.memberDialog != null && state.memberDialog.isShowing()) {
            state.memberDialog.dismiss();
        }
    }

    private void showOpenMemberDialog(final DownloadResult result) {
        // Button text and listener are reset on each call because the member dialog is shared with
        // other callers.
        getMemberDialog().setButtonText("开通会员", null, null);
        getMemberDialog().setListener(new MemberDialogListener.MemberDialogAction() {

            @Override
            public void onOpen() {
                // The click KPI (index 4000) is reported before the purchase flow is dispatched.
                reportDownloadKpi(result, false, 4000);
                MusicFeeDispatcher.dispatchMemberPurchase(getBaseActivity(), 1, 2, 3,
                        buildStatsKey(result), 2007, getFirstTaskSource(result));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }
        });
        if (isFragmentAlive() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            // A dialog that is already showing is dismissed first, so show() presents it again
            // with the new title and listener.
            if (getMemberDialog().isShowing()) {
                getMemberDialog().dismiss();
            }
            getMemberDialog().show();
            reportDownloadKpi(result, true, -1);
            reportPendingStats();
        }
        EasyTraceTask task = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_VIP_DIALOG_SHOW);
        BackgroundServiceUtil.trace(task);
    }

    public void reportPendingStats() {
        // Sends the pay-log stats once per recorded start time, then clears it to 0, so repeated
        // dialog shows report nothing until state.startTime is set again.
        if (state.startTime > 0) {
            StatsSender.setStartTime(state.startTime);
            StatsSender.setMusicVipType(UserPrefs.getMusicVipType());
            StatsSender.setResultCode(1);
            StatsSender.setFinished(true);
            StatsSender.send();
            state.startTime = 0L;
        }
    }

    public String buildStatsKey(DownloadResult result) {
        // Returns null for an empty task list. Otherwise it formats the first task's file hash and
        // song id, using "" and 0 when the file lookup by source URL finds nothing.
        String key = null;
        if (result.downloadTasks.size() >= 1) {
            KGFile file = DownloadManager2.getFileByKey(result.downloadTasks.get(0).getSourceUrl());
            key = KpiEvent.formatValue(file != null ? file.getHashKey() : "", file != null ? file.getSongId() : 0);
        }
        return key;
    }

    public String getFirstTaskSource(DownloadResult result) {
        // null for an empty list, "" when the first task has no KGMusic, otherwise that music's
        // source tag.
        String source = null;
        if (result.downloadTasks.size() >= 1) {
            source = result.downloadTasks.get(0).getKgMusic() != null ?
                    result.downloadTasks.get(0).getKgMusic().getSourceTag() : "";
        }
        return source;
    }


    public void reportDownloadKpi(DownloadResult result, boolean isShow, int index) {
        // Show reports (isShow true) are marked unsent and carry no index. Click reports set the
        // given index, 4000 in this class. Kind 2007 and level 3002 are fixed for all of them.
        KpiEvent event = new KpiEvent();
        event.setUnsent(isShow);
        if (!isShow) {
            event.setIndex(index);
        }
        event.setKind(2007);
        event.setLevel(3002);
        fillKpiEntity(result, event);
        KpiReporter.submit(new KpiEntityTask(event));
    }

    public void fillKpiEntity(DownloadResult result, KpiEvent event) {
        // With no payment tasks the event gets no value and no remark.
        if (result.downloadTasks.size() >= 1) {
            KGFile file = DownloadManager2.getFileByKey(result.downloadTasks.get(0).getSourceUrl());
            event.addValue(file != null ? file.getHashKey() : "", file != null ? file.getSongId() : 0L);
            event.setRemark("");
        }
    }

    /**
     * 加载下载中的任务列表。
     * <p>
     * （结果会去除已经不在下载中的任务）。
     */
    public List<DownloadTask> getDownloadingTasks(int state) {
        // The parameter state is the DAO query type and hides the field, hence this.state below.
        // The result keeps the in-memory order of this.state.tasks but drops every task whose
        // source URL the database query no longer returns. Example: memory holds A, B, C and the
        // database returns A and C, so the result is A, C.
        List<DownloadTask> downloadingTasks = new ArrayList<>();
        List<DownloadTask> downloadedTasks = DownloadTaskDao.getDownloadingMusic(state);
        HashMap<String, DownloadTask> downloadedTaskMap = new HashMap<>();
        for (DownloadTask task : downloadedTasks) {
            downloadedTaskMap.put(task.getSourceUrl(), task);
        }
        downloadingTasks.addAll(this.state.tasks);
        Iterator<DownloadTask> it = downloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (!downloadedTaskMap.containsKey(task.getSourceUrl())) {
                it.remove();
            }
        }
        return downloadingTasks;
    }


    /**
     * 加载下载任务列表。
     *
     * @param taskType 查询任务类型
     * @param holder   与 taskType 对应的 FileHolderFactory.SPEECH_HOLDER 或 FileHolderFactory.DOWNLOAD_HOLDER
     */
    public List<DownloadTask> loadDownloadTasks(int taskType, FileHolder holder) {
        // state.tasks is replaced only on the first load while isLoading is false. isLoading is
        // not cleared here, so later calls return fresh data without updating state.tasks.
        List<DownloadTask> datas = queryDownloadTasks(taskType, holder);
        if (state != null && !state.isLoading) {
            state.isLoading = true;
            state.tasks = datas;
        }
        return datas;
    }


    /**
     * @param taskType 查询任务类型
     * @param holder   与 taskType 对应的 FileHolderFactory.SPEECH_HOLDER 或 FileHolderFactory.DOWNLOAD_HOLDER
     */
    public static List<DownloadTask> queryDownloadTasks(int taskType, FileHolder holder) {
        // 查询下载中的ITEM.
        List<DownloadTask> datas = DownloadTaskDao.getDownloadingMusic(taskType);
        final List<KGDownloadingInfo> downloadingInfos = DownloadManager2.getDownloadingInfos(holder);
        final List<KGFileDownloadInfo> downloadInfos = DownloadManager2.getFileDownloadInfos(holder);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            ArrayList<DownloadTask> noNeedToDownload = new ArrayList<>();
            ArrayList<DownloadTask> changeDownloadingFlag = new ArrayList<>();
            int infoSize = downloadInfos.size();
            Iterator<DownloadTask> iterator = datas.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                // Any error status isStatusDownloadable accepts is reset to 0 in memory here, and
                // written to the database in one batch after the loop.
                if (isStatusDownloadable(task.getErrorType())) {
                    task.setErrorType(0);
                    changeDownloadingFlag.add(task);
                }
                if (task.getSourceUrl() != null) {
                    for (int i = 0; i < infoSize; i++) {
                        // Only the first download info whose URL matches is considered; the loop
                        // breaks there either way. With status 1 and the file already in
                        // LOCAL_HOLDER, the task leaves the list and its row is marked finished.
                        if (task.getSourceUrl().equals(downloadInfos.get(i).getUrl()) && downloadInfos.get(i).getStatus() == 1) {
                            // 本地已有该文件的任务不再下载
                            if (DownloadManager2.isInHolder(task.getTotalSize(), FileHolderFactory.LOCAL_HOLDER)) {
                                noNeedToDownload.add(task);
                                iterator.remove();
                            }
                            break;
                        }
                    }
                }
            }
            DownloadTaskDao.updateDownloadTasks(changeDownloadingFlag);
            DownloadTaskDao.finishDownloadTaskState(noNeedToDownload);
        }
        // 获取下载信息
        final HashMap<Long, KGDownloadingInfo> downloadingInfoMap = new HashMap<>();
        if (downloadingInfos != null) {
            for (KGDownloadingInfo downloadingInfo : downloadingInfos) {
                if (downloadingInfo != null) {
                    downloadingInfoMap.put(downloadingInfo.getFileId(), downloadingInfo);
                }
            }
        }
        ArrayList<DownloadTask> downloadingDatas = new ArrayList<>();
        ArrayList<DownloadTask> queuingDatas = new ArrayList<>();
        ArrayList<DownloadTask> changeDatas = new ArrayList<>();
        ArrayList<DownloadTask> errorDatas = new ArrayList<>();
        ArrayList<DownloadTask> pausedDatas = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            DownloadTask task = datas.get(i);
            if (downloadingInfos != null) {
                boolean isTaskPending;
                KGDownloadingInfo downloadingInfo = downloadingInfoMap.get(task.getTotalSize());
                // An active info copies the offset and Wi-Fi flag into the task. Waiting gives
                // state 6 in the queued group. Downloading gives state 2 and is inserted at index
                // 0, so several downloading tasks end up in reverse of their query order. Any
                // other info state counts as not pending.
                if (downloadingInfo != null) {
                    task.setFileSize(downloadingInfo.getOffset());
                    task.setResumable(downloadingInfo.isWifiOnly());
                    switch (downloadingInfo.getState()) {
                        case FILE_DOWNLOAD_STATE_WAITING: {
                            task.setState(6);
                            queuingDatas.add(task);
                            isTaskPending = true;
                            break;
                        }
                        case FILE_DOWNLOAD_STATE_DOWNLOADING: {
                            task.setState(2);
                            downloadingDatas.add(0, task);
                            isTaskPending = true;
                            break;
                        }
                        default: {
                            isTaskPending = false;
                            break;
                        }
                    }
                    // The sizes are copied for every task that has an info, whatever its state.
                    task.setCreateTime(downloadingInfo.getFileSize());
                    task.setDownloadSize(downloadingInfo.getDownloadedSize());
                } else {
                    isTaskPending = false;
                }
                // Tasks that are not pending become state 5. Local ones go through classifyTask
                // into the change or error group; all others go to paused.
                if (!isTaskPending) {
                    task.setState(5);

                    if (task.isLocal()) {
                        classifyTask(task, changeDatas, errorDatas);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.log("zhpu_down_ui", "error2 " + task.getTotalSize());
                        }
                        pausedDatas.add(task);
                    }
                }
            } else {
                task.setState(5);

                if (task.isLocal()) {
                    classifyTask(task, changeDatas, errorDatas);
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.log("zhpu_down_ui", "error3 " + task.getTotalSize());
                    }
                    pausedDatas.add(task);
                }
            }

        }

        // Example: with one downloading, two queued and one paused task, the returned list is
        // downloading, queued, queued, paused.
        datas.clear();
        datas.addAll(downloadingDatas);
        datas.addAll(queuingDatas);
        datas.addAll(changeDatas);
        datas.addAll(errorDatas);
        datas.addAll(pausedDatas);

        return datas;
    }

    public static boolean isStatusDownloadable(int status) {
        boolean isYoungMode = YoungModeManager.isYoungModeOn();
        // Status 0 and 13, 20 and 22 are never accepted, and 32 is refused only in young mode.
        // Example: 32 is accepted normally and refused in young mode; 5 is accepted in both.
        return status != 0 && status != 13 && status != 20 && status != 22 && (!isYoungMode || status != 32);
    }

    public static void classifyTask(DownloadTask task, ArrayList<DownloadTask> changeDatas, ArrayList<DownloadTask> errorDatas) {
        // Guests always land in the error group. For logged-in users, error types 13, 20 and 22 go
        // to error first. Then priority 1 with an owned quality, priority 2 or 3, priority 7 for
        // paid users, priority 8 for active music members, priority 9 for either, or a file held
        // by MusicCloudManager go to change; everything else goes to error. Example: a logged-in
        // user's priority-1 task with an unowned quality that is not a cloud file goes to error.
        boolean hasLogin = UserPrefs.isValidUser();
        if (hasLogin) {
            int errorType = task.getErrorType();
            if (errorType == 13 || errorType == 20 || errorType == 22) {
                if (DebugLog.enabled) {
                    DebugLog.log("zhpu_down_ui", "error " + task.getTotalSize());
                }
                errorDatas.add(task);
                return;
            }
            if (task.getPriority() == 1 && MusicFeesChecker.isQualityOwned(task.getRetryCount())) {
                changeDatas.add(task);
            } else if (task.getPriority() != 2 && task.getPriority() != 3) {
                if (task.getPriority() == 7 && UserPrefs.isPaidUser()) {
                    changeDatas.add(task);
                } else if (task.getPriority() == 8 && UserPrefs.isMusicVipActive()) {
                    changeDatas.add(task);
                } else if (task.getPriority() == 9
                        && (UserPrefs.isPaidUser() || UserPrefs.isMusicVipActive())) {
                    changeDatas.add(task);
                } else if (MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset())) {
                    changeDatas.add(task);
                } else {
                    errorDatas.add(task);
                }
            } else {
                changeDatas.add(task);
            }
        } else {
            errorDatas.add(task);
        }
    }

    public void retryDownload(final DownloadTask task, final boolean viaAudioBook) {
        // Error 20 is cleared in memory and in the database. A retryable error moves the task to
        // priority 4 in both. A skippable error blocks the restart only in young mode. In every
        // other case the download starts with its current quality.
        if (isUnavailable(task)) {
            task.setErrorType(0);
            DownloadTaskDao.updateTaskErrorType(task.getTotalSize(), 0);
        } else if (DownloadErrorChecker.isErrorRetryable(task.getErrorType())) {
            task.setPriority(4);
            DownloadTaskDao.updateDownloadTaskPayStatusCode(task.getTotalSize(), 4);
        } else if (DownloadErrorChecker.isErrorSkippable(task.getErrorType())) {
            if (YoungModeManager.isYoungModeOn()) {
                return;
            }
        }
        state.isChecking = true;
        startDownloadTask(task, false, viaAudioBook);
    }

    /**
     * 开始或暂停下载。
     *
     * @param cutAudio 是否改为标准音质重新下载。
     */
    public void startDownloadTask(final DownloadTask task, final boolean cutAudio,
                                  final boolean isAudioBook) {
        final FileHolder holder = isAudioBook ?
                FileHolderFactory.SPEECH_HOLDER : FileHolderFactory.DOWNLOAD_HOLDER;
        final Initiator initiator = task.getInitiator();

        if (task.getEndOffset() != -1) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (task) {
                        // Standard-quality re-queue: the old row and holder entry are removed with
                        // the file deleted, the file is reset to standard quality without free
                        // flow, a new job is created, and the task is re-added with the new temp
                        // path. The fee launcher then starts it. If the file lookup returns null,
                        // execution falls through to the normal toggle.
                        if (cutAudio) {
                            DownloadTaskDao.deleteDownloadByKey(task.getSourceUrl());
                            task.setRetryCount(QualityLevel.QUALITY_STANDARD.getValue());
                            final KGFile file = DownloadManager2.getFileById(task.getTotalSize());
                            DownloadManager2.removeFromHolder(task.getTotalSize(), holder, true);

                            if (file != null) {
                                file.setFreeFlow(false);
                                file.setQuality(QualityLevel.QUALITY_STANDARD.getValue());
                                KGDownloadJob job = DownloadManager2.createDownloadJob(file, PurchaseUtils.getFileHolder(initiator, isAudioBook), false);
                                final KGFile kgfile = DownloadManager2.getFileByKey(task.getSourceUrl());
                                if (kgfile != null) {
                                    task.setTempPath(kgfile.getTempPath());
                                    //将一个任务加入数据库
                                    DownloadTaskDao.addDownloadTask(task);
                                    if (job != null) {
                                        final KGDownloadingInfo info = new KGDownloadingInfo();
                                        info.setDownloadedSize(job.getDownloadedSize());
                                        info.setState(com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_WAITING);
                                        com.zaltatro.common.musicfees2.MusicFeesLauncher.startResumeDownloadFees(initiator,
                                                task, info, getBaseActivity().getMusicFeesDelegate());
                                        DownloadTaskDao.startOrPauseDownloadTaskByKey(true, task.getSourceUrl());
                                    }
                                }
                                listView.refresh(true, false);
                                return;
                            }
                        }
                        // A task that is neither in the holder nor pending for it is started;
                        // otherwise it is paused.
                        boolean isOtherDownloading = DownloadManager2.isInHolder(task.getTotalSize(), holder);
                        if (!isOtherDownloading && !DownloadManager2.isPending(task.getTotalSize(), holder)) {
                            // Start checks run in order and each failure returns without changes:
                            // no network reports error 1002, an offline environment shows the
                            // offline dialog, no connection broadcasts the no-network toast, and a
                            // data warning shows a choice dialog.
                            if (!NetworkChecker.isNetworkAvailable()) {
                                NetworkChecker.handleNetworkError(1002);
                                return;
                            }
                            if (!EnvManager.isOnline()) {
                                postToFragment(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisplayUtils.showOfflineDialog(getBaseActivity());
                                    }
                                });
                                return;
                            }
                            if (!DisplayUtils.isNetworkConnected(getAppContext())) {
                                postToFragment(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent noNetworkToastIntent = new Intent("com.zaltatro.android.no_network_toast.action");
                                        BroadcastHelper.sendBroadcast(noNetworkToastIntent);
                                    }
                                });
                                return;
                            }
                            if (DisplayUtils.shouldShowDataWarning(getHostActivity())) {
                                postToFragment(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both buttons resume the task and mark it started in the
                                        // database. The second passes flag true through
                                        // startResumeDownloadFeesWithFlag. Click tracking errors
                                        // are swallowed so they cannot stop the resume.
                                        DisplayUtils.showChoiceDialog(getHostActivity(), "继续下载", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    DataCollector.getInstance().trackClick(view);
                                                } catch (Throwable t) {

                                                }
                                                onDownloadClick(view);
                                            }

                                            public void onDownloadClick(View v) {
                                                KGDownloadingInfo tempInfo = null;
                                                if (state.downloadingInfos != null) {
                                                    // The scan has no break, so with repeated file ids
                                                    // the last matching info is used.
                                                    for (KGDownloadingInfo current : state.downloadingInfos) {
                                                        if (current.getFileId() == task.getTotalSize()) {
                                                            tempInfo = current;
                                                        }
                                                    }
                                                }
                                                com.zaltatro.common.musicfees2.MusicFeesLauncher.startResumeDownloadFees(initiator, task, tempInfo, getBaseActivity().getMusicFeesDelegate());
                                                DownloadTaskDao.startOrPauseDownloadTaskByKey(true, task.getSourceUrl());
                                                EasyTraceTask traceTask = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_RESUME);
                                                BackgroundServiceUtil.trace(traceTask);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    DataCollector.getInstance().trackClick(view);
                                                } catch (Throwable t) {

                                                }
                                                onDownloadClick(view);
                                            }

                                            public void onDownloadClick(View v) {
                                                KGDownloadingInfo tempInfo = null;
                                                if (state.downloadingInfos != null) {
                                                    for (KGDownloadingInfo current : state.downloadingInfos) {
                                                        if (current.getFileId() == task.getTotalSize()) {
                                                            tempInfo = current;
                                                        }
                                                    }
                                                }
                                                com.zaltatro.common.musicfees2.MusicFeesLauncher.startResumeDownloadFeesWithFlag(initiator, task, tempInfo, getBaseActivity().getMusicFeesDelegate(), true);
                                                DownloadTaskDao.startOrPauseDownloadTaskByKey(true, task.getSourceUrl());
                                                EasyTraceTask traceTask = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_RESUME);
                                                BackgroundServiceUtil.trace(traceTask);
                                            }
                                        });
                                    }
                                });
                                return;
                            }
                            KGDownloadingInfo tempInfo = null;
                            if (state.downloadingInfos != null) {
                                for (KGDownloadingInfo temp : state.downloadingInfos) {
                                    if (temp.getFileId() == task.getTotalSize()) {
                                        tempInfo = temp;
                                    }
                                }
                            }
                            UserPrefs.setKey10082Value(2007);
                            //开始下载
                            com.zaltatro.common.musicfees2.MusicFeesLauncher.startResumeDownloadFees(initiator, task, tempInfo, getBaseActivity().getMusicFeesDelegate());
                            DownloadTaskDao.startOrPauseDownloadTaskByKey(true, task.getSourceUrl());

                            EasyTraceTask traceTask = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_RESUME);
                            BackgroundServiceUtil.trace(traceTask);
                        } else {
                            // Pausing cancels the running job only when a cached info with its job
                            // key exists. The task state and the database row are set to paused in
                            // any case.
                            KGDownloadingInfo tempInfo = null;
                            if (state.downloadingInfos != null) {
                                for (KGDownloadingInfo temp : state.downloadingInfos) {
                                    if (temp.getFileId() == task.getTotalSize()) {
                                        tempInfo = temp;
                                    }
                                }
                            }

                            if (tempInfo != null) {
                                DownloadManager2.cancelDownload(tempInfo.getJobKey());
                            }
                            task.setState(5);
                            //暂停下载
                            DownloadTaskDao.startOrPauseDownloadTaskByKey(false, task.getSourceUrl());
                            EasyTraceTask traceTask = new EasyTraceTask(getBaseActivity(), EasyTraceEvent.DOWNLOAD_PAUSE);
                            BackgroundServiceUtil.trace(traceTask);
                        }
                        // Runs after a start or a pause, but not after an early return, and not
                        // after the re-queue path, which refreshes on its own.
                        listView.refresh(true, false);
                        listView.scheduleProgressUpdate();
                    }
                }
            });
        }
    }

    public Runnable getRefreshRunnable() {
        // Always returns the same Runnable instance, so a caller can remove by identity a refresh
        // it posted earlier.
        return refreshRunnable;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadRefresher.getInstance().refresh();
        }
    };

    public void handleAlbumIntent(final Intent intent, final boolean AB_TEST_CHANGE_ENABLE) {
        // A missing extra gives -1, which is added to selectedIds like any other id. The contains
        // check keeps duplicates out.
        final int id = intent.getIntExtra("album_id", -1);
        if (!state.selectedIds.contains(id)) {
            state.selectedIds.add(id);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> downloadTasks = null;
                // Uses state.pendingTasks while doneCount is 0. Otherwise it takes the current
                // list and recomputes pay status first, so album overrides apply before the filter
                // below.
                if (state.pendingTasks != null && state.doneCount == 0) {
                    downloadTasks = state.pendingTasks;
                } else {
                    downloadTasks = listView.getCurrentTasks();
                    updatePayStatus(downloadTasks);
                }
                List<KGDownloadingInfo> downloadingInfos;
                if (state.downloadingInfos != null) {
                    downloadingInfos = state.downloadingInfos;
                } else {
                    downloadingInfos = DownloadManager2.getDownloadingInfos(AB_TEST_CHANGE_ENABLE ?
                            FileHolderFactory.SPEECH_HOLDER : FileHolderFactory.DOWNLOAD_HOLDER);
                }


                for (DownloadTask task : downloadTasks) {
                    // Only priorities 5 and 3 are handled. updatePayStatus turns 5 into 3 once the
                    // album id is in selectedIds, which this method has just ensured.
                    if (task.getPriority() != 5
                            && task.getPriority() != 3) {
                        continue;
                    }
                    KGMusic music = KGMusicDao.getKGMusicById(task.getEndOffset());
                    if (music != null && music.getHash() != null) {
                        // The task is prepared only when the cached song is special and belongs to
                        // the album id from the intent; all other tasks are left as they are.
                        if (state.cacheByKey.containsKey(music.getHash())) {
                            SongInfo2 songInfo = state.cacheByKey.get(music.getHash());
                            if (songInfo != null && MusicFeeUtils.isSpecialSong(songInfo)) {
                                if (songInfo.getAlbumId() == id) {
                                    KGDownloadingInfo downloadingInfo = null;
                                    if (downloadingInfos != null) {
                                        // Unlike the scans in startDownloadTask, this loop stops
                                        // at the first info with the task's file id.
                                        for (int i = 0; i < downloadingInfos.size(); i++) {
                                            KGDownloadingInfo item = downloadingInfos.get(i);
                                            if (item.getFileId() == task.getTotalSize()) {
                                                downloadingInfo = item;
                                                break;
                                            }
                                        }
                                    }
                                    KGFile file = DownloadManager2.getFileById(task.getTotalSize());
                                    boolean isMusicCloudTask = MusicCloudManager.getInstance().containsCloudFile(task.getElapsedTime(), task.getEndOffset()) &&
                                            isMusicCloudFile(task.getReferer());

                                    if (isMusicCloudTask && file != null) {
                                        bindCloudFile(task, file);
                                    }
                                    if (file != null) {
                                        file.setMimeType(task.getMimeType());
                                        file.setExtraData(task.getExtraData());
                                        // AB_TEST_CHANGE_ENABLE chose the speech holder above, and
                                        // here it swaps the error-20 fee type for the audio-book
                                        // mark.
                                        if (!AB_TEST_CHANGE_ENABLE) {
                                            if (!isMusicCloudTask && file.getErrorType() == 20) {
                                                file.setFeeType(1);
                                            }
                                        } else {
                                            PurchaseUtils.markAudioBook(file);
                                        }
                                        if (!TextUtils.isEmpty(songInfo.getFileHash()) &&
                                                FeeGate.isEnabled()
                                                && MusicFeeUtils.isAllowed(songInfo)) {
                                            if (TextUtils.isEmpty(file.getExtraInfo())) {
                                                file.setFeeGateFlag(true);
                                            }
                                        }
                                    }
                                    if (MusicFeeUtils.isLimitedSong(songInfo) && file != null) {
                                        file.setFreeFlow(true);
                                    }
                                    // Recorded even when the file lookup returned null, as in
                                    // buildDownloadResult.
                                    DownloadErrorChecker.recordDownloadFile(task.getInitiator(), file);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    public void parseAlbumIds(Intent intent, boolean AB_TEST_CHANGE_ENABLE) {
        // Acts only on intents of type "album". Each RESOURSE_LIST entry is parsed as JSON, and
        // entries typed "album" add their integer id. A malformed entry is logged and skipped
        // without stopping the loop. Unlike handleAlbumIntent, repeated ids are added again.
        if ("album".equals(intent.getStringExtra("type"))) {
            ArrayList<String> tasks = intent.getStringArrayListExtra("RESOURSE_LIST");
            if (tasks != null && tasks.size() > 0) {
                for (String item : tasks) {
                    try {
                        JSONObject task = new JSONObject(item);
                        if (task.has("type") && "album".equals(task.getString("type"))) {
                            int id = task.getInt("id");
                            state.selectedIds.add(id);
                        }
                    } catch (JSONException e) {
                        DebugLog.logError(e);
                    }
                }
            }
        }

    }


    /**
     * The selected album ids are cleared before the list is reset. The pending search item's songs
     * go to the add-to-playlist dialog only when the item belongs to this fragment's class, and the
     * item is cleared afterwards so it runs once.
     */
    public void startSearchPlayback(Intent intent, String _traceRefer,
                                    boolean AB_TEST_CHANGE_ENABLE) {
        // Selection is cleared and the list reset and reloaded before the search item is checked,
        // so this happens whether or not an item matches.
        state.selectedIds.clear();
        listView.resetState();
        listView.refresh(true, true);
        Initiator initiator = Initiator.fromPageKey(getPageKey());
        SearchPlayManager.SearchPlayItem item = SearchPlayManager.getInstance().getCurrentItem();
        // Matching is by the fragment's fully qualified class name; the task id is passed with -1
        // as the second id, and the callback does nothing.
        if (item != null && item.getIdentifier().equals(fragment.getClass().getName())) {
            CloudPlaylistManager2.getInstance().addToCloud(
                    getBaseActivity(), initiator, item.getTaskId(), -1L,
                    new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, _traceRefer);
            SearchPlayManager.getInstance().clear();
        }
    }

    public void updateDownloadingInfo(KGDownloadingInfo downloadingInfo) {
        // A null info is ignored. A known file id updates the cached info in place. An unknown id
        // is appended to state.downloadingInfos, creating the list if needed, unless its file has
        // error type 8 or 10, which is only logged. Every non-null call ends with a list refresh.
        if (downloadingInfo == null) {
            return;
        }
        KGDownloadingInfo updated = findDownloadingInfo(downloadingInfo.getFileId());
        if (updated != null) {
            updated.setDownloadedSize(downloadingInfo.getDownloadedSize());
            // The cached start offset takes the incoming range offset, not its start offset.
            updated.setStartOffset(downloadingInfo.getRangeOffset());
            updated.setOffset(downloadingInfo.getOffset());
            updated.setTotalSize(downloadingInfo.getTotalSize());
        } else {
            KGFile file = FileQuery.getKGFile(downloadingInfo.getFileId());
            if (file != null &&
                    (file.getErrorType() == 8 ||
                            file.getErrorType() == 10)) {
                if (DebugLog.enabled) {
                    DebugLog.log("BLUE", "MV " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadedSize() + "/" + downloadingInfo.getFileSize());
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.log("BLUE", "Music " + downloadingInfo.getFileName() + " downloading progress is " + downloadingInfo.getDownloadedSize() + "/" + downloadingInfo.getFileSize());
                }
                if (state.downloadingInfos != null) {
                    state.downloadingInfos.add(downloadingInfo);
                } else {
                    state.downloadingInfos = new ArrayList<>();
                    state.downloadingInfos.add(downloadingInfo);
                }
            }
        }
        listView.refresh(false, false);
    }

    /**
     * 查询与给定文件id 相对应的 KGDownloadingInfo。
     * <p>
     * 如果找不到，返回 null。
     */
    private KGDownloadingInfo findDownloadingInfo(long fid) {
        // Linear scan that returns the earliest entry for a file id, which is the entry
        // updateDownloadingInfo then changes.
        if (state.downloadingInfos == null) {
            return null;
        }
        for (KGDownloadingInfo info : state.downloadingInfos) {
            if (info.getFileId() == fid) {
                return info;
            }
        }
        return null;
    }

    public void onDownloadStateChanged(KGDownloadingInfo info, final int errorType) {
        // info must be non-null, since it is read at once. The matching pending task gets offset
        // and Wi-Fi flag, and the matching state.tasks entry gets errorType. Only a task found in
        // pendingTasks leads to a database write.
        DownloadTask targetTask = null;
        // 更新任务列表。
        for (DownloadTask task : state.pendingTasks) {
            if (task.getTotalSize() == info.getFileId()) {
                task.setFileSize(info.getOffset());
                task.setResumable(info.isWifiOnly());
                targetTask = task;
                break;
            }
        }
        for (DownloadTask task : state.tasks) {
            if (task.getTotalSize() == info.getFileId()) {
                task.setErrorType(errorType);
                break;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("zhpu_youngmode", "changestate " + info.getStateCode() + ", error:" + errorType);
        }
        // A file not in pendingTasks reloads the whole state and skips both the database write and
        // the plain refresh.
        if (targetTask == null) {
            listView.reloadState();
            return;
        }
        //更新数据库
        switch (info.getState()) {
            case FILE_DOWNLOAD_STATE_WAITING:
                DownloadTaskDao.updateTaskWithInfo(info, targetTask.getEndOffset(),
                        targetTask.getRetryCount(), targetTask.getProgress(),
                        targetTask.getElapsedTime(), errorType);
                break;
            case FILE_DOWNLOAD_STATE_STOP:
                DownloadTaskDao.updateTaskWithInfo(info, targetTask.getEndOffset(),
                        targetTask.getRetryCount(), targetTask.getProgress(),
                        targetTask.getElapsedTime(), errorType);
                break;
            case FILE_DOWNLOAD_STATE_FAILED:
                DownloadTaskDao.updateTaskWithInfo(info, targetTask.getEndOffset(),
                        targetTask.getRetryCount(), targetTask.getProgress(),
                        targetTask.getElapsedTime(), errorType
                );
                break;
            default:
                break;
        }
        listView.refresh(false, false);
    }

    /**
     * 显示删除任务对话框。
     */
    public void showDeleteTaskDialog(final DownloadTask task, final boolean isAudioBook) {
        // Any delete dialog already showing is dismissed and replaced, so only one is shown, bound
        // to the latest task.
        final FileHolder holder = isAudioBook ? FileHolderFactory.SPEECH_HOLDER : FileHolderFactory.DOWNLOAD_HOLDER;
        if (state.deleteDialog != null && state.deleteDialog.isShowing()) {
            state.deleteDialog.dismiss();
        }
        state.deleteDialog = new MessageDialog(getHostActivity());
        state.deleteDialog.setTitleVisible(false);
        state.deleteDialog.setButtonMode(2);
        state.deleteDialog.setPositiveHint(com.zaltatro.common.R.string.kg_song_comment_detele);

        KGFile foundFile = FileQuery.getKGFile(task.getTotalSize());
        if (foundFile == null) {
            // Without a file record the generic message is used; otherwise singer and song name
            // are formatted in, and converted to program wording for audio books.
            state.deleteDialog.setMessage(getStringRes(com.zaltatro.common.R.string.kg_download_manager_clear_single_downloadtast1));
        } else {
            String message = String.format(getStringRes(com.zaltatro.common.R.string.kg_download_manager_clear_single_downloadtast2), foundFile.getSingerName()
                    + " - " + foundFile.getSongName());
            if (isAudioBook) {
                message = PurchaseUtils.toProgramName(message);
            }
            state.deleteDialog.setMessage(message);
        }
        final KGFile file = foundFile;
        final FileHolder targetHolder = holder;
        state.deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The statistics item is built even when file is null; the extra-info stores are
                // cleared only for a known file key.
                StatisticsReporter.report(new DeleteStatisticsItem(getBaseActivity(),
                        DeleteStatisticsItem.createItem(file, 12, 1, 0L)));
                if (file != null) {
                    DownExtraInfoBiManager.getInstance().removeInfo(file.getFileKey());
                    DownExtraInfoStore.getInstance().removeInfo(file.getFileKey());
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Locks on the task, like startDownloadTask, so a start that is in
                        // progress finishes before the row and file are removed.
                        synchronized (task) {
                            long start = System.currentTimeMillis();
                            DownloadTaskDao.deleteDownloadByKey(task.getSourceUrl());
                            listView.refresh(true, false);
                            long removeDownloadingTask = System.currentTimeMillis();
                            DebugLog.log("DownloadManagerFragment", "delete db time :" + (removeDownloadingTask - start));
                            // The holder removal runs with its flag true, the same call the
                            // quality re-queue uses to drop the old file.
                            DownloadManager2.removeFromHolder(task.getTotalSize(), targetHolder, true);
                            long end = System.currentTimeMillis();
                            DebugLog.log("DownloadManagerFragment", "delete fm time :" + (end - removeDownloadingTask));
                            // The remove broadcast and the global refresh are posted to the UI
                            // thread after both deletions.
                            postToFragment(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadingSubBaseFragment.sendRemoveBroadcast(0, false);
                                    DownloadRefresher.getInstance().refresh();
                                }
                            });
                            long refreshList = System.currentTimeMillis();
                            if (DebugLog.enabled) {
                                DebugLog.log("DownloadManagerFragment", "delete time :" + (refreshList - start));
                            }
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                state.deleteDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        state.deleteDialog.show();
    }

    public void dismissDeleteDialog() {
        if (state.deleteDialog != null && state.deleteDialog.isShowing()) {
            state.deleteDialog.dismiss();
        }
    }

    public boolean isDownloadListEmpty() {
        // Reads the same source as handleAlbumIntent. Example: a list with one task whose end
        // offset is -1 counts as empty, and so do null and zero-length lists.
        List<DownloadTask> probe = null;
        if (state.pendingTasks != null && state.doneCount == 0) {
            probe = state.pendingTasks;
        } else {
            probe = listView.getCurrentTasks();
        }
        if (probe == null || probe.size() == 0) {
            return true;
        } else if (probe.size() == 1 && probe.get(0).getEndOffset() == -1) {
            return true;
        }
        return false;
    }

    public void handleDownloadMessage(final Message msg, final Object lock, final boolean isAudioBook) {
        // A null lock returns before anything is read. msg.arg1 equal to 1 marks a first sync, and
        // msg.obj must be a Boolean. A null or other object throws, the exception is logged, and
        // the UI refresh is skipped.
        if (lock == null) {
            return;
        }
        try {
            boolean isFirstSyncData = false;
            if (msg.arg1 == 1) {
                isFirstSyncData = true;
            }
            boolean isForceRefresh = (Boolean) msg.obj;

            final FileHolder holder = isAudioBook ?
                    FileHolderFactory.SPEECH_HOLDER : FileHolderFactory.DOWNLOAD_HOLDER;

            // Type 2 is used for audio books and 0 otherwise, matching the holder chosen above
            // when the DAO is queried.
            final int taskType = isAudioBook ? 2 : 0;

            synchronized (lock) {
                state.downloadingInfos = DownloadManager2.getDownloadingInfos(holder);
                // downloadingInfos, selectedTasks and pendingTasks are replaced together under the
                // caller's lock, so methods using the same lock see one consistent snapshot.
                state.selectedTasks = listView.getDownloadedTasks();

                List<DownloadTask> downloadTasks = new ArrayList<>();

                if (!state.isLoading) {
                    state.pendingTasks = listView.getDownloadingTasksByType();
                }
                state.pendingTasks = isFirstSyncData ?
                        listView.getDownloadingTasksByType() : listView.getCurrentTasks();

                // With doneCount 0, totalCount is the pending size, or 0 for a lone -1 entry.
                // Otherwise downloadTasks is still empty at the first assignment, so totalCount
                // ends as the number of rows getDownloadingMusic returns. Example: 4 rows give
                // totalCount 4.
                if (state.doneCount == 0) {
                    downloadTasks.addAll(state.pendingTasks);
                    state.totalCount = (state.pendingTasks.size() == 1 && state.pendingTasks.get(0).getEndOffset() == -1)
                            ? 0 : state.pendingTasks.size();
                } else {
                    state.totalCount = downloadTasks.size();
                    List<DownloadTask> tempTasks = DownloadTaskDao.getDownloadingMusic(taskType);
                    downloadTasks.addAll(tempTasks);
                    state.totalCount = downloadTasks.size() - state.totalCount;
                }
                downloadTasks.addAll(state.selectedTasks);
                // Files are fetched for pending or database tasks plus selected tasks in one call.
                // toFileIds hands null to getFilesByIds when that list is empty.
                state.fileById = DownloadManager2.getFilesByIds(toFileIds(downloadTasks));
                updatePayStatus(state.pendingTasks);

                // Every pending task is first reset to STOP, so only tasks with a downloading or
                // waiting info end up active.
                if (state.downloadingInfos == null || state.downloadingInfos.size() == 0) {
                    for (DownloadTask task : state.pendingTasks) {
                        task.applyDownloadState(com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_STOP);
                    }
                } else {

                    for (DownloadTask task : state.pendingTasks) {
                        task.applyDownloadState(com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_STOP);
                    }
                    for (KGDownloadingInfo info : state.downloadingInfos) {
                        DownloadTask targetTask = null;
                        for (int i = 0; i < state.pendingTasks.size(); i++) {
                            DownloadTask task = state.pendingTasks.get(i);
                            // The inner scan stops at a null entry, so tasks after a null are not
                            // matched in that pass.
                            if (task == null) {
                                break;
                            }
                            if (task.getTotalSize() == info.getFileId()) {
                                task.setFileSize(info.getOffset());
                                task.setResumable(info.isWifiOnly());
                                targetTask = task;
                                break;
                            }
                        }
                        if (targetTask != null
                                && (info.getState() == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                                || info.getState() == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_WAITING)) {
                            targetTask.setCreateTime(info.getFileSize());
                            targetTask.setDownloadSize(info.getDownloadedSize());
                            targetTask.applyDownloadState(info.getState());
                        }
                    }

                    // Only in this branch are tasks whose source URL is in state.pathList dropped,
                    // under state.lock, and totalCount recounted.
                    Iterator<DownloadTask> pendingTaskIterator = state.pendingTasks.iterator();
                    synchronized (state.lock) {
                        while (pendingTaskIterator.hasNext()) {
                            DownloadTask task = pendingTaskIterator.next();
                            if (state.pathList.contains(task.getSourceUrl())) {
                                pendingTaskIterator.remove();
                            }
                        }

                        state.totalCount = state.pendingTasks.size();
                    }
                }
            }
            // Runs outside the lock. A forced refresh then repeats the fee query on this thread
            // and redraws again.
            listView.refreshListUI();
            if (isForceRefresh) {
                fetchDownloadInfo(true);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }


    public boolean checkNetworkForDownload() {
        // Not connected shows a toast and an offline environment shows a dialog; either one
        // returns false before the download begins.
        if (!DisplayUtils.isNetworkConnected(getHostActivity())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return false;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getHostActivity());
            return false;
        }
        return true;
    }

    public long[] toFileIds(List<DownloadTask> tasks) {
        // Returns null rather than an empty array for a null or empty list. Each id is the task's
        // getTotalSize(), used as the file id.
        long[] ids = null;
        if (tasks != null && tasks.size() > 0) {
            ids = new long[tasks.size()];
            for (int i = 0; i < tasks.size(); i++) {
                ids[i] = tasks.get(i).getTotalSize();
            }
        }
        return ids;
    }


    /**
     * 显示流畅音质下载失败后改用标准音质的提示对话框。
     */
    public void showQualityFallbackDialog(final DownloadTask task) {
        // Any earlier quality dialog is closed and a new one is built for this task. Confirming
        // switches the task to standard quality through listView.switchQuality with true;
        // cancelling only dismisses.
        dismissQualityDialog();
        state.cancelDialog = new MessageDialog(getBaseActivity());
        state.cancelDialog.setMessage("流畅音质下载失败，是否换成标准音质？");
        state.cancelDialog.setTitleVisible(false);
        state.cancelDialog.setPositiveHint("下载标准音质");
        state.cancelDialog.setNegativeHint("取消");
        state.cancelDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                listView.switchQuality(task, true);
            }

            @Override
            public void onNegativeClick() {
                state.cancelDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        if (state.cancelDialog.isShowing()) {
            state.cancelDialog.dismiss();
        }

        state.cancelDialog.show();
    }

    /**
     * 关闭音质提示对话框。
     */
    public void dismissQualityDialog() {
        if (state.cancelDialog != null && state.cancelDialog.isShowing()) {
            // An exception from dismiss is swallowed so callers such as release() go on to the
            // remaining dialogs.
            try {
                state.cancelDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public void showLoading() {
        // Created once, cannot be cancelled by touch or back; shown only when it is not already
        // visible and the fragment is alive.
        if (state.progressDialog == null) {
            state.progressDialog = new KGProgressDialog(getBaseActivity());
            state.progressDialog.setCanceledOnTouchOutside(false);
            state.progressDialog.setCancelable(false);
            state.progressDialog.setLoadingText(com.zaltatro.android.remix.R.string.d0p);
        }
        if (!state.progressDialog.isShowing()) {
            if (isFragmentAlive()) {
                state.progressDialog.show();
            }
        }
    }

    /**
     * 隐藏加载对话框。
     */
    public void dismissLoading() {
        if (state.progressDialog != null && state.progressDialog.isShowing()) {
            // As with the quality dialog, a dismiss failure is ignored so release() still
            // finishes.
            try {
                state.progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public void openLoginActivity() {
        // The login screen is opened with index 18, a title from resources and the from_net_list
        // flag. startActivity is posted through the fragment's UI thread, so this method can be
        // called from the Rx or background threads.
        final Intent navtoLogin = new Intent(getBaseActivity(),
                KgUserLoginAndRegActivity.class);
        navtoLogin.putExtra("activity_index_key", 18);
        navtoLogin.putExtra("title_key",
                fragment.getString(com.zaltatro.android.remix.R.string.cxo));
        navtoLogin.putExtra("from_net_list", true);
        postToFragment(new Runnable() {
            @Override
            public void run() {
                fragment.startActivity(navtoLogin);
            }
        });
    }

    public long getPageKey() {
        return fragment.getPageKey();
    }

    public void postToFragment(Runnable runnable) {
        // Every background path here that touches dialogs or activities goes through this wrapper.
        fragment.runOnUiThread(runnable);
    }

    public Context getAppContext() {
        return fragment.getApplicationContext();
    }

    private AbsBaseActivity getBaseActivity() {
        // The base activity is the fragment's context, used for dialogs and fee launchers, while
        // getHostActivity() is the fragment's activity, checked for isFinishing before showing
        // dialogs.
        return fragment.getContext();
    }

    private FragmentActivity getHostActivity() {
        return fragment.getActivity();
    }

    public void showToast(int resId) {
        fragment.showToast(resId);
    }

    public void showMessage(CharSequence message) {
        // A null message reaches showToast as null; anything else is passed as its string form.
        fragment.showToast(message == null ? null : message.toString());
    }

    public boolean isFragmentAlive() {
        return fragment.isAlive();
    }

    public final String getStringRes(int id) {
        return fragment.getString(id);
    }

    /**
     * 释放资源。
     */
    public void release() {
        // Unsubscribes every still-active fee query, clears the list, then dismisses the delete,
        // loading, VIP message, quality, member and pay dialogs. Each helper checks for null
        // first, so release can run even when some dialogs were never created.
        for (Subscription subscription : state.subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        state.subscriptions.clear();
        dismissDeleteDialog();
        dismissLoading();
        dismissVipDialog();
        dismissQualityDialog();
        dismissMemberDialog();
        dismissPayDialog();
    }
}
