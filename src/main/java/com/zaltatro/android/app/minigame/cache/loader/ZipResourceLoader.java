/*
 * Unpacks a downloaded animation zip, checks its config.txt and hands it to a mode-specific
 * processor. Subclasses choose the target directory, the validation rule, the processor and what
 * happens to the finished item. handleDownloadedZip runs these steps in order and ends with
 * onResourceReady. The zip is always read from GiftCacheManager's base directory, whichever
 * subclass runs.
 */
package com.zaltatro.android.app.minigame.cache.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceProcessor;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载完成的 Zip 资源包的解压与处理
 */
public abstract class ZipResourceLoader {

    /** 本地资源存放的位置 */
    protected String baseDir;

    /**
     * 回调
     */
    public interface LoadCallback {

        /** 资源下载成功 */
        void onSuccess(DownloadResItem animInfo);

        /** 资源下载失败或被停止 */
        void onFinished(DownloadResItem animInfo, boolean failed, int error);

    }

    /**
     * Processors cached by mode; subclasses create and fill it, the base class never does.
     */
    protected ConcurrentHashMap<Integer, GiftResourceProcessor> processorMap;

    /**
     * With base "/a/" and resPath "x", "/a/x.zip" is unpacked into resolveDir + "x". A missing or
     * rejected config deletes the folder and stops. Otherwise resMode takes the config's
     * giftCount, resStatus its total, and the processor runs. A processor exception is only
     * printed, so onResourceReady still runs with whatever fields were set. Any other exception
     * deletes the folder.
     */
    public void handleDownloadedZip(DownloadResItem animInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.info("devone_res", "handleZipResFile 资源下载完成 " + animInfo.resName);
        }

        if (animInfo == null || TextUtils.isEmpty(animInfo.resPath)) {
            return;
        }

        String downloadDir = GiftCacheManager.getInstance().getBaseDir();
        String folder = this.resolveDir(animInfo);
        if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(folder)) {
            return;
        }
        String targetPath = downloadDir + animInfo.resPath;
        String targetFolder = folder + animInfo.resPath;

        unzipRes(targetPath, targetFolder);
        try {
            GiftInfoData animConfig = GiftUtils.parseAnimConfig(GiftUtils.readFileToString(targetFolder + File.separator + "config.txt"));
            if (animConfig == null || !isValidConfig(animConfig)) {
                GiftUtils.deleteRecursively(new File(targetFolder));
                return;
            }

            this.renameConfigFile(animConfig, targetFolder);

            animInfo.resMode = animConfig.giftCount;
            GiftResourceProcessor processor = this.getProcessor(animInfo.resMode);
            if (processor != null) {
                animInfo.resStatus = animConfig.total;
                try {
                    processor.process(targetFolder, animConfig, animInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            onResourceReady(animInfo);
        } catch (Exception e) {
            DebugLog.error(e);
            GiftUtils.deleteRecursively(new File(targetFolder));
        }
    }

    public abstract void onResourceReady(DownloadResItem animInfo);

    /**
     * Default accepts every parsed config; GiftCacheManager narrows it.
     */
    protected boolean isValidConfig(GiftInfoData animInfo) {
        return true;
    }

    public abstract String resolveDir(DownloadResItem animInfo);

    /**
     * 解压资源包
     */
    private boolean unzipRes(String targetPath, String targetFolder) {
        // Clears the target folder first so no files from an earlier unpack remain. The zip is
        // deleted whether or not unzipping succeeded, and an exception is logged and returns
        // false.
        try {
            GiftUtils.deleteRecursively(new File(targetFolder));
            boolean success = GiftUtils.unzipFile(targetPath + ".zip", targetFolder);
            File file = new File(targetPath + ".zip");
            if (file.exists()) {
                file.delete();
            }
            return success;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.warn("devtwo_res", "unZipRes 解压资源包出错：" + e.toString());
            }
            DebugLog.error(e);
            return false;
        }
    }

    /**
     * Renames config.txt to the name GiftUtils.getSafeName gives it, only when it exists as a
     * regular file; the caller runs this after the config has been read.
     */
    private void renameConfigFile(GiftInfoData animInfo, String targetFolder) throws Exception {
        File file = new File(targetFolder + File.separator + "config.txt");
        if (file.exists() && file.isFile()) {
            file.renameTo(new File(targetFolder + File.separator + GiftUtils.getSafeName("config.txt")));
        }
    }

    /**
     * With no processor, handleDownloadedZip skips processing and goes straight to
     * onResourceReady.
     */
    protected GiftResourceProcessor getProcessor(int mode) {
        return null;
    }
}
