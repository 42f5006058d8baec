/*
 * Drives batch uploads to the music cloud and the VIP upsell around them. uploadMusics sorts a
 * page's songs through MusicCloudHelper.checkUploadSongs. It then does one of three things: hands
 * the result to an UploadCallback for user confirmation, queues the uploadable songs and opens the
 * uploading page, or only shows a toast. handleDownloadTraceUpload does the same queue-or-explain
 * step for songs that arrive from a download flow. The shared singleton keeps one upgrade dialog
 * at a time, which showUpgradeDialog replaces and dismissDialog closes, and that dialog's confirm
 * button leads into showPurchasePage.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.musiccloud.bean.CloudSongPage;
import com.zaltatro.android.musiccloud.collection.CloudSyncChecker;
import com.zaltatro.android.musiccloud.ui.MusicCloudUploadingFragment;
import com.zaltatro.android.musiccloud.ui.dialog.MusicCloudMessageDialog;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.musicfees.ui.dialog3.TwoTextBuilder;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 云盘上传辅助类
 */
public class CloudUploadHelper {

    /**
     * Lazily created by getInstance, so the dialog field below is shared by every caller of the
     * instance methods.
     */
    private static CloudUploadHelper instance;
    /**
     * The upgrade dialog last built by showUpgradeDialog, kept so a later call can close it and
     * dismissDialog can reach it.
     */
    private TwoTextBuilder dialog;

    /**
     * Double-checked locking: the synchronized block is entered only while instance is still null,
     * so later calls return without locking.
     */
    public static CloudUploadHelper getInstance() {
        if (instance == null) {
            synchronized (CloudUploadHelper.class) {
                if (instance == null) {
                    instance = new CloudUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 展示开通会员弹窗
     */
    public void showUpgradeDialog(final DelegateFragment fragment, final int type) {
        // A user without a valid account is sent to the Flutter route named 付费 and sees no dialog.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startFlutterRoute(fragment, "付费");
            return;
        }

        // Closing any dialog still on screen before the field is replaced keeps at most one
        // tracked dialog visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new TwoTextBuilder(fragment.getContext());
        dialog.setUnifiedStyle(false);
        dialog.setShowPrivacy(false);
        dialog.setTwoTextStyle(true);
        dialog.setHeaderText("会员畅享");
        dialog.setPrivilegeItem("云盘超大空间", R.drawable.ic_music_cloud_space);
        dialog.setFooterTip("会员过期后，云盘文件仍可使用，但不可再上传");
        // index becomes the KPI kind and later the purchase page type. Example: type 2 for a user
        // who is not super VIP, with selected size 3 below remaining quota 5, gives the renew text
        // and 208203. With a selected size of 5 or more it falls back to the open text and 208201.
        int index;
        if (type == 1) {
            dialog.setMainText("云盘容量升级");
            dialog.setSubText("开通豪华VIP即可升级云盘容量到50G");
            dialog.setConfirmButton("开通会员", null, null);
            index = 208202;
        } else {
            dialog.setMainText("云盘可用容量不足");
            if (!UserPrefs.hasValidUser() || UserPrefs.isSuperVip()) {
                dialog.setSubText("开通豪华VIP即可升级云盘容量到50G");
                dialog.setConfirmButton("开通会员", null, null);
                index = 208201;
            } else {
                if (MusicCloudManager.getInstance().getSelectedStorageSize() < MusicCloudManager.getInstance().getRemainingQuota()) {
                    dialog.setSubText("续费豪华VIP即可恢复50G超大容量");
                    dialog.setConfirmButton("续费会员", null, null);
                    index = 208203;
                } else {
                    dialog.setSubText("开通豪华VIP即可升级云盘容量到50G");
                    dialog.setConfirmButton("开通会员", null, null);
                    index = 208201;
                }
            }
        }

        KpiEvent kpiEvent = new KpiEvent();
        kpiEvent.setLevel(3054);
        kpiEvent.setKind(index);
        dialog.setKpiEvent(kpiEvent);
        // Only the positive button does work: it opens the purchase page with the kind chosen
        // above and needKpi false, so showPurchasePage reports nothing itself; the click is
        // recorded on the dialog through setClickIndex(4000).
        dialog.setMemberDialogAction(new MemberDialogListener.MemberDialogAction() {
            @Override
            public void onPositiveClick() {
                showPurchasePage(fragment, dialog.getKpiEvent().getKind(), false);
                dialog.setClickIndex(4000);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onCloseClick() {

            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }

    /**
     * 展示开通会员页面
     */
    public void showPurchasePage(DelegateFragment fragment, int type, boolean needKpi) {
        // The checks run in order. No network shows a toast, and a network that is not ready shows
        // the offline dialog; either way the page does not open and no KPI is sent.
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.network_unavailable_tip);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOfflineDialog(fragment.getContext());
            return;
        }
        NavigationMoreUtils.openVipPurchasePage(fragment.getContext(), 0, null, type, "");

        // Only callers passing needKpi true get a separate report with level 3054, kind type and
        // index 4000.
        if (needKpi) {
            KpiEvent event = new KpiEvent();
            event.setKind(type);
            event.setLevel(3054);
            event.setUnsent(false);
            event.setIndex(4000);
            KpiReporter.report(new KpiEntityTask(event));
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 批量上传
     */
    public static CloudMusicLists uploadMusics(final DelegateFragment fragment, CloudSongPage page,
                                               boolean replaceFragment, UploadCallback callback) {
        // part is null when the check fails; that case is shown as a busy-network toast and
        // returned as null.
        CloudMusicLists part = MusicCloudHelper.checkUploadSongs(page.getSongs(),
                page.getFilter().resultCodes, page.getHeader());

        // Confirmation is needed when any song sits in the download queue or completed files, or
        // when local, cloud and hidden songs together account for every pending upload. Example: 5
        // pending with 2 local, 1 cloud and 2 hidden gives 5 equals 5, so the callback decides.
        if (part == null) {
            ToastUtils.show(KGCommonApplication.getContext(), "网络繁忙，请稍后重试");
        } else if (part.getDownloadQueue().size() > 0 || part.getCompletedFiles().size() > 0 ||
                (part.getLocalSongs().size() + part.getCloudSongs().size() + part.getHiddenSongs().size()) == part.getPendingUploads().size()) {
            // 需要用户确认时交给回调处理
            callback.onUploadRequired(fragment, part, page.getHeader(), page.getFilter());
        } else {
            // Failed uploads go through uploadMusics and are also appended to the header's
            // musicList first; deleted songs go through uploadMatchingMusics.
            if (part.getFailedUploads().size() > 0 || part.getDeletedSongs().size() > 0) {
                page.getHeader().musicList.addAll(part.getFailedUploads());
                MusicCloudUploadManager.getInstance().uploadMusics(part.getFailedUploads(),
                        page.getHeader());
                MusicCloudUploadManager.getInstance().uploadMatchingMusics(part.getDeletedSongs(),
                        page.getHeader());
                //跳转上传页面
                Bundle arg = new Bundle();
                arg.putString("key_show_toast", "已添加到上传队列");
                // replaceFragment swaps the current page for the uploading page; otherwise the
                // uploading page is pushed on top.
                if (replaceFragment) {
                    fragment.replaceFragment(MusicCloudUploadingFragment.class, arg);
                } else {
                    fragment.startFragment(MusicCloudUploadingFragment.class, arg);
                }
                MusicCloudHelper.updateUploadStatus("正在上传");
            }

            // Sync songs count here as well, so a batch whose pending uploads are all sync, local,
            // cloud or hidden songs ends with this toast.
            if ((part.getSyncSongs().size() + part.getLocalSongs().size() + part.getCloudSongs().size() + part.getHiddenSongs().size()) == part.getPendingUploads().size()) {
                // 已经上传的歌曲，不需要再上传了
                ToastUtils.show(KGCommonApplication.getContext(), "歌曲已上传到云盘");
            }
        }
        // The caller gets the classification back in every case, including null when the check
        // failed.
        return part;
    }

    /**
     * 下载来源为 1 时，上传可上传的歌曲或提示
     */
    public static void handleDownloadTraceUpload(final DelegateFragment fragment, final Intent intent,
                                                 final CloudMusicLists part, final MusicCloudUploadParams params) {
        // A missing extra reads as 0, so only an explicit source of 1 with a non-null part does
        // anything.
        int source = intent.getIntExtra("download_trace_source", 0);
        if (source == 1
                && part != null) {
            // If anything can be uploaded, both lists are queued and the uploading page opens with
            // default args; otherwise a message dialog shows the upload tips string.
            if (part.getDeletedSongs().size() > 0 || part.getFailedUploads().size() > 0) {
                // 直接上传，并跳转上传页面
                MusicCloudUploadManager.getInstance().uploadMusics(part.getFailedUploads(), params);
                MusicCloudUploadManager.getInstance().uploadMatchingMusics(part.getDeletedSongs(), params);
                Bundle args = MusicCloudUploadingFragment.createDefaultArgs();
                fragment.startFragment(MusicCloudUploadingFragment.class, args);
                MusicCloudHelper.updateUploadStatus("正在上传");
            } else {
                MusicCloudMessageDialog dialog;
                dialog = new MusicCloudMessageDialog(fragment.getContext(),
                        fragment.getString(com.zaltatro.common.R.string.music_cloud_upload_tips_dialog));
                dialog.showDialog();
            }
        }
    }

    /**
     * 上传回调接口
     */
    public interface UploadCallback {

        /**
         * uploadMusics calls this with the page header as params and its filter as result, the
         * same four values UploadConfirmDialog's constructor takes.
         */
        void onUploadRequired(DelegateFragment fragment, CloudMusicLists lists,
                              MusicCloudUploadParams params, CloudSyncChecker.CheckResult result);
    }
}
