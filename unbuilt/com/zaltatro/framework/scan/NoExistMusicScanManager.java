/*
 * Finds songs whose "file not found" library records point at files that have moved, and repoints
 * those records to the files at their new location. Once a full automatic scan for a returning
 * user has broadcast that it is done, the work runs on an IO thread in two passes. First,
 * replaceNoExistMusic checks songs that were just scanned in, from SongIdCache, against the
 * missing records. Then scanNoExistMusic walks competitor folders, media-library folders and
 * storage roots, looking for files whose name key and content hash match a missing record. The
 * per-run sets and maps are filled by collectLocalMusic, read during the walk and emptied by
 * prepareScan and finishScan. needRefresh and pendingState carry results to the main-thread
 * refresh and to the statistics report.
 */
package com.zaltatro.framework.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.FolderEntity;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.StorageRootUtils;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.ScanManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.folder.CursorQueryHelper;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.service.ipc.core.scanner.AudioInfoScanner;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 音频文件不存在扫描管理器.
 */
public class NoExistMusicScanManager {
    //竞品路径.
    private ArrayList<String> competitorPaths;

    /**
     * Keys and values read from the competitor-path config; each key is also added to
     * competitorPathList and competitorPaths, in the same order.
     */
    private Map<String, String> competitorPathMap;
    private ArrayList<String> competitorPathList;
    //sd卡内媒体库路径.
    private final HashMap<String, String> mediaFolders;
    //扫描过程中已经扫描过的文件，避免扫描冲突.
    private final Set<String> scannedFiles;
    //待更新扫描状态的无效音频记录.
    private List<LocalMusic> noExistMusic;
    /**
     * Set on the IO thread whenever library records change, then read and reset on the main thread
     * in startScan, so LocalMusicManager.refreshLocalMusic runs at most once per run.
     */
    private volatile boolean needRefresh;
    //存放音频文件的唯一标记，相同的也就是同名的记录.
    private Set<String> sameNameKeys;
    //存放音频文件可以相同的记录.
    private Map<String, List<LocalMusic>> sameNameMusicMap;
    //是否忽略小文件.
    private boolean skipSmallFiles;
    //扫描线程是否进行中.
    private boolean scanning;
    //是否已经执行埋点.
    private boolean reported;
    //扫描过的正常的路径.
    private HashSet<String> scannedPaths = new HashSet<String>();
    //扫描忽略文件夹，防止重复扫描.
    private HashSet<String> filterDirs;
    //扫描忽略文件夹，防止重复扫描.
    private HashSet<String> excludedDirs = null;
    //存储根路径.
    private ArrayList<String> rootPaths;
    //允许扫描的缓存目录.
    private String cacheDirA = null;
    /**
     * Both allowed cache directories start as null, and the shown code never sets them.
     * equalsIgnoreCase against null is false, so in shouldScanDir only the fixed suffix check lets
     * a "cache/" folder through.
     */
    private String cacheDirB = null;
    //扫描目录的深度
    private int scanDepth = 0;
    /**
     * Created by registerScanReceiver; its onReceive is what starts a run.
     */
    private ScanOverReceiver scanOverReceiver;
    /**
     * Replaced with a fresh instance at each startScan, so the total count and the map of replaced
     * records start empty for every run. It stays null until the first run, which makes
     * recordTotalCount and putDelNoExistMusic do nothing before then.
     */
    private PendingState pendingState;

    /**
     * Reached only through InstanceHolder, so competitor paths are read from config once per
     * process; later config changes are not picked up by this instance.
     */
    private NoExistMusicScanManager() {
        scannedFiles = new HashSet<String>();
        competitorPaths = new ArrayList<>();
        competitorPathMap = new HashMap<>();
        competitorPathList = new ArrayList<>();
        excludedDirs = null;
        noExistMusic = new ArrayList<>();
        sameNameKeys = new HashSet<>();
        sameNameMusicMap = new ConcurrentHashMap<>();
        mediaFolders = new HashMap<>();
        cacheDirA = null;
        cacheDirB = null;
        scanDepth = 0;
        loadCompetitorPaths();
    }

    /**
     * The JVM initialises InstanceHolder once, on the first call here, so every caller shares one
     * manager and its per-run state.
     */
    public static NoExistMusicScanManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载配置中的竞品路径.
     */
    private void loadCompetitorPaths() {
        Map<String, String> paths = ScanUtil.getCompetitorPathsMapFromConfig();
        // Every config key is treated as a folder path to scan; the value is kept only in
        // competitorPathMap.
        for (String key : paths.keySet()) {
            String value = paths.get(key);
            competitorPathMap.put(key, value);
            competitorPathList.add(key);
            competitorPaths.add(key);
        }
    }

    /**
     * 对已经存在同名新文件的无效音频记录进行替换.
     */
    private void replaceNoExistMusic() {
        // Called with true, unlike collectLocalMusic, which passes false; the total is recorded
        // before any replacement so the report shows how many missing records existed at the
        // start.
        List<LocalMusic> noExistMusicList = LocalMusicDao.getNoExistMusicList(true);
        recordTotalCount(noExistMusicList);

        if (DebugLog.enabled) {
            DebugLog.log("NoExistMusicScanManager replaceNoExistFroNewMusic: size: " + SongIdCache.getInstance().getCount());
        }

        // This pass only runs when SongIdCache holds ids, which are used below as ids of newly
        // scanned songs; with none, every missing record is left to the folder walk in
        // scanNoExistMusic.
        if (SongIdCache.getInstance().getCount() > 0) {
            long[] newMusicIdArray = SongIdCache.getInstance().getIds();
            if (DebugLog.enabled) {
                DebugLog.log("NoExistMusicScanManager replaceNoExistFroNewMusic: noExistMusicListSize: " + (noExistMusicList == null ? 0 : noExistMusicList.size()));
            }

            //对无效音频记录进行分组.
            Map<String, List<LocalMusic>> noExistGroup = new HashMap<String, List<LocalMusic>>();
            if (noExistMusicList != null && !noExistMusicList.isEmpty()) {
                for (LocalMusic localMusic : noExistMusicList) {
                    if (localMusic == null) {
                        continue;
                    }
                    String filePath = localMusic.getFilePath();
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    // Records are grouped by file name alone, folder ignored, so "/sdcard/a/x.mp3"
                    // and "/sdcard/b/x.mp3" land in one group; the key is lowercased so groups
                    // match case-insensitively.
                    String fileKey = buildFileKey(filePath);
                    List<LocalMusic> list;
                    if (TextUtils.isEmpty(fileKey)) {
                        continue;
                    }

                    fileKey = fileKey.toLowerCase();
                    // Appends to an existing group or starts a new one; putting the list back is
                    // harmless when it already exists.
                    if (noExistGroup.containsKey(fileKey)) {
                        list = noExistGroup.get(fileKey);
                    } else {
                        list = new ArrayList<>();
                    }
                    list.add(localMusic);
                    noExistGroup.put(fileKey, list);
                }

                // Loads the records for the new ids so each new file's path can be turned into the
                // same name key.
                List<LocalMusic> newLocalMusicList = LocalMusicDao.getLocalMusicByIds(newMusicIdArray, 1, true);
                if (newLocalMusicList != null) {
                    if (DebugLog.enabled) {
                        DebugLog.trace("NoExistMusicScanManager", " replaceNoExistFroNewMusic newLocalMusicListSize: " + newLocalMusicList.size());
                    }
                }

                if (newLocalMusicList != null && !newLocalMusicList.isEmpty()) {
                    List<Long> noExistMusicIdList = new ArrayList<>();
                    boolean replace;

                    // For each new song, only the missing records in its name group are
                    // candidates, and a candidate counts only if its stored hash equals the hash
                    // of the new file. replace is reset per song so one match does not mark later
                    // songs.
                    for (LocalMusic localMusic : newLocalMusicList) {
                        replace = false;

                        if (localMusic == null || localMusic.getKgFile() == null) {
                            continue;
                        }

                        String filePath = localMusic.getKgFile().getFilePath();
                        String fileKey = buildFileKey(filePath);

                        if (DebugLog.enabled) {
                            DebugLog.trace("NoExistMusicScanManager", " replaceNoExistFroNewMusic filePath: " + filePath);
                        }

                        if (TextUtils.isEmpty(fileKey)) {
                            continue;
                        }

                        fileKey = fileKey.toLowerCase();

                        List<LocalMusic> list;
                        if (noExistGroup.containsKey(fileKey)) {
                            list = noExistGroup.get(fileKey);
                        } else {
                            // A new song whose name matches no missing record needs no work.
                            continue;
                        }

                        if (list != null && !list.isEmpty()) {
                            for (LocalMusic music : list) {
                                if (music == null || music.getKgFile() == null) {
                                    continue;
                                }

                                String fileHash = music.getKgFile().getFileHash();
                                // The new file's hash is recomputed for every candidate in the
                                // group. An empty result never matches, so a file that cannot be
                                // hashed replaces nothing.
                                String fileHashNew = FixMusicManager.resolveFileHash(filePath);

                                if (DebugLog.enabled) {
                                    DebugLog.trace("NoExistMusicScanManager", "replaceNoExistFroNewMusic fileHash: " + fileHash + " fileHashNew: "
                                            + fileHashNew + " filePath: " + filePath);
                                }

                                long fileId = music.getKgFile().getFileId();

                                if (!TextUtils.isEmpty(fileHashNew) && fileHashNew.equals(fileHash)) {
                                    //将旧文件id所关联的无效音频记录都记录到bi上报map中.
                                    putDelNoExistMusic(music);
                                    // The old file id is collected rather than updated at once, so
                                    // all matched ids go to the database in one batch after the
                                    // loop.
                                    noExistMusicIdList.add(fileId);
                                    replace = true;
                                }
                            }
                        }
                        if (replace) {
                            // 2 marks a new record that took over missing ones in this pass;
                            // processAudioInfo uses 1 for the folder walk, and collectLocalMusic
                            // uses -1 for records still pending.
                            localMusic.setScanForNoExistType(2);
                            LocalMusicDao.updateLocalMusic(localMusic);
                        }
                    }
                    // Copies the boxed ids into the primitive array the DAO takes; e.g. ids [12,
                    // 40] become long[]{12, 40}. needRefresh makes the main-thread step reload the
                    // list.
                    if (!noExistMusicIdList.isEmpty()) {
                        long[] fileIdArray = new long[noExistMusicIdList.size()];
                        for (int i = 0; i < fileIdArray.length; i++) {
                            fileIdArray[i] = noExistMusicIdList.get(i);
                        }
                        needRefresh = true;
                        LocalMusicDao.updateLocalMusicForReScanNoExistMusic(fileIdArray);
                    }
                }

            }
        }
    }

    /**
     * Must run before any broadcast can start a scan; each call builds and registers a new
     * receiver for the scan-over action.
     */
    public void registerScanReceiver() {
        scanOverReceiver = new ScanOverReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.un_first_auto_scan_over");
        BroadcastHelper.registerReceiver(scanOverReceiver, intentFilter);
    }

    /**
     * 非首次用户全盘扫描完成之后，会发广播，开始执行自定义扫描.
     */
    public void startScan() {
        // The flag drops repeated broadcasts while a scan runs. It is cleared only by the
        // report step or the error handler.
        if (scanning) {
            return;
        }
        scanning = true;

        // Set before the chain starts so replaceNoExistMusic can record the total count into it.
        pendingState = new PendingState();

        // Replace and walk run on an IO thread, the refresh on the main thread, then the report
        // goes back to IO. In RxJava 1 an exception in any step goes to the error action, so a
        // failed run is not reported.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String string) {
                        //将新文件替换.
                        replaceNoExistMusic();
                        //启动自定义扫描.
                        scanNoExistMusic();
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        // Refreshes only when either pass changed a record, and resets the flag so
                        // the next run starts clean.
                        if (needRefresh) {
                            needRefresh = false;
                            LocalMusicManager.refreshLocalMusic();
                        }
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //上报本实例中替换的新老文件id信息.
                        reportDelNoExistMusic();
                        scanning = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        scanning = false;
                    }
                });

    }

    /**
     * 开始扫描的方法.
     */
    public void scanNoExistMusic() {
        // prepareScan always runs; when collectLocalMusic finds no missing records, neither the
        // walk nor finishScan runs. The caches then keep what prepareScan loaded until the next
        // run clears them.
        prepareScan();
        if (collectLocalMusic()) {
            scanAll();
            finishScan();
        }
    }

    /**
     * 扫描前进行设置处理.
     */
    private boolean collectLocalMusic() {
        //获取无效音频记录集合.
        List<LocalMusic> list = LocalMusicDao.getNoExistMusicList(false);
        // A null or empty list means there is nothing to match, so the folder walk is skipped
        // entirely.
        if (list == null || list.isEmpty()) {
            return false;
        }

        //无效音频记录分组.
        for (LocalMusic localMusic : list) {
            if (localMusic == null) {
                continue;
            }

            String filePath = localMusic.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            String fileKey = buildFileKey(filePath);
            if (TextUtils.isEmpty(fileKey)) {
                continue;
            }

            fileKey = fileKey.toLowerCase();

            //对所有重新扫描到的不存在音频记录也采用扫描状态处理.
            sameNameKeys.add(fileKey.toLowerCase());
            // Every missing record is marked -1 in memory here and then written in one batch
            // below, so the database shows which records are being searched for.
            localMusic.setScanForNoExistType(-1);
            noExistMusic.add(localMusic);

            List<LocalMusic> sameNameMusicList;
            // Same grouping by lowercased name key as in replaceNoExistMusic, kept in fields so
            // that scanSameNameFile can look up candidates for any file met during the walk.
            if (sameNameMusicMap.containsKey(fileKey)) {
                sameNameMusicList = sameNameMusicMap.get(fileKey);
            } else {
                sameNameMusicList = new ArrayList<>();
            }
            sameNameMusicList.add(localMusic);
            sameNameMusicMap.put(fileKey, sameNameMusicList);

            if (DebugLog.enabled) {
                DebugLog.trace("NoExistMusicScanManager", "scanForLocalNoExitMusic filePath: " + filePath);
            }
        }

        if (!noExistMusic.isEmpty()) {
            // Persists the -1 marks set above for all collected records in one call.
            LocalMusicDao.updateLocalMusicList(noExistMusic);
        }

        return true;
    }

    /**
     * 扫描指定目录下所有的文件.
     *
     * @param dir            指定文件路径.
     * @param skipShortAudio 是否忽略短音频.
     */
    private void scanDirFiles(File dir, boolean skipShortAudio) {
        // Only files sitting directly in the folder are scanned; subfolders are skipped here, so
        // competitor and media folders are searched just one level deep.
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    continue;
                }
                // Resets depth for each file; plain files never increase it, so this only matters
                // if a file turns out to be a folder when scanned.
                scanDepth = 0;
                try {
                    // Both callers in scanAll go through here with isCompetitorPath true, so files
                    // in media folders also bypass the mediaFolders check in scanAudioFile. One
                    // failing file is logged without stopping the rest.
                    scanFileOrDir(f, skipShortAudio, false, true);
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }

        }

    }

    /**
     * 判断是否是扫描忽略的文件夹.
     *
     * @param dir 扫描的文件夹路径.
     * @return true表示是忽略的文件夹.
     */
    private boolean isFiltered(String dir) {
        // Exact match on the slash-ended folder path built in scanFileOrDir and scanAudioFile.
        return filterDirs != null && filterDirs.contains(dir);
    }

    /**
     * 扫描文件或文件夹下合法音频文件.
     *
     * @param f                指定文件路径.
     * @param skipShortAudio   是否忽略短音频.
     * @param noScanCheck      true为不进行扫描标识校验.
     * @param isCompetitorPath 是否是竞品路径.
     */
    private void scanFileOrDir(File f, boolean skipShortAudio, boolean noScanCheck, boolean isCompetitorPath) {
        if (f == null) {
            return;
        }

        if (f.isDirectory()) {
            // The trailing slash lets the "cache/" suffix test in shouldScanDir match this folder,
            // and gives it the same form as the parent paths built in scanAudioFile.
            String path = f.getAbsolutePath() + "/";
            // Depth counts nesting from the starting folder: e.g. a root is depth 1, and a folder
            // nine levels below it is depth 10 and is still walked. One ten levels below reaches
            // 11 and is skipped.
            scanDepth++;

            if (scanDepth > 10) {
                return;
            }

            if (shouldScanDir(path, f.getName(), noScanCheck)) {

                if (DebugLog.enabled) {
                    DebugLog.info("scan", "扫描目录 " + f.getAbsolutePath());
                }

                boolean isFiltered = isFiltered(path);
                String[] subFileArray = f.list();
                if (subFileArray != null && subFileArray.length > 0) {
                    //文件过多时只按名称中是否有"."判断是否为目录.
                    boolean simpleCheck = subFileArray.length > 500 && !noScanCheck;
                    for (String fileName : subFileArray) {
                        if (fileName == null) {
                            // A null name ends the listing of this whole folder, not just that
                            // entry.
                            return;
                        }
                        File subFile = new LocalFile(f, fileName);
                        boolean isDir;
                        if (simpleCheck) {
                            isDir = subFile.getName().indexOf(".") == -1;
                        } else {
                            isDir = subFile.isDirectory();
                        }
                        // In a folder listed in filterDirs, files are skipped but subfolders are
                        // still walked.
                        if (isFiltered && !isDir) {
                            if (DebugLog.enabled) {
                                DebugLog.info("No", "filter scan : " + subFile.getAbsolutePath());
                            }
                            continue;
                        }
                        if (isDir) {
                            // Saves the depth before recursing and restores it after, so each
                            // sibling subfolder starts at the same depth whatever its own subtree
                            // reached.
                            int recordDepth = scanDepth;
                            try {
                                scanFileOrDir(subFile, skipShortAudio, noScanCheck, isCompetitorPath);
                            } catch (Exception e) {
                                DebugLog.printException(e);
                            }
                            scanDepth = recordDepth;

                        } else {
                            scanAudioFile(subFile, skipShortAudio, noScanCheck, isCompetitorPath);
                        }
                    }
                }

            } else if (DebugLog.enabled) {
                DebugLog.info("NoExistMusicScanManager", "过滤目录 " + path);
            }
        } else {
            // Reached when scanFileOrDir is handed a plain file directly, as from scanDirFiles.
            scanAudioFile(f, skipShortAudio, noScanCheck, isCompetitorPath);
        }
    }

    /**
     * 扫描合法音频文件.
     *
     * @param file             指定文件路径.
     * @param skipShortAudio   是否忽略短音频.
     * @param noScanCheck      true为不进行扫描标识校验.
     * @param isCompetitorPath 是否扫描竞品路径.
     */
    private boolean scanAudioFile(File file, boolean skipShortAudio, boolean noScanCheck, boolean isCompetitorPath) {
        // Returns false only for files that are not audio or are too small; true means the file
        // was either handled or deliberately skipped by path.
        if (DebugLog.enabled)
            DebugLog.trace("xutaici_scan", file.getAbsolutePath());
        //是否忽略小文件
        boolean mIgnoreShortAudio = skipSmallFiles
                && file.length() < 102400L;
        // With the skip-small-files setting on, files under 102400 bytes (100 KiB) are dropped
        // before any path checks.
        if (!ScanFilterUtil.isAudioFile(file) || mIgnoreShortAudio) {
            return false;
        }
        // Slash-ended and lowercased below so it matches the lowercased keys stored in
        // mediaFolders by scanAll.
        String path = file.getParent() + "/";
        //不为竞品路径，且文件在媒体库中，则不进行扫描操作.
        if (!isCompetitorPath && mediaFolders
                .containsKey(path.toLowerCase())) {
            if (DebugLog.enabled) {
                DebugLog.info("scan", "no scan 1--------" + file.getAbsolutePath());
            }
            return true;
        }
        // An empty folder name skips the dot-prefix test, since only the parent path is checked
        // here.
        if (!shouldScanDir(path, "", noScanCheck)) {
            if (DebugLog.enabled) {
                DebugLog.info("scan", "no scan 2--------" + file.getAbsolutePath());
            }
            return true;
        }
        if (isFiltered(path)) {
            if (DebugLog.enabled) {
                DebugLog.info("scan", "no scan 3--------" + file.getAbsolutePath());
            }
            return true;
        }
        // A file reaching this point has passed the audio test, the size test and every folder
        // filter.
        scanSameNameFile(file, skipShortAudio);
        return true;
    }

    /**
     * 对新文件进行扫描，和库里目前没有id关联的同名音频记录进行替换操作.
     *
     * @param file           待扫描的音频文件.
     * @param skipShortAudio 是否忽略短音频.
     */
    private void scanSameNameFile(File file, boolean skipShortAudio) {
        if (file == null) {
            return;
        }

        // Paths are compared lowercased. The set starts with the scan-file cache loaded in
        // prepareScan and gains each file that successfully replaces a record, so no file replaces
        // twice in one run.
        String mPath = file.getAbsolutePath();
        String fixMPath = mPath.toLowerCase();
        if (scannedFiles != null && scannedFiles.contains(fixMPath)) {
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.debug("FilterUtil", "scanFile processAndioInfo:  path : " + mPath);
        }
        // Only files whose name key belongs to a pending missing record go further; all other
        // audio files are ignored.
        String fileKey = buildFileKey(mPath).toLowerCase();
        List<LocalMusic> sameFileNameFileIdList = new ArrayList<>();
        if (sameNameKeys.contains(fileKey)) {
            List<LocalMusic> list = sameNameMusicMap.get(fileKey);
            String fileHash;
            String fileHashNew;
            if (list != null && !list.isEmpty()) {
                for (LocalMusic localMusic : list) {
                    if (localMusic == null) {
                        continue;
                    }
                    KGFile kgFile = localMusic.getKgFile();
                    if (kgFile != null) {
                        fileHash = kgFile.getFileHash();
                        // Only candidates whose stored hash equals the new file's hash are kept,
                        // so a file with the same name but different content replaces nothing.
                        fileHashNew = FixMusicManager.resolveFileHash(mPath);

                        if (DebugLog.enabled) {
                            DebugLog.trace("NoExistMusicScanManager", "scanFile sameFileNameFileIdList: fileHash: " + fileHash + " fileHashNew: " + fileHashNew);
                        }

                        if (!TextUtils.isEmpty(fileHashNew) && fileHashNew.equals(fileHash)) {
                            if (DebugLog.enabled) {
                                DebugLog.trace("NoExistMusicScanManager", "scanFile sameFileNameFileIdList: " + mPath);
                            }
                            sameFileNameFileIdList.add(localMusic);
                        }
                    }
                }
            }

            if (DebugLog.enabled)
                DebugLog.trace("NoExistMusicScanManager", "scanFile filePath: " + fixMPath);
            // The file is marked scanned only when processAudioInfo succeeds; on failure a later
            // visit to the same path in this walk will try again.
            if (!sameFileNameFileIdList.isEmpty()) {
                if (processAudioInfo(mPath, skipShortAudio, sameFileNameFileIdList)) {
                    if (scannedFiles != null) {
                        scannedFiles.add(fixMPath);
                    }
                }
            }
        }
    }

    /**
     * 处理过滤过的文件.
     *
     * @param path           待处理的音频文件路径.
     * @param skipShortAudio 是否跳过短音频文件.
     */
    private boolean processAudioInfo(String path, boolean skipShortAudio, List<LocalMusic> sameFileNameFileIdList) {
        // Steps: scan the file into the library, mark the new record with type 1, and move the
        // first candidate's record onto it. Then all candidates' file ids are sent for the rescan
        // update and queued for the report. Returns true only if the replace succeeded.
        try {
            if (sameFileNameFileIdList == null || sameFileNameFileIdList.isEmpty()) {
                return false;
            }
            //跳过被忽略的文件.
            if (FileQuery.isIgnoredFile(path)) {
                return false;
            }
            // A result of 0 or below means the scanner did not add the file, for example when it
            // fails the scanner's own short-audio filter; the candidates then stay pending.
            long id = AudioInfoScanner.scanFile(path, skipShortAudio, false);

            if (DebugLog.enabled) {
                DebugLog.trace("NoExistMusicScanManager", "processAudioInfo filePath: " + path + " localId: " + id);
            }

            if (id <= 0) {
                //对于不符合条件的无效音频数据不进行处理.
                return false;
            }

            if (DebugLog.enabled) {
                DebugLog.trace("NoExistMusicScanManager", "processAudioInfo filePath: " + path);
            }

            LocalMusic localMusicNew = LocalMusicDao.getyLocalMusicById(id);

            if (localMusicNew != null) {
                // Set as soon as the new record is loaded, since the type update below changes the
                // library even if the replace later fails.
                needRefresh = true;

                if (DebugLog.enabled) {
                    DebugLog.trace("NoExistMusicScanManager", "updateScanForNoExitTypeById filePath: " + path);
                }

                //对已经重新扫面到的音频文件设置为已经扫描状态.
                localMusicNew.setScanForNoExistType(1);
                LocalMusicDao.updateLocalMusic(localMusicNew);

                // Only the first matching candidate's id is passed to replaceLocalMusic; the
                // others are still flagged and reported below.
                LocalMusic localMusicOld = sameFileNameFileIdList.get(0);
                if (localMusicOld != null && localMusicOld.getKgFile() != null) {
                    long oldFileId = localMusicOld.getKgFile().getFileId();

                    if (DebugLog.enabled) {
                        DebugLog.trace("NoExistMusicScanManager", "oldKgFile getFileById oldFileId: " + oldFileId);
                    }

                    // The old record's file entry must still be found through FileQuery before the
                    // replace is attempted; without it the method returns false.
                    KGFile oldFile = FileQuery.getKGFile(oldFileId);
                    if (oldFile != null) {

                        if (DebugLog.enabled) {
                            DebugLog.trace("NoExistMusicScanManager", "oldKgFile getFileById filePath: " + path);
                        }

                        if (LocalMusicDao.replaceLocalMusic(localMusicNew.getId(), localMusicOld.getId())) {

                            long[] fileIdArray = new long[sameFileNameFileIdList.size()];
                            for (int i = 0; i < sameFileNameFileIdList.size(); i++) {
                                LocalMusic localMusic = sameFileNameFileIdList.get(i);
                                if (localMusic == null || localMusic.getKgFile() == null) {
                                    // -1 fills the slot of a candidate without a file, so the
                                    // array keeps one entry per candidate.
                                    fileIdArray[i] = -1;
                                } else {
                                    //将旧文件id所关联的无效音频记录都记录到bi上报map中.
                                    long fileId = localMusic.getKgFile().getFileId();
                                    fileIdArray[i] = fileId;
                                    putDelNoExistMusic(localMusic);
                                }
                            }
                            if (DebugLog.enabled) {
                                DebugLog.trace("NoExistMusicScanManager", "updateLocalMusicForReScanNoExistMusic filePath: " + path);
                            }
                            LocalMusicDao.updateLocalMusicForReScanNoExistMusic(fileIdArray);
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is logged and turned into false, so one bad file does not stop the
            // walk.
            DebugLog.printException(e);
        }
        return false;
    }

    /**
     * Called at both start and end of a run, so the small-file setting applies only after scanAll
     * reads it from preferences.
     */
    public void resetSkipSmallFiles() {
        skipSmallFiles = false;
    }

    /**
     * Empties the four per-run collections. mediaFolders and scannedPaths are not touched here;
     * scannedPaths is emptied at the end of scanAll.
     */
    private void clearScanCaches() {
        scannedFiles.clear();
        sameNameKeys.clear();
        sameNameMusicMap.clear();
        noExistMusic.clear();
    }

    /**
     * 扫描预处理.
     */
    private void prepareScan() {
        if (DebugLog.enabled) {
            DebugLog.info("NoExistMusicScanManager", "准备扫描");
        }
        // Caches are cleared before getScanFileCache refills scannedFiles; the reverse order would
        // throw away the loaded cache.
        resetSkipSmallFiles();
        clearScanCaches();
        AudioInfoScanner.prepare(false, false);
        filterDirs = DataChecks.getFilterDirs(KGCommonApplication.getContext());
        // The first element of ScanManager.getScanFilters is cast to a set of excluded folder
        // paths; shouldScanDir and isInRepeatStorages both read it.
        excludedDirs = (HashSet<String>) ScanManager.getScanFilters().get(0);
        // Read by scanAll for the root walk and by isInRepeatStorages, so it must be loaded before
        // scanAll runs.
        rootPaths = StorageRootUtils.getStorageRoots();
        LocalMusicDao.getScanFileCache(scannedFiles, null);
    }

    /**
     * 本次扫描结束，清楚相关数据.
     */
    private void finishScan() {
        resetSkipSmallFiles();
        clearScanCaches();
    }

    /**
     * 判断是否包含在排除的文件夹路径中.
     *
     * @param dir 扫描的文件夹路径.
     * @return false表示不存在于其中.
     */
    private boolean isInRepeatStorages(String dir) {
        // Database folders that ScanUtil.isPathInStorages places in a storage root or an excluded
        // folder are kept out of mediaFolders, and are not scanned on their own.
        return ScanUtil.isPathInStorages(dir, rootPaths) || ScanUtil.isPathInStorages(dir, excludedDirs);
    }

    /**
     * 是否可以进行扫描文件夹.
     *
     * @param path        目录路径.
     * @param folerName   文件夹名称.
     * @param noScanCheck true为不进行 .nomedia 校验.
     * @return true表示可以扫描.
     */
    private boolean shouldScanDir(String path, String folerName, boolean noScanCheck) {
        // Folders whose name starts with a dot are never scanned.
        if (!StringUtils.isEmpty(folerName) && folerName.startsWith(".")) {
            return false;
        }
        String lowerPath = path.toLowerCase();
        String str;

        //判断文件夹是否在规定的忽略文件夹列表中.
        if (excludedDirs != null && excludedDirs.size() > 0) {
            for (String tmp : excludedDirs) {
                str = tmp.toString();
                if (DebugLog.enabled) {
                    DebugLog.info("scan", str);
                }
                // A folder is rejected when its lowercased path contains any excluded entry. So an
                // excluded "tencent/qqsecure/" also rejects "/sdcard/tencent/qqsecure/log/", but not
                // "/sdcard/tencent/".
                if (lowerPath.contains(str.toLowerCase())) {
                    return false;
                }
            }
        }

        //忽略 .nomedia 的目录.
        if (!noScanCheck) {
            // A .nomedia file blocks a folder only below Android KitKat (API 19); on newer
            // versions the folder is still scanned.
            File nomediaFile = new LocalFile(path, ".nomedia");
            if (nomediaFile.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (DebugLog.enabled) {
                    DebugLog.info("scan", "scan nomedia : " + nomediaFile.getAbsolutePath());
                }
                return false;
            }
        }

        // 缓存目录,除指定目录外忽略
        if (lowerPath.endsWith("cache/")) {
            // A folder whose path ends in "cache/", such as "/sdcard/app/cache/", is rejected
            // unless it is one of the two allowed cache folders or ends with the fixed suffix
            // named here.
            if (!lowerPath.equalsIgnoreCase(cacheDirA)
                    && !lowerPath.equalsIgnoreCase(cacheDirB)
                    && !lowerPath.endsWith("kugou/cache/")) {
                return false;
            }
        }

        //一些系统文件夹不扫描
        if (ScanFilterUtil.isIgnoredPath(lowerPath) || ScanFilterUtil.isIgnoredFolder(lowerPath, folerName)
                || ScanFilterUtil.isSystemPath(lowerPath)) {
            return false;
        }

        //排除收藏目录.
        if (StoragePaths.favoriteDir.equalsIgnoreCase(lowerPath)) {
            // The favourites folder is compared by exact path, ignoring case, not by prefix, so
            // its subfolders are still scanned.
            return false;
        }

        //排除录音目录
        if (StoragePaths.mixesRingRecordDir.equalsIgnoreCase(lowerPath)
                || StoragePaths.mixesRingDiyDir.equalsIgnoreCase(lowerPath)) {
            return false;
        }

        // Competitor and media folders, already added in scanAll, are skipped when the root walk
        // reaches them.
        if (scannedPaths.size() > 0 && scannedPaths.contains(lowerPath)) {
            return false;
        }
        return true;
    }

    /**
     * 扫描数据库中以及媒体库下的所有文件.
     */
    private void scanAll() {
        if (DebugLog.enabled) {
            DebugLog.info("NoExistMusicScanManager", "开始扫描");
        }
        // The local copy of rootPaths is used for the whole walk.
        ArrayList<String> rootPaths = this.rootPaths;
        // Passed down to AudioInfoScanner.scanFile; it is separate from skipSmallFiles, which
        // filters by file size in scanAudioFile.
        boolean skipShortAudio = SettingPreferences.getInstance().isFilterTime();
        //获取忽略小文件配置.
        skipSmallFiles = SettingPreferences.getInstance().isKeyFilterByFileLength();

        // 扫描数据库目录
        List<FolderEntity> folders = CursorQueryHelper.queryFolders(KGCommonApplication.getContext());
        // Database folders that exist are added to mediaFolders under a lowercased key, unless
        // they are competitor paths or lie in a root or excluded folder.
        for (FolderEntity folder : folders) {
            if (FileUtils2.exists(folder.getPath())) {
                String path = folder.getPath();
                boolean needIgnore = isInRepeatStorages(path);
                if (DebugLog.enabled) {
                    DebugLog.info("NoExistMusicScanManager", "folderPath: " + path + " isInRepeatStorages: " + needIgnore);
                }
                if (!competitorPaths.contains(path) && !needIgnore) {
                    mediaFolders.put(path.toLowerCase(), path);
                }
            }
        }

        //获取存在的根目录.
        HashSet<File> rootDirs = new HashSet<>();
        // Only roots that exist are walked; a missing storage root is silently dropped.
        for (String path : rootPaths) {
            File dir = new LocalFile(path);
            if (dir.exists()) {
                rootDirs.add(dir);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.info("NoExistMusicScanManager", "======onScanAll竞品路径======");
        }

        //扫描竞品目录.
        String str = null;
        // Competitor folders are searched first, one level deep, and then recorded in
        // scannedPaths, lowercased, for the check in shouldScanDir.
        for (String path : competitorPaths) {
            if (DebugLog.enabled) {
                DebugLog.info("NoExistMusicScanManager", "竞品路径：--" + path);
            }
            File dir = new LocalFile(path);
            if (dir.exists()) {
                scanDirFiles(dir, skipShortAudio);
            }
            if (!scannedPaths.contains(path) && !rootPaths.contains(path)) {
                scannedPaths.add(path.toLowerCase());
            }
        }

        if (DebugLog.enabled) {
            DebugLog.info("NoExistMusicScanManager", "======onScanAll媒体库======");
        }

        //扫描媒体库目录.
        synchronized (mediaFolders) {
            Iterator<Map.Entry<String, String>> it = mediaFolders.entrySet().iterator();
            // 扫描数据库目录
            while (it.hasNext()) {
                try {
                    Map.Entry<String, String> entry = it.next();
                    str = entry.getValue();

                    if (DebugLog.enabled) {
                        DebugLog.info("NoExistMusicScanManager", "媒体库：--" + str);
                    }

                    File dir = new LocalFile(str);
                    if (dir.exists()) {
                        scanDirFiles(dir, skipShortAudio);
                    }

                    if (!scannedPaths.contains(str)
                            && !rootPaths.contains(str)) {
                        str = str.toLowerCase();
                        scannedPaths.add(str);
                    }
                } catch (ConcurrentModificationException e) {
                    DebugLog.printException(e);
                }
            }
        }

        if (DebugLog.enabled) {
            DebugLog.info("", "======onScanAll扫描根目录======");
        }

        //扫描根目录.
        for (File dir : rootDirs) {
            if (DebugLog.enabled) {
                DebugLog.info("NoExistMusicScanManager", "根目录：--" + dir.getAbsolutePath());
            }
            scanDepth = 0;
            try {
                scanFileOrDir(dir, skipShortAudio, false, false);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        // Cleared so that folders skipped in this run are scanned again in the next one.
        scannedPaths.clear();
    }

    /**
     * 生成音频文件的唯一键.
     *
     * @param filePath 扫描到的文件.
     * @return 返回生成的唯一键, 同名文件的key相同.
     */
    private String buildFileKey(String filePath) {
        // The key is NameHashUtil.encode of the base name, a dot, and the extension from
        // FileUtils2.getExtension; e.g. "/sdcard/Music/a.mp3" and "/sdcard/b/a.mp3" share a key.
        // String concatenation never yields null, so callers can lowercase the result directly.
        String fileExtension = FileUtils2.getExtension(filePath);
        return NameHashUtil.encode(FileUtils2.getNameWithoutExtension(filePath)) + "." + fileExtension;
    }

    /**
     * 本次扫描中使用的变量信息.
     */
    class PendingState {
        /**
         * Total of missing records at the start of the run, set once by recordTotalCount.
         */
        public int count;
        /**
         * Keyed by record id, so a record flagged more than once in a run is reported only once.
         */
        public Map<Long, LocalMusic> delMusicMap = new HashMap<>();
    }

    /**
     * 后台非首次用户全盘扫描结束以后，替换新文件的广播.
     */
    class ScanOverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action; the check also keeps a stray intent from
            // starting a scan.
            if ("com.zaltatro.android.un_first_auto_scan_over".equals(intent.getAction())) {
                if (DebugLog.enabled) {
                    DebugLog.trace("NoExistMusicScanManager", " onReceive: UN_FIRST_AUTO_SCAN_OVER_ACTION ");
                }
                startScan();
            }
        }
    }

    /**
     * 记录本次扫描无效音频文件的总数.
     *
     * @param list 所需的无效音频集合.
     */
    private void recordTotalCount(List<LocalMusic> list) {
        if (pendingState != null && list != null && !list.isEmpty()) {
            int count = list.size();

            // Only the first non-empty list in a run sets the count, so later calls cannot
            // overwrite the starting total.
            if (pendingState.count == 0) {
                pendingState.count = count;
            }
        }
    }

    /**
     * 记录音频文件替换信息.
     *
     * @param oldLocalMusic 旧文件信息.
     */
    private void putDelNoExistMusic(LocalMusic oldLocalMusic) {
        if (pendingState != null) {
            if (DebugLog.enabled) {
                DebugLog.trace("NoExistMusicScanManager putDelNoExistMusic", "filePath: " + oldLocalMusic.getKgFile().getFilePath());
            }
            // Callers pass only records with a file entry, which the log line above relies on;
            // before the first run pendingState is null and nothing is kept.
            pendingState.delMusicMap.put(oldLocalMusic.getId(), oldLocalMusic);
        }
    }

    /**
     * 上报本次扫描中无效音频记录掌握情况.
     */
    private void reportDelNoExistMusic() {
        // reported is set only after a successful report and never cleared in the shown code, so
        // at most one report is sent per process.
        if (!reported) {
            if (pendingState.count > 0 && pendingState.delMusicMap.size() > 0) {
                StringBuilder delMusicInfo = new StringBuilder();
                int size = pendingState.delMusicMap.size();
                int i = 0;
                for (Map.Entry<Long, LocalMusic> entry : pendingState.delMusicMap.entrySet()) {
                    LocalMusic value = entry.getValue();
                    long mixId = value.getKgFile().getMixId();
                    String filePath = value.getKgFile().getFilePath();
                    String fileHash = value.getKgFile().getFileHash();
                    if (DebugLog.enabled) {
                        DebugLog.trace("NoExistMusicScanManger", "reportDelNoExistMusicBi mixId: " + mixId + " fileHash: " + fileHash + " filePath: " + filePath);
                    }
                    // Entries are "hash:mixId:path" joined by ";" with none after the last one;
                    // e.g. two records give "h1:5:/a.mp3;h2:9:/b.mp3".
                    delMusicInfo.append(fileHash).append(":").append(mixId).append(":").append(filePath);
                    if (i != size - 1) {
                        delMusicInfo.append(";");
                    }
                    i++;
                }
                // The report carries the starting total, the number of replaced records and the
                // joined details string.
                EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.REPLACE_NO_EXIST_MUSIC);
                task.setIvar1(String.valueOf(pendingState.count));
                task.setIvarr2(String.valueOf(size));
                task.setSvar1(delMusicInfo.toString());
                StatisticsReporter.report(task);
                reported = true;
            }
        }
    }

    /**
     * The static field is assigned only when this holder class is first loaded, by the first
     * getInstance call.
     */
    private static class InstanceHolder {
        public static NoExistMusicScanManager INSTANCE = new NoExistMusicScanManager();
    }
}
