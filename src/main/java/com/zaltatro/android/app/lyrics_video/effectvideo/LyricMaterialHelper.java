/*
 * Keeps lyric-video effect materials on disk in step with the server list. fetchMaterials reads
 * the cached list from preferences, fetches server info, and merges each server entry into the
 * cached list with updateMaterial, keeping only entries that are new or have a higher version.
 * Each kept entry's zip is unzipped into the material directory at once if the download manager
 * already has its file; otherwise it is downloaded, and the shared download listener unzips it on
 * a background thread when the download succeeds. An atomic counter of finished unzips is compared
 * with the number of kept entries, and when they match the merged list is saved back to
 * preferences and passed to onSuccess. The callback is cleared after its first onSuccess or
 * onError, so a caller hears at most one result, and cancel clears it early.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LyricMaterialHelper {

    /**
     * Materials from the latest server response that still need a download or unzip; its size is
     * the target unzippedCount must reach.
     */
    private List<LyricsVideoProtocol.MaterialInfo> materials;
    /**
     * Cached material list read from preferences, merged in place with server data by
     * updateMaterial, then saved back and reported on success.
     */
    private List<LyricsVideoProtocol.MaterialInfo> savedMaterials;
    /**
     * Counts zips unzipped during the current fetch; it is incremented from both the main thread
     * and the background executor, and reset to 0 after success is posted.
     */
    private volatile AtomicInteger unzippedCount = new AtomicInteger(0);
    private LoadCallback callback;
    /**
     * Held so cancel can unsubscribe from the fetch.
     */
    private Subscription subscription;

    public interface LoadCallback {
        void onSuccess(List<LyricsVideoProtocol.MaterialInfo> list);

        void onError(String errorMsg);
    }

    public LyricMaterialHelper(LoadCallback callback) {
        unzippedCount.set(0);
        this.callback = callback;
    }

    /**
     * Clearing the callback first turns any later notifyError or notifySuccess into a no-op; the
     * fetch subscription is then dropped if it is still active.
     */
    public void cancel() {
        if (callback != null) {
            callback = null;
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void fetchMaterials() {
        String materialString = PreferenceManager2.getInstance().getMaterialCache();
        // Gson gives null when the cache holds no JSON list, and updateMaterial then starts from
        // an empty list.
        savedMaterials = new Gson().fromJson(materialString, new TypeToken<List<LyricsVideoProtocol.MaterialInfo>>() {
        }.getType());
        // fetch, compare material versions, keep the entries that need downloading, then unzip or download each one
        subscription = LyricsVideoProtocol.getInstance()
                .fetchMaterialInfo(new Func1<LyricsVideoProtocol.MaterialInfoResult, Observable<LyricsVideoProtocol.MaterialInfo>>() {
                    @Override
                    public Observable<LyricsVideoProtocol.MaterialInfo> call(LyricsVideoProtocol.MaterialInfoResult info) {

                        // Only a result with status 1 and non-null data goes on; anything else
                        // reports a network error.
                        if (info != null && info.status == 1 && info.data != null) {
                            // Walks backwards so that removing index i leaves the lower,
                            // still-unvisited indices where they are.
                            for (int i = info.data.size() - 1; i >= 0; i--) {
                                boolean boo = updateMaterial(info.data.get(i));
                                if (DebugLog.isDebug()) {
                                    DebugLog.log("LyricMaterialHelper",
                                            "needDownload: " + boo + ", MaterialInfo = " + info.data.get(i));
                                }
                                if (!boo) {
                                    info.data.remove(i);
                                }
                            }
                            // Stored before emitting so the completion check compares against the
                            // reduced list; if every entry was dropped the size is 0, and
                            // onCompleted reports success at once.
                            materials = info.data;
                            return Observable.from(info.data);
                        }
                        notifyError("network error");
                        return null;
                    }



                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    public void handleMaterial(LyricsVideoProtocol.MaterialInfo materialInfo) {
                        if (DebugLog.isDebug()) {
                            DebugLog.log("LyricMaterialHelper", "onNext: " + materialInfo.toString());
                        }

                        // A download record with a file path means the zip is already on disk, so
                        // it is unzipped here without a new download.
                        KGFile kgFile = DownloadManager2.getFileByKey(materialInfo.zip_url);
                        if (kgFile != null && !TextUtils.isEmpty(kgFile.getFilePath())) {
                            Log.d("LyricMaterialHelper", "checkAndDownloadRes: 已下载资源 zip" + kgFile.getFilePath());
                            try {
                                // Throws IOException if any entry would land outside the material
                                // directory, which sends control to the catch block before
                                // anything is unzipped.
                                checkZipEntries(new File(kgFile.getFilePath()), LyricsVideoPaths.effectMaterialDir);
                                boolean boo = FileUtils2.unZip(kgFile.getFilePath(), LyricsVideoPaths.effectMaterialDir);
                                if (boo) {
                                    // 解压成功
                                    unzippedCount.getAndIncrement();
                                    Log.d("LyricMaterialHelper", "解压成功");
                                } else {
                                    Log.d("LyricMaterialHelper", "解压失败");
                                    notifyError("material unzip fail");
                                }
                            } catch (Exception e) {
                                // 错误处理，删除文件及下载记录。友好提示
                                DownloadManager2.deleteDownload(materialInfo.zip_url);
                                // Clearing the cache and the whole material directory means the
                                // next fetch finds no saved versions, so every material counts as
                                // new and is fetched again.
                                PreferenceManager2.getInstance().setMaterialCache("");
                                FileUtils2.deleteFile(LyricsVideoPaths.effectMaterialDir, 0);
                                notifyError("material unzip fail");
                                Log.d("LyricMaterialHelper", "Exception 解压失败");
                                e.printStackTrace();
                                // notifyError above has already cleared the callback, so this
                                // second report reaches no caller.
                                onError(new Throwable(e));
                            }
                            // Runs after each local unzip, so whichever unzip finishes last
                            // triggers success.
                            notifyIfAllReady();
                        } else {
                            // 未下载。下载
                            String url = materialInfo.zip_url;
                            // Keeps the leading separator: a url ending in a/b/m.zip gives /m.zip.
                            String title = materialInfo.zip_url
                                    .substring(materialInfo.zip_url.lastIndexOf(File.separator));

                            KGFile file = new KGFile();
                            file.setFileKey(url);
                            file.setDownloadUrl(url);
                            file.setFilePath(LyricsVideoPaths.effectMaterialDir + File.separator + title);

                            // Registered before the download starts so the listener sees the
                            // success state change and unzips the file.
                            DownloadManager2
                                    .registerListener(LyricsVideoProtocol.materialDownloadSource.getId(), downloadListener,
                                            false);
                            DownloadManager2.download(file, LyricsVideoProtocol.materialDownloadSource, true,
                                    false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleMaterial((LyricsVideoProtocol.MaterialInfo) o);
                    }

                    @Override
                    public void onCompleted() {

                        if (DebugLog.isDebug()) {
                            DebugLog.log("LyricMaterialHelper", "onCompleted: ");
                        }
                        // Covers the case where nothing needed work; once a success has been
                        // reported the callback is null, so a repeat is ignored.
                        notifyIfAllReady();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug()) {
                            DebugLog.log("LyricMaterialHelper", "onError: " + e.toString());
                        }
                        // Stream errors, including a failed fetch, are reported once through
                        // notifyError.
                        notifyError("RxJava onError : " + e.toString());
                    }

                });
    }

    private void notifyIfAllReady() {
        // Success needs one unzip per entry in materials: with three materials to fetch, the third
        // increment makes 3 == 3.
        if (unzippedCount.get() == materials.size()) {
            // savedMaterials already holds the merged versions, so persisting it marks these
            // materials as current for the next fetch.
            PreferenceManager2.getInstance().setMaterialCache(new Gson().toJson(savedMaterials));
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset on the UI thread before reporting, so a later fetch on this helper
                    // starts counting from zero.
                    unzippedCount.set(0);
                    notifySuccess(savedMaterials);
                }
            });
        }
    }

    /**
     * Returns true when the material needs fetching: unknown ids are inserted at the front of the
     * cache, and known ids with a higher server version are updated in place. For example, cached
     * version 2 against server version 3 returns true, while server version 2 returns false.
     */
    private Boolean updateMaterial(LyricsVideoProtocol.MaterialInfo materialInfo) {
        if (savedMaterials == null) {
            savedMaterials = new ArrayList<>();
        }
        for (LyricsVideoProtocol.MaterialInfo cached : this.savedMaterials) {
            if (cached.id == materialInfo.id) {
                // 原地更新已缓存的素材信息
                if (cached.version < materialInfo.version) {
                    cached.version = materialInfo.version;
                    cached.cover = materialInfo.cover;
                    cached.filehash = materialInfo.filehash;
                    cached.zip_url = materialInfo.zip_url;
                    cached.title = materialInfo.title;
                    // The old folder for this id is removed before the newer version is fetched.
                    FileUtils2.deleteFile(LyricsVideoPaths.effectMaterialDir + File.separator + cached.id, 4);
                    return true;
                } else {
                    return false;
                }
            }
        }
        // New ids also have any leftover folder of the same id removed before the download.
        FileUtils2.deleteFile(LyricsVideoPaths.effectMaterialDir + File.separator + materialInfo.id, 4);
        savedMaterials.add(0, materialInfo);
        return true;
    }

    /**
     * One listener shared by every material download; only a succeeded state leads to any action.
     */
    private DownloadListenerHolder.DownloadListener2 downloadListener = new DownloadListenerHolder.DownloadListener2() {
        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo downloadingInfo) throws RemoteException {
            DebugLog.log("LyricMaterialHelper", "jobId: " + jobId + " fileKey: " + downloadingInfo.getFileKey() + " progress: " + (
                    downloadingInfo.getDownloadedSize() / downloadingInfo.getFileSize() * 100.0F));
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo downloadingInfo, int mErrCode)
                throws RemoteException {
            if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                DebugLog.log("LyricMaterialHelper",
                        "jobId: " + jobId + " fileKey: " + downloadingInfo.getFileKey() + " error: " + mErrCode);
                // Hands over the whole materials list so the finished file can be matched back to
                // its entry by file key.
                unzipDownloaded(materials, downloadingInfo);
            }
        }
    };

    /**
     * Without both storage permissions nothing is unzipped and an error is reported.
     */
    private synchronized void unzipDownloaded(final List<LyricsVideoProtocol.MaterialInfo> list,
            final KGDownloadingInfo downloadingInfo) {
        // 转移线程到 IO
        if (!KGPermission.hasPermissions(KGCommonApplication.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            notifyError("storage permission denied");
            return;
        }
        // Unzipping runs on the background executor; the method lock covers only the permission
        // check and the hand-off, not the unzip itself.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (LyricsVideoProtocol.MaterialInfo info : list) {
                    // The file key equals zip_url because handleMaterial used the url as both key
                    // and download url.
                    if (info.zip_url.equals(downloadingInfo.getFileKey())) {
                        try {
                            if (DebugLog.isDebug()) {
                                DebugLog.log("LyricMaterialHelper", "upzip file by Id: " + info.id);
                            }
                            checkZipEntries(new File(downloadingInfo.getFilePath()),
                                    LyricsVideoPaths.effectMaterialDir);
                            boolean boo = FileUtils2.unZip(downloadingInfo.getFilePath(), LyricsVideoPaths.effectMaterialDir);
                            if (boo) {
                                unzippedCount.getAndIncrement();
                            } else {
                                notifyError("checkProgress material unzip fail");
                            }
                        } catch (Exception e) {
                            // 错误处理，删除文件及下载记录。友好提示
                            DownloadManager2.deleteDownload(info.zip_url);
                            PreferenceManager2.getInstance().setMaterialCache("");
                            FileUtils2.deleteFile(LyricsVideoPaths.effectMaterialDir, 0);
                            Log.d("LyricMaterialHelper", "checkProgress Exception 解压失败");
                            notifyError("checkProgress material unzip fail");
                            e.printStackTrace();
                        }
                        // Only the first material with this url is handled.
                        break;
                    }
                }
                // Runs even after a failed unzip; the count then stays short, so success is not
                // reported.
                notifyIfAllReady();
            }
        });

    }

    private static void checkZipEntries(File zip, String destDir) throws IOException {
        // Entry names are resolved against the canonical target path, so an entry such as ../x
        // resolves outside base and throws.
        String base = new File(destDir).getCanonicalPath();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(base, entries.nextElement().getName()).getCanonicalPath();
                // Requiring base plus a separator stops a sibling path that merely starts with the
                // same characters, such as base followed by 2, from passing.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("zip entry outside target dir: " + path);
                }
            }
        } finally {
            // Closed in finally so the zip handle is released even when an entry is rejected.
            zipFile.close();
        }
    }

    private void notifyError(String errorMsg) {
        // Reads the callback once into a local, reports, then clears it, so only the first error
        // or success reaches the caller.
        LoadCallback cb = callback;
        if (cb != null) {
            cb.onError(errorMsg);
            callback = null;
        }
    }

    private void notifySuccess(List<LyricsVideoProtocol.MaterialInfo> materials) {
        if (callback != null) {
            callback.onSuccess(materials);
            callback = null;
        }
    }

}
