/*
 * Unpacks a downloaded gift package and prepares it for use. handleZipResFile unzips baseDir plus
 * resPath into a subclass-chosen root, reads config.txt, and renames the listed files. It then
 * sets the item's mode and status from the config and hands the directory to the processor
 * registered for that mode. Subclasses supply the target path and the result callbacks, and may
 * override checkResConfig and getHandler. Any failure after unzipping deletes the unpacked
 * directory and reports a failure status.
 */
package com.zaltatro.android.app.minigame.gift.download;

import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GiftResourceLoader {

    public interface Listener {
        void onStart(DownloadResItem resItem);
        void onFinish(DownloadResItem resItem, boolean cancel, int errCode);
    }

    protected String resRootPath;

    /**
     * Processors keyed by resource mode. Whether it is filled depends on the subclass's
     * getHandler, which returns null in the base class.
     */
    protected ConcurrentHashMap<Integer, GiftResourceProcessor> handlers;

    /**
     * Gives the manifest's version only when every item has a resPath. One empty path, a null
     * manifest or an empty list gives 0; for example, three items with one missing path return 0
     * rather than the version.
     */
    protected int getResMaxVersion(ResourceManifest resJson) {
        if (resJson != null && CollectionUtils.isNotEmpty(resJson.resList)) {
            for (DownloadResItem item : resJson.resList) {
                if (TextUtils.isEmpty(item.resPath)) {
                    if (DebugLog.isDebug()) {
                        DebugLog.print("jdoe_res",
                                "getResMaxVerson 资源路径为空 : " + item.resName);
                    }
                    return 0;
                }
            }
            return resJson.resVersion;
        }
        return 0;
    }

    public void handleZipResFile(DownloadResItem resItem) {
        if (DebugLog.isDebug()) {
            DebugLog.print("jdoe_res", "handleZipResFile 资源下载完成 " + resItem.resName);
        }
        if (resItem != null && !TextUtils.isEmpty(resItem.resPath)) {
            String srcPath = GiftResourceManager.getInstance().getBaseDir();
            // The destination root comes from the subclass. The zip source and the unpacked
            // directory both end in the item's resPath.
            String destRoot = getResPath(resItem);
            if (!TextUtils.isEmpty(srcPath)
                    && !TextUtils.isEmpty(destRoot)) {
                srcPath += resItem.resPath;
                destRoot += resItem.resPath;

                // The unzip result is not checked. If unpacking fails, reading config.txt below
                // fails, and the catch deletes the directory.
                unZipRes(srcPath, destRoot);
                try {
                    // The config is read under its plain name, before renameResFiles renames it
                    // along with the other files.
                    String configString = GiftUtils.readFileToString(destRoot + File.separator + "config.txt");
                    GiftInfoData configData = GiftUtils.parseAnimConfig(configString);
                    if (configData != null && checkResConfig(configData)) {
                        //重命名
                        renameResFiles(configData, destRoot);

                        //根据类型处理不同的需求
                        resItem.resMode = configData.giftCount;
                        GiftResourceProcessor handler = getHandler(resItem.resMode);
                        if (handler != null) {
                            resItem.resStatus = configData.total;
                            try {
                                // Processor errors are passed on to the outer catch, which
                                // deletes the directory and reports a failure.
                                handler.process(destRoot, configData, resItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }

                        // Runs inside the same try, so an exception from onResLoaded also deletes
                        // the directory and reports the rename failure message.
                        onResLoaded(resItem);
                        onLoadResult("加载成功", "");
                    } else {
                        // A null or rejected config deletes the unpacked directory and reports a
                        // failure.
                        GiftUtils.deleteRecursively(new File(destRoot));
                        onLoadResult("加载失败", "配置文件异常");
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                    GiftUtils.deleteRecursively(new File(destRoot));
                    onLoadResult("加载失败", "文件重命名异常");
                }
            }
        }
    }

    /**
     * The base class accepts every parsed config; subclasses override this to reject one, which
     * deletes the unpacked directory.
     */
    protected boolean checkResConfig(GiftInfoData configData) {
        return true;
    }

    private boolean unZipRes(String source, String dest) {
        try {
            File destFile = new File(dest);

            GiftUtils.deleteRecursively(destFile);
            // The destination is cleared first so no files from an earlier version remain. The zip
            // is deleted afterwards whether or not unpacking worked.
            boolean unZipResult = GiftUtils.unzipFile(source + ".zip", dest);
            File sourceFile = new File(source + ".zip");
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
            return unZipResult;

        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d("rroe_res",
                        "unZipRes 解压资源包出错：" + e.toString());
            }
            DebugLog.e(e);
        }
        return false;
    }

    /**
     * Order: files named in giftIds, then every file inside each giftNames subfolder, then files
     * in giftUrls, and config.txt last. Each gets GiftUtils.getSafeName of its name. A failed
     * renameTo is ignored.
     */
    private void renameResFiles(GiftInfoData configData, String filePathRoot) throws Exception{
        //处理配置文件中 的giftIds
        renameFiles(filePathRoot, configData.giftIds);

        //处理名字
        if (CollectionUtils.isNotEmpty(configData.giftNames)) {
            File root = new File(filePathRoot);
            for (String name : configData.giftNames) {
                File file = new File(filePathRoot + File.separator + name);

                // Only real subfolders that resolve inside the root are handled, so a name like
                // ../x is skipped.
                if (file.exists() && file.isDirectory() && isInsideDir(root, file)) {
                    if (file.list().length > 0) {
                        for (String imgName : file.list()) {
                            File img = new File(filePathRoot + File.separator + name + File.separator + imgName);
                            File target = new File(filePathRoot + File.separator + name
                                    + File.separator + GiftUtils.getSafeName(imgName));
                            if (img.exists() && img.isFile() && isInsideDir(root, target)) {
                                img.renameTo(target);
                            }
                        }
                    }
                }
            }
        }

        //处理配置文件中 的giftUrls
        renameFiles(filePathRoot, configData.giftUrls);

        //处理configFile
        File configFile = new File(filePathRoot + File.separator + "config.txt");
        if (configFile.exists() && configFile.isFile()) {
            configFile.renameTo(new File(filePathRoot + File.separator + GiftUtils.getSafeName("config.txt")));
        }
    }

    /**
     * A file is renamed only if it exists as a plain file and both it and its target resolve
     * inside the root.
     */
    private void renameFiles(String filePathRoot, List<String> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            File root = new File(filePathRoot);
            File file;
            for (String name : list) {
                file = new File(filePathRoot + File.separator + name);
                File target = new File(filePathRoot + File.separator + GiftUtils.getSafeName(name));
                if (file.exists() && file.isFile()
                        && isInsideDir(root, file) && isInsideDir(root, target)) {
                    file.renameTo(target);
                }
            }
        }
    }

    private static boolean isInsideDir(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator stops prefix matches across siblings: for root /data/a,
            // /data/ab/f is rejected while /data/a/f passes. Canonical paths resolve .. and links
            // first, and an IOException counts as outside.
            return filePath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator);
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        }
    }

    public abstract void onResLoaded(DownloadResItem resItem);
    public abstract void onLoadResult(String status, String msg);
    /**
     * Returning null skips processing, and the item is still reported as loaded.
     */
    protected GiftResourceProcessor getHandler(int count) {
        return null;
    }

    /**
     * The returned root must be non-empty, or handleZipResFile does nothing.
     */
    public abstract String getResPath(DownloadResItem resItem);

}
