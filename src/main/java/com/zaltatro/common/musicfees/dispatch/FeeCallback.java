/*
 * Declares what a fee task needs from the screen that started it: the activity, the item queue and
 * its per-position updates, toasts, dialogs and login prompts, the pay pages for programs and
 * batches, and statistics reporting. FeeTask keeps one in callback2. setCallback stores it and
 * release clears it. MusicFeesManager calls onAbort on the running task's callback when it treats
 * that task as stuck.
 */
package com.zaltatro.common.musicfees.dispatch;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.dialog.FeeDialogArgs;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDialogEntity;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.List;

public interface FeeCallback {

    public AbsFrameworkActivity getActivity();
    public void updateItem(SongInfo2 task);
    public int getQueueSize();
    public void onResult(Object object);
    public void onReset();

    public List<QueueItem<?>> findItems(int code);
    public boolean isTrialUser();
    public void onItemUpdate(int position, SongInfo2 task);
    public void onItemStatus(int code, SongInfo2 status);
    public void setLoadingState(int position, boolean state);
    public void showToast(String msg);
    public void dismissDialog();
    /**
     * MusicFeesManager.checkStuck calls this on the running task's callback, just before it
     * empties the task queue. That happens when a new task arrives more than 3 seconds after the
     * previous check.
     */
    public void onAbort();
    public void refresh();
    public void onPrepare();
    public void setQueueItems(List<QueueItem<?>> list);
    public void notifyChanged();
    public void clear();

    public void updateProgress(int position,long time, int status);

    public void showMessage(String message);
    public void onProgramPay(ProgramPayParams params);
    /**
     * Same as the overload above, but also carries the album name and song hash for the pay page.
     */
    public void onProgramPay(String albumName,String hash,ProgramPayParams params);
    public void onBatchPay(String albumName, String total, List<FeeResult> resuList);
    public int getSourceId();
    /** The id of the flow (funnel) that led to the purchase, for the pay page's statistics. */
    public int getFunnelSourceId();
    public void showJump(int ktvSwitchVipDay, int addSpeedVipDay, int is360addSpeedVipDay, String mixId, String message);

    public void showFeeDialog(FeeDialogArgs args);

    /** The user must sign in before paying; entrance names the step that asks (e.g. "付费"). */
    void onNeedLogin(String entrance);

    public boolean checkIntercept(int feetype, SongInfo2 task, KGMusicWrapper wrapper, FeeFrontInterceptDialogEntity response);

    /**
     * Both overloads return an int. The second adds a flag for reporting to all targets.
     */
    int reportEvent(boolean result, KpiEvent event);
    int reportEvent(boolean result, KpiEvent event, boolean isReportAll);

}
