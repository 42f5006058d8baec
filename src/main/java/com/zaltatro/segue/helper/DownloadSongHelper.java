/*
 * Works out how a song's audio file is obtained for the segue screen. It asks the server for the
 * song's status, looks for an already downloaded or cached file, and then either posts the found
 * path as a SegueInfo on the EventBus or starts a download through KtvDownloader. A full download
 * first passes a region gate, a connectivity check with retry and option dialogs, and a storage
 * permission request. The helper keeps the fragment and activity until release(), which drops them
 * and empties the segue cache on a background thread if the constructor's scan found it over 100
 * MiB. setLocalFirst and downloadSongWithHashes set fields that download() reads, so they only
 * take effect when called before it.
 */
package com.zaltatro.segue.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.DialogTypes;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.OptionDialog;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.song.newsongs.RespSongStatus;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.download.KtvDownloader;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.song.SongStatusProtocol;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.sign.SongInfoHelper;
import com.zaltatro.segue.model.SegueInfo;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadSongHelper {
    private String TAG = "DownloadSongHelper";
    private KtvBaseFragment fragment;
    private Activity activity;
    private String songHash, songFileName;
    /**
     * localFirst starts true, so unless setLocalFirst(false) is called, download() always goes
     * through the server status query.
     */
    private boolean fromLocal, localFirst = true;
    /**
     * Written by the constructor's background task and read in release(); volatile makes that
     * write visible across threads.
     */
    private volatile boolean needsCacheClear = false;

    public DownloadSongHelper(KtvBaseFragment fragment, Activity act) {
        this.fragment = fragment;
        this.activity = act;
        // The size scan lists and measures every file in the segue directory, so it runs on the
        // background executor instead of the caller's thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                needsCacheClear = isCacheFull();
            }
        });
    }

    public void setLocalFirst(boolean first) {
        this.localFirst = first;
    }

    public void downloadSongWithHashes(SongInfo song, String liveHash, String backHash, boolean skipLocal) {
        // These fields persist, so a later plain download(song) call reuses the last hashes and
        // flag.
        this.fromLocal = skipLocal;
        this.songHash = liveHash;
        this.songFileName = backHash;
        download(song);
    }

    public void download(final SongInfo song) {
        if (song == null) {
            return;
        }

        // With both flags false the server query is skipped: the cache is searched by best hash
        // and songHash, and a hash download starts only when no file name contains songHash; if
        // one does, nothing is posted here.
        if (!fromLocal && !localFirst) {
            String[] checkResult = new String[2];
            findCachedFiles(checkResult, song.getBestHash(), songHash);

            if (TextUtils.isEmpty(checkResult[1])) {
                KtvDownloader.getInstance(activity).downloadByHash(songHash, songFileName);
            }
        } else {
            SongStatusProtocol querier = new SongStatusProtocol(activity);
            querier.request(song.getHashKey(), song.getSongId(), song.getBitRate(), new SongStatusProtocol.Callback() {
                @Override
                public void onSuccess(Object result) {
                    handleStatus((RespSongStatus) result);
                }

                public void handleStatus(RespSongStatus status) {
                    // The reply arrives asynchronously, so a fragment released or no longer alive
                    // in the meantime ends the flow without any event.
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }

                    if (status == null) {
                        checkLocalOrDownload(song);
                    } else {
                        // Status 0 deletes any matching file from the download or segue directory
                        // and posts a SegueInfo with empty strings instead of looking for or
                        // downloading the file.
                        if (status.getStatus() == 0) {
                            FileUtils2.deleteFile(findLocalFile(song, true));
                            EventBus.getDefault().post(new SegueInfo(true, false, song.getSongId(), "", ""));
                        } else {
                            // Any other status is copied into the song before the local lookup, so
                            // the later download works with the updated fields.
                            SongInfoHelper.applySongStatus(status, song);
                            checkLocalOrDownload(song);
                        }
                    }
                }

                @Override
                public void onFail(int i, String s, ProtocolError protocolError) {
                    if (fragment != null && fragment.isAlive()) {
                        checkLocalOrDownload(song);
                    }
                }
            });
        }
    }

    private void checkLocalOrDownload(SongInfo song) {
        if (song == null) {
            return;
        }

        if (localFirst) {
            String localFile = findLocalFile(song, true);
            if (TextUtils.isEmpty(localFile)) {
                checkRegionAndDownload(song);
            } else {
                EventBus.getDefault().post(new SegueInfo(false, song.getSongId(), localFile));
            }
        } else {
            String[] cached = new String[2];
            findCachedFiles(cached, song.getBestHash(), songHash);

            // Example: with cached = {segue/a_best, segue/a_song} the first path is posted; with
            // {segue/a_best, null} only the songHash file is fetched by downloadByHash; with
            // cached[0] null the whole song goes through the region check and a full download,
            // whatever cached[1] holds.
            if (!TextUtils.isEmpty(cached[0]) && !TextUtils.isEmpty(cached[1])) {
                EventBus.getDefault().post(new SegueInfo(false, song.getSongId(), cached[0]));
            } else if (TextUtils.isEmpty(cached[0])) {
                checkRegionAndDownload(song);
            } else {
                KtvDownloader.getInstance(activity).downloadByHash(songHash, songFileName);
            }
        }
    }

    private void checkRegionAndDownload(SongInfo song) {
        KtvLogger.debug(TAG, "checkChinaIpToDownload");
        // Outside the region the config key decides; an unset key reads as 1, so downloads stay
        // allowed unless the key is set to 0.
        boolean canAccess = NetworkChecker.isChinaIp();

        if (!canAccess) {
            int defaultVal = ConfigManager.getInstance().getIntValue(ConfigKeys.KTV_OVERSEA_DOWNLOAD_ENABLED, 1);
            if (defaultVal == 0) {
                // A SegueInfo with an empty path is posted before the dialog, and the method
                // returns without downloading.
                EventBus.getDefault().post(new SegueInfo(false, song.getSongId(), ""));
                CommonDialogs.showOneButtonDialog(false, activity, "抱歉，您所在的国家或地区暂无法提供此歌曲服务", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                return;
            }
        }

        // A true result means a dialog now owns the next step, so the download must not start
        // here.
        if (handleConnectivity(song)) {
            return;
        }

        startFileDownload(song);
    }

    /**
     * Returns true when it has taken over: offline shows the retry dialog, and a network that is
     * up but not ready according to UserPrefs shows the option dialog, whose confirm path runs
     * startFileDownload. False means the caller may download now.
     */
    public boolean handleConnectivity(final SongInfo si) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showRetryDialog(si);
            return true;
        }

        if (!UserPrefs.isNetworkReady()) {
            showOptionDialog(new Runnable() {
                @Override
                public void run() {
                    startFileDownload(si);
                }
            });
            return true;
        }
        return false;
    }

    private void startFileDownload(final SongInfo si) {
        if (activity == null) {
            return;
        }

        // The song is marked with file state 0 before it is handed to KtvDownloader on either
        // permission branch.
        si.setFileExist(0);

        if (!PermissionHandler.hasStoragePermission(KGCommonApplication.getContext())) {
            // The same Runnable is passed as both the grant and the deny callback, so it checks
            // the permission again and either downloads or shows a toast.
            Runnable onGranted = new Runnable() {
                @Override
                public void run() {
                    if (PermissionHandler.hasStoragePermission(KGCommonApplication.getContext())) {
                        KtvConstants.refreshPaths();
                        KtvDownloader.getInstance(activity).download(si);
                    } else {
                        ToastUtils.show(KGCommonApplication.getContext(), "SD卡访问失败");
                    }
                }
            };

            Context ctx = KGCommonApplication.getContext();
            // The request uses the current fragment's activity when one exists and falls back to
            // the application context otherwise.
            AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
            PermissionHandler.requestPermission(fragment != null ? fragment.getActivity() : ctx, "android.permission.WRITE_EXTERNAL_STORAGE", "星河音乐需要获取您的存储权限保证作品正常试听/伴奏正常下载", onGranted, onGranted);
        } else {
            KtvConstants.refreshPaths();
            KtvDownloader.getInstance(activity).download(si);
        }
    }

    /**
     * After this, the fragment checks in the status callbacks see null and stop, and the dialog
     * handlers skip finishing. The cache wipe runs only if the constructor's background size check
     * has already set needsCacheClear.
     */
    public void release() {
        this.fragment = null;
        this.activity = null;

        if (needsCacheClear) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    clearCacheDir();
                    needsCacheClear = false;
                }
            });
        }
    }

    private void showOptionDialog(final Runnable action) {
        // Confirming runs the action only if UserPrefs now reports the network ready, otherwise
        // the fragment is finished; the negative choice does nothing.
        CommonDialog cd = new CommonDialog(activity, DialogTypes.NETWORK_DISABLED, new OptionDialog.DialogClickListener() {

            @Override
            public void onOptionClick(int opening) {
                if (UserPrefs.isNetworkReady() && action != null) {
                    action.run();
                } else if (fragment != null) {
                    fragment.finish(true);
                }
            }

            @Override
            public void onNegativeClick() {
            }

        });

        // Any dialog still showing from an earlier call is closed before the new one replaces it
        // in the field.
        dismissDialog();
        dialog = cd;
        dialog.setDialogKeyListener(new KeyDismissListener());
        dialog.showDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isDialogShowing()) {
            dialog.dismissDialog();
        }
    }

    /**
     * Last dialog shown by showOptionDialog; dismissDialog closes it before another dialog is
     * shown.
     */
    protected CommonDialog dialog;

    /**
     * Any key closes the dialog; the back key also finishes the fragment and is consumed, while
     * other keys are left to default handling.
     */
    private class KeyDismissListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            dialogInterface.dismiss();

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (fragment != null) {
                    fragment.finish(true);
                }
                return true;
            }

            return false;
        }

    }

    private void showRetryDialog(final SongInfo info) {
        dismissDialog();

        // Retry while still offline shows this dialog again; once online it goes straight to
        // startFileDownload, without repeating the region or network-ready checks. Cancel finishes
        // the fragment.
        CommonDialogs.showDialog(activity, "网络断开啦，连上网络重试吧", "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    showRetryDialog(info);
                } else {
                    dialogInterface.dismiss();
                    startFileDownload(info);
                }
            }
        }, activity.getResources().getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (fragment != null) {
                    fragment.finish();
                }
            }
        });
    }

    /**
     * result needs at least two slots. The segue cache is scanned first and the download directory
     * only when no best-hash file was found there, so result[1] can come from either directory.
     */
    public void findCachedFiles(String[] result, String stageHash, String mqFileName) {
        if (result == null || result.length < 2) {
            return;
        }

        scanDirForFiles(result, stageHash, mqFileName, KtvConstants.segueDir);

        if (TextUtils.isEmpty(result[0])) {
            scanDirForFiles(result, stageHash, mqFileName, KtvConstants.downloadDir);
        }
    }

    // Stores the path matching filterA in result[0] and the one matching filterB in result[1].
    private void scanDirForFiles(String[] result, String filterA, String filterB, String dirPath) {
        // An empty filter skips the directory and leaves both slots untouched, so a missing
        // songHash also stops the best-hash lookup.
        if (!FileUtils2.isExist(dirPath) || TextUtils.isEmpty(filterA) || TextUtils.isEmpty(filterB)) {
            return;
        }

        File[] files = new LocalFile(dirPath).listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        // A name containing both filters fills only result[0]; a later match overwrites an earlier
        // one, and the scan stops as soon as both slots are filled.
        for (File file : files) {
            if (file != null) {
                if (file.getName().contains(filterA)) {
                    result[0] = file.getAbsolutePath();
                } else if (file.getName().contains(filterB)) {
                    result[1] = file.getAbsolutePath();
                }
            }

            if (!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
                return;
            }
        }
    }

    /**
     * Sums the lengths of the entries directly inside the segue directory and reports full above
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private boolean isCacheFull() {
        if (!FileUtils2.isExist(KtvConstants.segueDir)) {
            return false;
        }

        File dir = new LocalFile(KtvConstants.segueDir);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }

        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }

        return totalSize > 100 * 1024 * 1024;
    }

    /**
     * Each entry listed in the segue directory is passed to FileUtils2.delete; the directory
     * itself is not passed.
     */
    private void clearCacheDir() {
        if (!FileUtils2.isExist(KtvConstants.segueDir)) {
            return;
        }

        File dir = new LocalFile(KtvConstants.segueDir);
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            FileUtils2.delete(file);
        }
    }

    /**
     * Matches getBestHash as a substring of the file name, checking the download directory before
     * the segue cache; if the download directory does not exist, null is returned even when the
     * cache holds a match.
     */
    public static String findLocalFile(SongInfo requiredFile, boolean allowCache) {
        if (!FileUtils2.isExist(KtvConstants.downloadDir)) {
            return null;
        }

        File legacyDir = new LocalFile(KtvConstants.downloadDir);
        File cacheDir = null;

        if (allowCache) {
            cacheDir = new LocalFile(KtvConstants.segueDir);
        }

        File[] legacyFiles = legacyDir.listFiles();
        File[] cacheFiles = cacheDir != null ? cacheDir.listFiles() : null;

        if ((legacyFiles == null || legacyFiles.length == 0) && (!allowCache || cacheFiles == null || cacheFiles.length == 0)) {
            return null;
        }

        if (legacyFiles != null && legacyFiles.length != 0) {
            for (File file : legacyFiles) {
                if (file != null && file.getName().contains(requiredFile.getBestHash())) {
                    return file.getAbsolutePath();
                }
            }
        }

        if (allowCache && cacheFiles != null && cacheFiles.length != 0) {
            for (File file : cacheFiles) {
                if (file != null && file.getName().contains(requiredFile.getBestHash())) {
                    return file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * The message is picked in order: a missing SD card first, then a separate message for
     * errorCode 115, otherwise a generic retry prompt; both buttons use the given listeners.
     */
    public static void showDownloadErrorDialog(Activity act, int errorCode, DialogInterface.OnClickListener retry, DialogInterface.OnClickListener cancel) {
        CommonDialogs.showDialog(act, !DisplayUtil.isSdCardAvailable() ? "未检测到SD卡，请检查正确插入后再重试" : errorCode == 115 ? "存储空间已满，无法下载伴奏" : "下载出错，是否重试？", "重试", retry, act.getString(R.string.ktv_cancel), cancel);
    }
}
