/*
 * Turns a chosen font into a selected lyric font. downloadFont asks FontApi for the font's
 * download link on the io scheduler and handles the reply on the main thread. saveFont then either
 * records a font whose file is already present or hands a FontDownloadTask to FontFileUtils.
 * promptVip sends the user to the VIP page when the server answers 87004. The FontDownloadView
 * shows loading at the start and hides it when a path ends; for a new download, it hides it once
 * the task reaches status 3. Each outcome of the link request is reported once through
 * FontStatistics.reportDownloadResult.
 */
package com.zaltatro.android.app.player.font;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.menu.font.FontDialog;
import com.zaltatro.android.app.player.domain.menu.font.statistics.FontStatistics;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadListener;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadTask;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.menu.font.event.FontResultEvent;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.font.FontEntity;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import c.s;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FontDownloader {
    private Context context;
    private FontDownloadView view;

    public FontDownloader(Context context, FontDownloadView view) {
        this.context = context;
        this.view = view;
    }


    /**
     * isVip is passed to fetchDownloadUrl as its force flag. isQuickOpen chooses between a confirm
     * dialog and a direct jump when the server answers 87004. Call this on the main thread, since
     * showLoading runs right away on the caller's thread.
     */
    public void downloadFont(final FontRequestResult.DataBean.FontsBean bean, final boolean isVip, final boolean isQuickOpen) {
        view.showLoading();
        // Reported before the network call, so the request is counted even when it fails.
        FontStatistics.reportDownloadRequest("2");
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
        // every view call in the subscriber touch the UI.
        FontApi.fetchDownloadUrl(bean.getId(), UserPrefs.getValidUserId(), isVip)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<s<FontDownloadUrlResult>>() {
                    @Override
                    public void onNext(s<FontDownloadUrlResult> response) {
                        // Every reply, whatever its status, goes through onResponse; onCompleted
                        // adds nothing after it.
                        onResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The stat is built from the throwable itself, because there is no reply
                        // to read a code from.
                        FontStatistics.reportDownloadResult(false, NetworkUtils.buildErrorStat(e));
                        view.showToast4("网络异常，请重试");
                        view.hideLoading();
                    }

                    // Replies fall into four cases. A null reply is reported as code 802. A reply
                    // that fails c() or has a null d() gets a stat from buildResponseStat. A body
                    // with errcode 0 but no URL is reported as 803. A non-zero errcode is reported
                    // with its own value. Only errcode 0 with a non-empty URL goes on to saveFont.
                    // Example: errcode 87004 is reported as E5/87004, hides loading and calls
                    // promptVip, with no toast.
                    private void onResponse(s<FontDownloadUrlResult> response) {
                        if (response != null) {
                            if (response.c() && response.d() != null) {
                                final FontDownloadUrlResult result = response.d();
                                if (result.getErrcode() == 0) {
                                    // TextUtils.isEmpty treats null and "" alike, so either counts
                                    // as a missing link.
                                    if (result.getData() == null || TextUtils.isEmpty(result.getData().getUrl())) {
                                        view.showToast4("网络异常，请重试");
                                        view.hideLoading();
                                        FontStatistics.reportDownloadResult(false, new ApmRecord("E5", "803", 10));
                                    } else {
                                        FontStatistics.reportDownloadResult(true, null);
                                        // Success is reported as soon as the link arrives, before
                                        // any file is fetched. Loading stays shown for saveFont to
                                        // hide.
                                        saveFont(bean, result);
                                    }
                                } else {
                                    // Reported before the 87004 check, so a VIP refusal is also
                                    // counted as a failed download.
                                    FontStatistics.reportDownloadResult(false, new ApmRecord("E5", String.valueOf(result.getErrcode()), 11));
                                    if (result.getErrcode() == 87004) {
                                        view.hideLoading();
                                        promptVip(bean, isQuickOpen);
                                    } else {
                                        view.showToast4("网络异常，请重试");
                                        view.hideLoading();
                                    }
                                }
                            } else {
                                FontStatistics.reportDownloadResult(false, NetworkUtils.buildResponseStat(response));
                                view.showToast4("网络异常，请重试");
                                view.hideLoading();
                            }
                        } else {
                            FontStatistics.reportDownloadResult(false, new ApmRecord("E5", "802", 9));
                            view.showToast4("网络异常，请重试");
                            view.hideLoading();
                        }
                    }
                });
    }


    /**
     * With isQuickOpen, a FontDialog built with 2 and true asks first, and only its confirm does
     * the jump and sends the FONT_VIP_JUMP trace. Without it, the jump happens at once and no
     * trace is sent. Both jumps carry the font's bid.
     */
    private void promptVip(final FontRequestResult.DataBean.FontsBean bean, boolean isQuickOpen) {
        if (isQuickOpen) {
            FontDialog dialog = new FontDialog(context, bean, 2, true);
            dialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    VipJumpUtils.create().setIntent(new Intent(context, VIPInfoFragment.class)).setJumpType(0)
                            .setBid(bean.getBid()).jump(context);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_VIP_JUMP)
                            .setSvar1("播放页")
                            .setSvar2(bean.getName()).setAbsSvar3("1"));
                }
            });
            dialog.show();
        } else {
            VipJumpUtils.create().setIntent(new Intent(context, VIPInfoFragment.class)).setJumpType(0)
                    .setBid(bean.getBid()).jump(context);
        }
    }


    /**
     * If FontFileUtils reports the id as downloaded, the font's fields are saved through FontDao
     * and a FontResultEvent(2, path) is posted on the default EventBus for its subscribers.
     * Otherwise a download task is started. The id goes to UserPrefs.setKey144Value in both
     * branches, before any download has finished.
     */
    public void saveFont(final FontRequestResult.DataBean.FontsBean bean, FontDownloadUrlResult result) {
        if (FontFileUtils.isDownloaded(bean.getId())) { //已经下载过该字体
            FontEntity font = new FontEntity();
            font.setId(bean.getId());
            font.setName(bean.getName());
            font.setPayment(bean.getPayment());
            font.setCategory(bean.getCategory());
            font.setCategory2(bean.getCategory2());
            font.setSize(bean.getSize());
            font.setImg(bean.getImg());
            font.setBid(bean.getBid());
            FontDao.save(font);
            // The event carries the path FontFileUtils derives from the font id, not a path sent
            // by the server.
            String path = FontFileUtils.getFontPath(FontFileUtils.getFontName(bean.getId()));
            UserPrefs.setKey144Value(bean.getId());
            EventBus.getDefault().post(new FontResultEvent(2, path));
            view.hideLoading();
        } else { //没下载过
            UserPrefs.setKey144Value(bean.getId());
            final FontDownloadTask task = new FontDownloadTask();
            task.setFont(bean);
            task.setDownloadUrlResult(result);
            // The task carries both the font and the link result, so the downloader needs no
            // further request.
            task.setFrom("1");
            FontFileUtils.getInstance().startDownload(task);
            // On each change of the task map, the listener checks this task's own status and hides
            // loading once it equals 3. Any other status leaves loading shown.
            FontFileUtils.getInstance().addDownloadListener(new FontDownloadListener() {
                @Override
                public void onDownloadTasksChanged(HashMap<Long, FontDownloadTask> map) {
                    if (task.getStatus() == 3) {
                        view.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * The link-request callbacks arrive on the main thread through observeOn. showLoading runs on
     * whatever thread called downloadFont.
     */
    public interface FontDownloadView {
        void showLoading();

        void hideLoading();

        void showToast4(String msg);
    }
}
