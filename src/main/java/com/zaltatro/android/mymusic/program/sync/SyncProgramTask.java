/*
 * Performs one full sync of a user's followed programs in the background. run fetches a summary
 * whose total serves as a version, and stops early if it matches the stored version. Otherwise it
 * pages through all details, saves them, and writes them to the follow table for the task's user.
 * It then stores the new version and time. Each failing stage posts a ProgramSyncEvent with its
 * own result code, and the task stops without an event if the logged-in user changes between
 * stages.
 */
package com.zaltatro.android.mymusic.program.sync;

import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramDetailPageFetcher;
import com.zaltatro.android.mymusic.program.protocol.ProgramDetailSaver;
import com.zaltatro.android.mymusic.program.protocol.ProgramSummaryFetcher;
import com.zaltatro.android.mymusic.program.entity.ProgramDetailResult;
import com.zaltatro.android.mymusic.program.entity.ProgramPageResult;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

/**
 * 同步电台
 */
public class SyncProgramTask implements Runnable {
    /**
     * Set in run's finally block, so it becomes true on every exit path, including exceptions;
     * ProgramFavSyncer reads it to tell whether a sync is still running.
     */
    private boolean finished = false;
    /**
     * The user the sync was started for; the follow list, version and time are all written under
     * this id.
     */
    private long userId;

    public SyncProgramTask(long userId) {
        this.userId = userId;
    }

    private ProgramPageResult fetchSummary() {
        return new ProgramSummaryFetcher().fetch();
    }

    private int remoteVersion = 0;

    /**
     * Fetches pages of 100, starting at page 1, while the reported total exceeds 100 * page. For
     * example, a total of 250 fetches pages 1, 2 and 3, then stops because 250 is not above 300.
     * Items from later pages are appended to the first page's result, which is what gets returned.
     */
    private ProgramDetailResult fetchAllDetails() {
        ProgramDetailPageFetcher fetcher =
                new ProgramDetailPageFetcher();
        ProgramDetailResult lastDetailResult = null;
        int page = 1;
        boolean continuePrevious = false;

        do {
            ProgramDetailResult detailResult =
                    fetcher.fetchPage(page, 100);
            // When a page fails, the first result is returned with status 0 and the loop ends; if
            // page 1 itself failed, that failed result is the one returned.
            if (!detailResult.isSuccess()) {
                if (lastDetailResult == null) {
                    lastDetailResult = detailResult;
                }
                // 获取数据失败
                lastDetailResult.setStatus(0);
                break;
            } else {
                if (lastDetailResult == null) {
                    lastDetailResult = detailResult;
                } else {
                    // lastDetailResult is not null
                    lastDetailResult.getDataList().addAll(detailResult.getDataList());
                }
                // 总数超过已拉取的页数时继续拉取下一页
                continuePrevious = lastDetailResult.isSuccess()
                        && lastDetailResult.getTotalCount() > 100 * page;
                page++;
            }
        } while (continuePrevious);
        return lastDetailResult;
    }

    private ProgramDetailResult persistDetails(ProgramDetailResult result) {
        new ProgramDetailSaver().save(result);
        return result;
    }

    /**
     * Only a non-null, successful result replaces the follow list for this task's user; false
     * makes run post code 4.
     */
    private boolean cacheDetails(ProgramDetailResult result) {
        if (result != null && result.isSuccess()) {
            ProgramFollowDb.saveFollowList(userId, result.getLocalPrograms());
            return true;
        }
        return false;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            ProgramPageResult programResult = fetchSummary();
            if (programResult == null || !programResult.isSuccess()) {
                DebugLog.logError("SyncProgramTask", "get program server version err.");
                postResultCode(false, 1);
                return;
            }

            // Equal totals mean the local list is current, so a success event is posted through
            // the single-argument constructor, with no code or data.
            if (programResult.getTotal() == ProgramSyncPrefs.getUpdateVersion(userId)) {
                DebugLog.logError("SyncProgramTask", "local version is lastest.");
                postFinished(true);
                return;
            }

            remoteVersion = programResult.getTotal();
            // 用户登录态可能已经改变
            if (UserPrefs.getValidUserId() != userId) {
                DebugLog.logError("SyncProgramTask", "get program,but user change.");
                return;
            }

            ProgramDetailResult programDetailResult = fetchAllDetails();
            if (programDetailResult == null || !programDetailResult.isSuccess()) {
                DebugLog.logError("SyncProgramTask", "get program follow summary data err.");
                postResultCode(false, 2);
                return;
            }

            // 比对用户id
            if (UserPrefs.getValidUserId() != userId) {
                DebugLog.logError("SyncProgramTask", "get program,but user change.");
                return;
            }

            // An empty detail list skips persistDetails and goes straight to cacheDetails.
            if (CollectionUtils.isNotEmpty(programDetailResult.getDataList())) {
                programDetailResult = persistDetails(programDetailResult);
            }

            if (programDetailResult == null || !programDetailResult.isSuccess()) {
                DebugLog.logError("SyncProgramTask", "get program follow detail data err.");
                postResultCode(false, 3);
                return;
            }

            boolean success = cacheDetails(programDetailResult);

            // Checked before the version and time are stored, so a sync that finishes after a user
            // switch does not record them.
            if (UserPrefs.getValidUserId() != userId) {
                DebugLog.logError("SyncProgramTask", "get program,but user change.");
                return;
            }

            // Code 9 delivers the full detail result to listeners; code 4 means writing the follow
            // list was refused.
            if (success) {
                // 更新本地版本和时间
                ProgramSyncPrefs.saveUpdateVersion(remoteVersion, userId);
                ProgramSyncPrefs.saveLastUpdateTime(userId);
                postResultWithData(success, 9, programDetailResult);
            } else {
                postResultWithData(success, 4, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
        }
    }

    private void postFinished(boolean success) {
        EventBus.getDefault().post(new ProgramSyncEvent(success));
    }

    private void postResultWithData(boolean success, int resultCode, ProgramDetailResult result) {
        ProgramSyncEvent event = new ProgramSyncEvent(success, resultCode);
        event.setResult(result);
        EventBus.getDefault().post(event);
    }

    private void postResultCode(boolean success, int resultCode) {
        EventBus.getDefault().post(new ProgramSyncEvent(success, resultCode));
    }
}
