/*
 * Keeps the app's dynamic resource packages in step with the server. checkAndDownload sends the
 * last saved set hash and, when the server reports an update, queues each package in descending
 * priority order. Each package is either skipped because its marker file already exists,
 * downloaded through DownloadManager2, or unzipped straight away, and it is then unpacked flat
 * into resDir. The static fields pendingCount, pendingFailed and checking track the batch across
 * these asynchronous steps. When the count returns to zero with no failure, the new set hash is
 * saved for the next check. The static initializer and a replaced index package both trigger
 * loadIndexes.
 */
package com.zaltatro.fanxing.dynamicres;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicResManager {
    /**
     * Keeps a second check from starting while a batch is in progress. It is cleared when the
     * server reports no update, or when pendingCount falls back to zero.
     */
    private static boolean checking;
    /**
     * The hash of the whole update set from the top-level node. It is saved to preferences only
     * after the last package of a batch succeeds.
     */
    private static volatile String pendingHash;

    private static boolean listenerRegistered = false;
    /**
     * The number of packages queued in this batch and not yet finished. It goes up once per
     * package and goes down once on skip, failure or unzip result.
     */
    private static int pendingCount = 0;
    /**
     * Set by any failed download or unzip in the batch. While it is set, the stored hash is left
     * unchanged, so the next check sends the old hash again.
     */
    private static boolean pendingFailed = false;

    public final static String resDir = KGCommonApplication.getContext().getFilesDir() + "/fanxing/res";

    private static final String sp_key_hash = "fx_dynamic_res_h";
    /**
     * Sent as the hash when no hash has been saved yet.
     */
    private static final String default_hash = "7fbbd0f7";

    /**
     * Marker layout is .version/<package name>/<package hash>: an empty file whose presence means
     * that exact package version is already unpacked.
     */
    private final static String versionFilePath = resDir + "/.version";

    static {
        // Runs once when the class loads, so a previously stored index reaches
        // DynamicResIndexCache before any update check. The parsing itself happens on an io
        // thread.
        loadIndexes();
    }

    /**
     * 检查更新
     */
    public static void checkAndDownload() {
        if (checking)
            return;

        DebugLog.log("DynamicRes", "CheckAndDownload...");
        checking = true;
        pendingFailed = false;
        // The request and the mapping steps run on io, while per-package handling runs on the main
        // thread. Only a state of 1 passes through, and any other reply becomes a single null
        // item.
        CheckUpdateApi.queryUpdate(PreferenceUtils.getString(KGCommonApplication.getContext(), sp_key_hash, default_hash))
                .subscribeOn(Schedulers.io())
                .map(new Func1<CheckUpdateApi.Result, CheckUpdateApi.ZipNode>() {
                    @Override
                    public CheckUpdateApi.ZipNode call(CheckUpdateApi.Result rlt) {
                        DebugLog.log("DynamicRes", "Check res update: " + rlt.code);
                        CheckUpdateApi.ZipNode data = rlt.data;
                        if (data != null) {
                            DebugLog.log("DynamicRes", data.state + "(1：更新，2：无更新，3：QPS限制)");
                            if (data.state == 1) {
                                pendingHash = data.hashStr;
                                return data;
                            }
                        }

                        return null;
                    }
                })
                .flatMap(new Func1<CheckUpdateApi.ZipNode, Observable<CheckUpdateApi.ZipNode>>() {
                    @Override
                    public Observable<CheckUpdateApi.ZipNode> call(CheckUpdateApi.ZipNode zipNode) {
                        if (zipNode != null && zipNode.innerConfigList != null && !zipNode.innerConfigList.isEmpty()) {
                            DebugLog.log("DynamicRes", "按优先级排序zip包列表");
                            Collections.sort(zipNode.innerConfigList, new Comparator<CheckUpdateApi.ZipNode>() {
                                @Override
                                public int compare(CheckUpdateApi.ZipNode o1, CheckUpdateApi.ZipNode o2) {
                                    // Sorts by descending priority: priorities 1, 5 and 3 are
                                    // queued as 5, 3, 1.
                                    return o2.priority - o1.priority;
                                }
                            });

                            return Observable.from(zipNode.innerConfigList);
                        }

                        DebugLog.log("DynamicRes", "返回的zip包列表为空");
                        // A lone null item reaches the subscriber, which treats it as "nothing to
                        // do" and clears checking.
                        return Observable.just((CheckUpdateApi.ZipNode) null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckUpdateApi.ZipNode>() {
                    @Override
                    public void call(CheckUpdateApi.ZipNode zipNode) {
                        if (zipNode == null) {
                            checking = false;
                            return;
                        }
                        DebugLog.log("DynamicRes", "File name: " + zipNode.fileName + ", priority: " + zipNode.priority);
                        // counted before the download so that an already present package brings the count back to zero
                        pendingCount += 1;
                        downloadNode(zipNode);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // When the error arrives before any package was counted, nothing else
                        // would clear checking. Otherwise the outstanding packages clear it
                        // themselves.
                        if (pendingCount == 0) {
                            checking = false;
                        }
                    }
                });
    }

    /**
     * 下载单项
     */
    private static void downloadNode(CheckUpdateApi.ZipNode zipNode) {
        // Both names become path segments of the marker file and of the download name. A rejected
        // package is counted as done, but it does not mark the batch as failed.
        if (!isPlainName(zipNode.fileName) || !isPlainName(zipNode.hashStr)) {
            DebugLog.logError("DynamicRes", "Unexpected zip name: " + zipNode.fileName);
            pendingCount -= 1;
            if (pendingCount == 0) {
                checking = false;
            }
            return;
        }
        // For example, fileName "emoji" with hashStr "a1b2" checks .version/emoji/a1b2, which the
        // unzip step creates after unpacking emoji-a1b2.
        final File checkFile = new File(versionFilePath+File.separator+zipNode.fileName+File.separator+zipNode.hashStr);
        if(checkFile.exists()){//判断是否存在
            DebugLog.log("DynamicRes", "不用重复下载：" + zipNode.fileName);
            pendingCount -= 1;
            if (pendingCount == 0) {
                checking = false;
            }
            return;
        }
        // The listener has to be in place before the first download is added, or its completion or
        // failure callback would be missed.
        registerDownloadListener();
        KGFile kgFile = new KGFile();
        // The "name-hash" form is split on "-" after unzipping to rebuild the marker path, so
        // names that themselves contain "-" or "." are not marked.
        final String filename = zipNode.fileName + "-" + zipNode.hashStr;
        kgFile.setFileName(filename);
        kgFile.setDownloadUrl(zipNode.fileUrl);
        kgFile.setFileKey(filename);
        kgFile.setExtName("zip");
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_FANXING_DYNAMIC_RES.getId(), filename);
        DebugLog.log("DynamicRes", "添加下载任务：" + zipNode.fileName);
        KGDownloadJob job = DownloadManager2.addDownload(kgFile, holder, true);
        // A returned job with status 0 is handled as an already finished download and unzipped
        // right away. Other jobs finish through the registered listener.
        if (job != null && 0 == job.getStatus()) {
            KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(kgFile.getFileKey());
            DebugLog.log("DynamicRes", "Download completed: "  + info.getFilePath());
            unzipArchive(info.getFilePath());
        }
    }

    /**
     * 名称只能是单级文件名
     */
    private static boolean isPlainName(String name) {
        // Accepts only a non-empty single path segment: no forward slash, backslash or platform
        // separator, and not "." or "..".
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * 下载监听器
     */
    private static void registerDownloadListener() {
        // Registers at most once per process, so each finished download is reported through a
        // single listener.
        if (listenerRegistered)
            return;

        listenerRegistered = true;
        DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_FANXING_DYNAMIC_RES.getId(), resDir);
        DownloadManager2.addListener(FileHolderType.FILE_HOLDER_TYPE_FANXING_DYNAMIC_RES.getId(),
                new DownloadListenerHolder.DownloadListener2() {
                    @Override
                    public void onStateChanged(long l, KGDownloadingInfo downloadingInfo, int i) throws RemoteException {
                        // On success, unzipArchive takes over the counting. On failure the package
                        // is counted down here and the batch is marked as failed.
                        if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                            DebugLog.log("DynamicRes", downloadingInfo.getFilePath());
                            unzipArchive(downloadingInfo.getFilePath());
                        } else if (downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                            pendingFailed = true;
                            pendingCount -= 1;
                            if (pendingCount == 0) {
                                checking = false;
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(long l, KGDownloadingInfo downloadingInfo) throws RemoteException {

                    }
                }, false);
    }

    /**
     * 解压指定文件
     */
    private static void unzipArchive(String zipFilePath) {
        // Each early exit counts the package down and marks the batch failed, so a bad path can't
        // leave checking stuck at true.
        if (TextUtils.isEmpty(zipFilePath)) {
            DebugLog.logError("DynamicRes", "Zip path is null.");
            pendingFailed = true;
            pendingCount -= 1;
            if (pendingCount == 0) {
                checking = false;
            }
            return;
        }

        final File zip = new File(zipFilePath);
        if (!zip.exists()) {
            DebugLog.logError("DynamicRes", "Zip file is not exists.");
            pendingFailed = true;
            pendingCount -= 1;
            if (pendingCount == 0) {
                checking = false;
            }
            return;
        }
        DebugLog.log("DynamicRes", "解压zip包：" + zipFilePath);

        // Extraction runs on an io thread, while the counters, marker and stored hash are updated
        // on the main thread.
        Observable.just(zip)
                .subscribeOn(Schedulers.io())
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        return unzipFile(file);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean unzipSuccess) {
                        if (!unzipSuccess) {
                            pendingFailed = true;
                        }
                        // The count goes down before the hash check, so the package that brings
                        // the count to zero is the one that stores pendingHash, and only if no
                        // package failed.
                        pendingCount -= 1;
                        if (pendingCount == 0) {
                            checking = false;
                        }

                        if (unzipSuccess) {
                            if (pendingCount == 0 && !pendingFailed) {
                                PreferenceUtils.putString(KGCommonApplication.getContext(), sp_key_hash, pendingHash);
                            }
                            String fileName = zip.getName();
                            // For example, "emoji-a1b2.zip" is cut at the first "." to
                            // "emoji-a1b2" and split into "emoji" and "a1b2".
                            String  fileNames[] =fileName.substring(0, fileName.indexOf(".")).split("-");
                            if (fileNames.length != 2) {
                                DebugLog.log("DynamicRes", "Unepected zip: " + zip.getAbsolutePath());
                                return;
                            }
                            try {

                                // The package's marker directory is emptied before the new hash
                                // file is created, so only the current version's marker remains.
                                File file = new File(versionFilePath+File.separator+fileNames[0]);
                                File newFile = new File(file,fileNames[1]);//创建新文件
                                if (file.exists()) {
                                    FileUtils2.clearDirectory(file.getAbsolutePath());
                                } else {
                                    file.mkdirs();
                                }
                                if(file.getName().equals("index")){
                                    loadIndexes();
                                }
                                newFile.createNewFile();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * 解析zip文件
     */
    private static boolean unzipFile(File file) {
        // Writes each file entry into resDir under its base name only. It returns true only after
        // every entry is written, and then deletes the archive.
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File resFile;
        File tmpFile;
        try {
            zipFile = new ZipFile(file);
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String filename = entry.getName();
                // Drops any folder part: an entry "img/icon.png" becomes resDir/icon.png, so files
                // from different folders that share a name overwrite each other.
                filename = filename.substring(filename.lastIndexOf(File.separator) + 1, filename.length());
                resFile = new File(resDir + File.separator + filename);
                // The data is written to a .tmp sibling first and then renamed, so a reader never
                // finds a half-written resource under its real name.
                tmpFile = new File(resFile.getAbsolutePath() + ".tmp");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
                try {
                    is = zipFile.getInputStream(entry);
                    fos = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    tmpFile.renameTo(resFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closing again in finally is harmless after these quiet closes. The early
                    // return leaves the archive in place and reports failure.
                    CursorUtils.closeQuietly(is);
                    CursorUtils.closeQuietly(fos);
                    return false;
                } finally {
                    CursorUtils.closeQuietly(is);
                    CursorUtils.closeQuietly(fos);
                }
            }
            // The archive is deleted only when every entry succeeded. A failed unzip keeps the
            // downloaded zip on disk.
            file.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CursorUtils.closeZipFile(zipFile);
        }
    }

    /**
     * 记载索引文件
     */
    private static void loadIndexes(){
        // When resDir/indexes does not exist yet, nothing is posted and the cache keeps its
        // current value.
        File indexes = new File(resDir, "indexes");
        if (!indexes.exists())
            return;

        Observable.just(indexes)
                .subscribeOn(Schedulers.io())
                .map(new Func1<File, JSONObject>() {
                    @Override
                    public JSONObject call(File file) {
                        JsonReader reader = null;
                        try {
                            JSONObject index = new JSONObject();
                            reader = new JsonReader(new InputStreamReader(
                                    new FileInputStream(file), "UTF-8"));
                            // Expected shape is {"group": {"key": "path", ...}, ...}, copied into
                            // a JSONObject of JSONObjects. A top level that is not an object
                            // yields an empty index.
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String parent = reader.nextName();
                                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                        JSONObject subIndex = new JSONObject();
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String name = reader.nextName();
                                            String path = reader.nextString();
                                            subIndex.put(name, path);
                                        }
                                        reader.endObject();
                                        index.put(parent, subIndex);
                                    }
                                }
                                reader.endObject();
                            }
                            reader.close();
                            return index;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any read or parse error maps to null, which the subscriber then
                            // stores as the index.
                            return null;
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        // Replaces the whole cached index on the main thread, including with null
                        // after a parse failure.
                        DynamicResIndexCache.getInstance(KGCommonApplication.getContext()).setIndexJson(json);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // ignore
                    }
                });
    }
}
