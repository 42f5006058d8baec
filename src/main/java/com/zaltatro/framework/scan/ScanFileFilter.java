/*
 * Looks up candidate audio files in the local file database and decides which files and paths may
 * be scanned. queryScanFiles sends the candidates to FileQuery in batches, then fetches download
 * records and holder types for the returned rows. It keeps rows held locally, or, when allHolder
 * is set, rows held for listening or cache that also have a download record. ScanFileFinder picks
 * one entry from a list of ScanFileInfo by local id or by name and hash, preferring plain files
 * over most KG encrypted kinds. The two isScanAllowed checks drop KGM/KGMA and KGLV files while
 * their switches are off.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.musicfees.check.FeeGate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫描筛选文件过滤
 */
public class ScanFileFilter {
    private static String LOG_TAG = "scantrace_" + ScanFileFilter.class.getSimpleName();
    /**
     * 要扫描的文件信息
     */
    public  static class ScanFileInfo{

        public int bitrate;
        public String albumName, songName, singer;
        public long fileId, addTime, fileSize;
        public String filePath, hash, fileName;
        public int fileType;
        /**
         * Unboxed by findFile's localId > 0 test, so it must be non-null for every entry given to
         * ScanFileFinder; a positive value makes findFile match on the id alone.
         */
        public Long localId;
    }

    /**
     * 本地数据库已存在文件查询、筛选
     */
    public static  class ScanFileFinder {
        private ArrayList<ScanFileInfo> files;

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to that list are
         * seen by findFile.
         */
        public ScanFileFinder(ArrayList<ScanFileInfo> files){
            this.files = files;
        }

        //查询匹配的文件信息，不存在返回null
        public  ScanFileInfo findFile(long fId, String fName, String fHash){
            // In non-strict mode KGE files count only as a fallback, like KGM, KGMA and KGLV.
            return findFile(fId, fName, fHash, false);
        }

        /**
         * Walks every entry in order. An entry matches only if its file exists and either its
         * positive localId equals fId, or, without a positive localId, its fileName equals fName,
         * its hash equals fHash, or its path contains "/" + fHash + "." (hash abc matches
         * /sdcard/x/abc.mp3). TextUtils.equals treats two nulls as equal, so a null name or hash
         * matches an entry whose field is also null.
         */
        public  ScanFileInfo findFile(long fId, String fName, String fHash, boolean strict){
            // 没有更合适的匹配时，返回最后一个匹配到的文件
            ScanFileInfo fallback = null;
            for (ScanFileInfo osf : files){
                if (osf.localId > 0) {
                    if (osf.localId == fId && fileExists(osf.filePath)){
                        // && binds tighter than ||, so a match returns at once when its extension
                        // is none of kgm, kge, kgma, kglv (plain audio and kgla), or, in strict
                        // mode, when it is kge; other matches only replace the fallback. Example:
                        // a.kgm then b.mp3 with the same id returns b.mp3, and two .kgm matches
                        // return the later one.
                        if(strict && !ScanFilterUtil.isKgmOrKgma(osf.filePath) && !ScanFilterUtil.isKglv(osf.filePath) ||
                                !ScanFilterUtil.isKgmFamily(osf.filePath) && !ScanFilterUtil.isKgeOrKglv(osf.filePath)) {
                            return osf;
                        }
                        fallback = osf;
                    }
                } else {
                    if ((TextUtils.equals(osf.fileName, fName) || TextUtils.equals(osf.hash, fHash)
                            || !TextUtils.isEmpty(osf.filePath) && osf.filePath.contains("/" + fHash + "."))
                            && fileExists(osf.filePath)) {
                        // Same preference rule as the id branch, applied to name, hash or path
                        // matches.
                        if(strict && !ScanFilterUtil.isKgmOrKgma(osf.filePath) && !ScanFilterUtil.isKglv(osf.filePath) ||
                                !ScanFilterUtil.isKgmFamily(osf.filePath) && !ScanFilterUtil.isKgeOrKglv(osf.filePath)) {
                            return osf;
                        }
                        fallback = osf;
                    }
                }
            }
            return fallback;
        }

        /**
         * Null or empty paths give false without creating a LocalFile.
         */
        private boolean fileExists(String filePath){
            LocalFile lf = null;
            if(!TextUtils.isEmpty(filePath)){
                lf = new LocalFile(filePath);
            }
            return lf != null && lf.exists();
        }
    }

    /**
     * 在本地数据库中查询扫描筛选文件信息
     */
    public static ArrayList<ScanFileInfo> queryScanFiles(ArrayList<ScanFileInfo> scanFileList,
                                                                boolean allHolder){
        // Timings are logged only in debug builds; start_ is reset after each step so each log
        // line times just that query.
        boolean log = DebugLog.isDebug;
        long start = System.currentTimeMillis();
        long start_ = 0;
        if(log)start_ = System.currentTimeMillis();
        ArrayList<ScanFileInfo> batch = new ArrayList<>();
        ArrayList<ScanFileInfo> kgfiles = new ArrayList<>();
        int len = scanFileList.size();
        // Item i is added after the flush check, so batches hold items 0-149, 150-299 and so on;
        // 320 items give queries of 150, 150 and 20. The batch list is cleared and reused after
        // each query returns.
        for(int i=0;i<len;i++){
            // 分批查询，每批150条
            if (i>0 && i%150==0) {
                kgfiles.addAll(FileQuery.queryKgFiles(batch));
                batch.clear();
            }
            batch.add(scanFileList.get(i));
        }
        // Flushes the last partial batch; an empty input still makes one call with an empty list.
        kgfiles.addAll(FileQuery.queryKgFiles(batch));
        if(log){
            String kgf = LOG_TAG;
            DebugLog.log(kgf,"query kgfile count ="+scanFileList.size()
                    +", resultSize = "+kgfiles.size()+"time = "+(System.currentTimeMillis()-start_));
            start_ = System.currentTimeMillis();
        }
        // Only key presence is used below; the Boolean values are never read.
        HashMap<Long,Boolean> fileDownloading = FileQuery.queryDownloadingFiles(kgfiles);
        if(log){
            String kgf = LOG_TAG;
            DebugLog.log(kgf,"query fileDownloading count ="+kgfiles.size()
                    +", resultSize = "+fileDownloading.size()+"time = "+(System.currentTimeMillis()-start_));
            start_ = System.currentTimeMillis();
        }
        HashMap<Long,ArrayList<Integer>> fileHolders = FileQuery.queryFileHolders(kgfiles);
        if(log){
            String kgf = LOG_TAG;
            DebugLog.log(kgf,"query fileHoder count ="+kgfiles.size()
                    +", resultSize = "+fileHolders.size()+"time = "+(System.currentTimeMillis()-start_));
            start_ = System.currentTimeMillis();
        }
        ArrayList<ScanFileInfo> filterResult = new ArrayList<>();
        //遍历处理kgfiles和holderType的对应关系
        int holderFile = FileHolderType.FILE_HOLDER_TYPE_LOCAL.getType();
        int holderListen = FileHolderType.FILE_HOLDER_TYPE_LISTEN.getType();
        int holderCache = FileHolderType.FILE_HOLDER_TYPE_CACHE.getType();
        // One entry is added per qualifying holder row, so a file with two qualifying holders
        // appears twice, and a file with no holder rows is dropped.
        for(ScanFileInfo kf:kgfiles){
            long fid = kf.fileId;
            ArrayList<Integer> holders = fileHolders.get(fid);
            if(holders == null){
                continue;
            }
            for(Integer holder:holders){
                int holderType = holder.intValue();
                if(holderType == holderFile) filterResult.add(kf);
                else if(allHolder && (holderType == holderListen || holderType == holderCache) &&
                        fileDownloading.containsKey(fid)){
                    filterResult.add(kf);
                }
            }
        }
        if(log){
            String kgf = LOG_TAG;
            DebugLog.log(kgf,"filterResult = "+filterResult.size()
                    +"time = "+(System.currentTimeMillis()-start_));
            DebugLog.log(kgf,"scanFileList query db time = "+(System.currentTimeMillis()-start)+", count="+scanFileList.size());
        }

        return filterResult;
    }

    /**
     * 扫描过滤器，主要用于过滤不可扫描的路径
     * @param scanPath 需要扫描的路径信息
     * @return true允许扫描；false拒绝扫描
     */
    public static boolean isScanAllowedInfo(ScanFileInfo scanPath) {
        // A null info is rejected, but a null filePath passes, since hasExtension returns false
        // for empty paths.
        if (scanPath == null) return false;
        if(!FeeGate.isEncryptedPlayEnabled() && ScanFilterUtil.isKgmOrKgma(scanPath.filePath)) return false;
        if(!MixPrivilegeUtils.isListenBookVipEnabled() && ScanFilterUtil.isKglv(scanPath.filePath)) return false;
        // KGE, KGLA and plain formats are allowed whatever the switches say.
        return true;
    }

    /**
     * 扫描过滤器，主要用于过滤不可扫描的路径
     * @param path 扫描的路径
     *  如果加密播放关闭则过滤扫描KGM/KGMA格式
     *  如果酷狗听书会员未开启则过滤扫描KGLV格式
     * @return true允许扫描；false拒绝扫描
     */
    public static boolean isScanAllowedPath(String path) {
        // Unlike isScanAllowedInfo, an empty path is rejected here.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if(!FeeGate.isEncryptedPlayEnabled() && ScanFilterUtil.isKgmOrKgma(path)){
            return false;
        }
        if(!MixPrivilegeUtils.isListenBookVipEnabled() && ScanFilterUtil.isKglv(path)){
            return false;
        }
        return true;
    }
}
