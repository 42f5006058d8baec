/*
 * Keeps the gift resource manifests, indexed by type, both in memory and in per-type JSON files
 * under the base directory, and decides which resources to download. A fetched list arrives
 * through onBeanLoaded and is merged on a background thread with the saved type 1 manifest by
 * resource id and version. It is then saved and, when auto-load is on and the device is on Wi-Fi,
 * its entries go to GiftResourceDownloader. Lookups such as findResource read the in-memory
 * groups, so initGroups or getGroup must have filled them first.
 */
package com.zaltatro.android.app.minigame.gift.download;

import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.data.GiftDownListEntity;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.android.app.minigame.gift.model.GiftTypeChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GiftResourceManager extends GiftResourceLoader {

    /**
     * List position is the resource type; absent types are null placeholders, and initGroups
     * leaves slot 0 null.
     */
    private volatile ArrayList<ResourceManifest> groups;

    private volatile static GiftResourceManager instance;
    /**
     * Monitor shared by the read-modify-write steps on groups in saveGroup, initGroups and
     * getGroup.
     */
    private static final byte[] lock = new byte[0];

    /**
     * When false, onBeanLoaded only merges and saves; GiftListLoader sets it from its Wi-Fi check.
     */
    private boolean autoLoad = true;

    public static GiftResourceManager getInstance() {
        if (instance == null) {
            synchronized (GiftResourceManager.class) {
                if (instance == null) {
                    instance = new GiftResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pads groups with nulls so index type exists, e.g. size 2 with type 3 adds slots 2 and 3. It
     * then stores the group there and writes it as JSON to the file named by the MD5 of the type's
     * config name. A null group changes nothing and writes nothing.
     */
    private void saveGroup(ResourceManifest group, int type) {
        synchronized (lock) {
            if (group == null) {
                return;
            }
            if (CollectionUtils.isNotEmpty(groups)) {
                int size = groups.size();
                if (type >= size) {
                    for (int i = size; i <= type; i++) {
                        groups.add(null);
                    }
                }
                groups.set(type, group);
            } else {
                groups = new ArrayList<>();
                for (int i = 0; i <= type; i++) {
                    groups.add(null);
                }
                groups.set(type, group);
            }
            // 保存到文件
            GiftUtils.writeStringToFile(GiftUtils.toJson(groups.get(type)), getBaseDir() + "/" + Md5Utils.md5(getConfigName(type)));
        }
    }

    /**
     * Sees only what saveGroup last wrote to disk, not the in-memory slot.
     */
    private ResourceManifest loadFromFile(int type) {
        return GiftUtils.parseGiftList(GiftUtils.readFileToString(getBaseDir() + "/" + Md5Utils.md5(getConfigName(type))));
    }
    /**
     * 附带初始化groups
     */
    public void initGroups() {
        synchronized (lock) {
            // An already filled list is left alone, so repeated refreshes do not reload from disk.
            if (CollectionUtils.isNotEmpty(groups)) {
                return;
            }
            groups = new ArrayList<>();
            // Only type 1 is restored here; the null at index 0 keeps list positions equal to
            // types.
            groups.add(null);// 占位
            ResourceManifest pool = loadFromFile(1);
            groups.add(pool);
        }
    }

    private String getConfigName(int type) {
        // Types 0 and 1 get their own file names; any other type gets an empty name.
        if (type == 0) return "config.txt";
        if (type == 1) return "config1.txt";
        return "";
    }

    @Override
    public void onLoadResult(String giftName, String msg) {
    }

    public static void reportFailure(String giftName, String msg) {

    }

    @Override
    protected GiftResourceProcessor getHandler(int count) {
        // Special counts are served from the lazily created handlers map, and only count 19 is
        // ever given a processor here; other counts use the superclass lookup.
        if (GiftTypeChecker.isSpecialGiftAnim(count)) {//单独的类处理
            if (handlers == null) {
                handlers = new ConcurrentHashMap<>();
            }
            if (handlers.get(count) == null) {
                // MP4资源处理
                if (count == 19) {
                    handlers.put(count, new Mp4ResourceProcessor());
                }
            }
            return handlers.get(count);
        }
        return super.getHandler(count);
    }

    @Override
    protected boolean checkResConfig(GiftInfoData data) {
        return data != null && GiftTypeChecker.isSpecialGift(data.giftCount);
    }

    public String getBaseDir() {
        // On first use, falls back to the default animation directory and keeps it in resRootPath.
        if (TextUtils.isEmpty(resRootPath)) {
            resRootPath = GiftUtils.getDefaultAnimDir();
        }
        return resRootPath;
    }

    @Override
    public String getResPath(DownloadResItem item) {
        return getBaseDir();
    }

    @Override
    public void onResLoaded(DownloadResItem item) {
        // Starts from the saved file rather than groups. It copies the downloaded path, mode and
        // MP4 config onto the entry with the same id, then saves, which refreshes both the memory
        // slot and the file.
        ResourceManifest group = loadFromFile(item.resType);
        if (group == null || !CollectionUtils.isNotEmpty(group.resList)) {
            return;// 本地没有保存过这个type的资源列表
        }
        for (DownloadResItem res : group.resList) {
            if (res.resId == item.resId) {
                res.resPath = item.resPath;
                res.resMode = item.resMode;
                res.mp4Config = item.mp4Config;
                break;
            }
        }
        saveGroup(group, item.resType);
    }

    /**
     * 删除指定资源的本地文件并清空其状态
     * @param item
     */
    public void resetItem(DownloadResItem item) {
        if (!CollectionUtils.isNotEmpty(groups) || item == null) {
            return;
        }
        // Reads the in-memory slot, so item.resType must already be an index of groups.
        ResourceManifest group = groups.get(item.resType);
        if (group == null || !CollectionUtils.isNotEmpty(group.resList)) {
            return;// 本地没有保存过这个type的资源列表
        }
        for (DownloadResItem res : group.resList) {
            if (res.resId == item.resId) {

                if (!TextUtils.isEmpty(res.resPath)) {
                    // The stored resPath is appended directly to the base directory.
                    File resFile = new File(getBaseDir() + res.resPath);
                    GiftUtils.deleteRecursively(resFile);
                }
                res.resPath = null;
                res.resMode = -1;
                res.mp4Config = null;
                // Saving makes the cleared fields reach the file as well as memory.
                saveGroup(group, res.resType);
                return;
            }
        }
    }

    public long getSize(int resType) {
        // Reads the manifest from the file for resType, not from groups.
        return getResMaxVersion(loadFromFile(resType));
    }

    //***********以下是从网络下载***************

    /**
     * 把网络请求返回的列表中的数据插入到资源缓存管理中来
     */
    void onBeanLoaded(final GiftDownListEntity.DataBean bean, final int type) {
        // Merge and download run on BackgroundExecutor, and autoLoad is read only when the task
        // runs.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mergeBean(bean);
                if (autoLoad) {
                    downloadGroup(type);
                }
            }
        });
    }

    /**
     * 合并网络请求的bean和缓存的列表
     */
    private void mergeBean(GiftDownListEntity.DataBean bean) {
        ResourceManifest tmpGroup = GiftUtils.fromDownloadBean(bean);// 这里是新下载下来的bean
        if (tmpGroup == null || !CollectionUtils.isNotEmpty(tmpGroup.resList)) {
            return;
        }
        // Keyed by resId. Cached entries go in first and fetched entries overwrite them unless the
        // cache is kept, so ids found only in the cache survive the merge.
        Map<Integer, DownloadResItem> tmpMap = new HashMap<>();
        // Always merges into type 1, whatever type the list was fetched for.
        ResourceManifest cacheGroup = loadFromFile(1);

        if (cacheGroup == null || !CollectionUtils.isNotEmpty(cacheGroup.resList)) {
            //这时候还是需要给当前类型赋值的
            for (DownloadResItem res : tmpGroup.resList) {
                res.resType = 1;
                tmpMap.put(res.resId, res);
            }
        } else {
            for (DownloadResItem res : cacheGroup.resList) {
                res.resType = 1;
                tmpMap.put(res.resId, res);
            }
            for (DownloadResItem res : tmpGroup.resList) {
                if (tmpMap.containsKey(res.resId)) {
                    DownloadResItem cacheRes = tmpMap.get(res.resId);
                    // Example: cached id 5 at version 3 against fetched version 2 keeps the cache.
                    // At equal versions the cache is kept if its MP4 is ready, or if it has a path
                    // and is not an MP4 type; in every other case the fetched entry replaces it.
                    if (cacheRes.resVersion > res.resVersion) {
                        continue;
                    } else if (cacheRes.resVersion == res.resVersion) {
                        if (cacheRes.isMp4Ready()) {//缓存可用，保留缓存
                            continue;
                        } else if (cacheRes.hasPath() && !cacheRes.isMp4Type()) {//缓存可用，保留缓存
                            continue;
                        }
                    }
                    if (cacheRes.hasPath()) {
                        // A replaced entry's local files are deleted before it is overwritten.
                        GiftUtils.deleteRecursively(new File(getBaseDir() + cacheRes.resPath));
                    }
                }
                res.resType = 1;
                tmpMap.put(res.resId, res);
            }
        }
        ResourceManifest group = new ResourceManifest();
        // The version comes from the fetched list; HashMap values give resList no guaranteed
        // order.
        group.resVersion = tmpGroup.resVersion;
        group.resList = new ArrayList<>();
        group.resList.addAll(tmpMap.values());
        saveGroup(group, 1);
    }

    private void downloadGroup(int type) {
        ResourceManifest group = getGroup(type);
        if (group == null || !CollectionUtils.isNotEmpty(group.resList)) {
            return;
        }
        List<DownloadResItem> needDownLoadRes = new ArrayList<>();
        for (DownloadResItem res : group.resList) {
            //需要下载zip包
            if (res.isMp4OrSvga()) {
                continue;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.info("xiaoming_gift GiftResoureManager", "updateRes 动画资源下载 " + res.resName + ", " + res.resPath + ",\n " + res.resUrl);
            }
            // The download item is a copy holding id, name, path, URL, mode and the requested
            // type; version and MP4 config are not copied.
            DownloadResItem resItem = new DownloadResItem();
            resItem.resId = res.resId;
            resItem.resName = res.resName;
            resItem.resPath = res.resPath;
            resItem.resUrl = res.resUrl;
            resItem.resMode = res.resMode;
            resItem.resType = type;
            needDownLoadRes.add(resItem);
        }

        //wifi情况下直接开始下载
        if (autoLoad && DisplayUtils.isWifi(KGCommonApplication.getContext())) {
            GiftResourceDownloader.getInstance().downloadResList(needDownLoadRes, new GiftResourceLoader.Listener() {
                @Override
                public void onStart(DownloadResItem res) {
                    try {
                        // Exceptions from handleZipResFile are caught and logged rather than
                        // thrown into the downloader's callback.
                        handleZipResFile(res);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }

                @Override
                public void onFinish(DownloadResItem item, boolean result, int errCode) {
                    if (result) {
                        onLoadResult("加载失败", String.valueOf(errCode));
                    }
                }
            });
        }
    }

    /**
     * 获取指定类型的资源列表，必要时从本地文件加载
     */
    private ResourceManifest getGroup(int type) {
        synchronized (lock) {
            // Pads missing slots with nulls and refills a missing or empty slot from file; the
            // returned slot is whatever loadFromFile gave, which callers check for null or empty.
            if (CollectionUtils.isNotEmpty(groups)) {
                int size = groups.size();
                if (type >= size) {
                    for (int i = size; i <= type; i++) {
                        groups.add(null);
                    }
                    groups.set(type, loadFromFile(type));
                } else {
                    ResourceManifest group = groups.get(type);
                    if (group == null || !CollectionUtils.isNotEmpty(group.resList)) {
                        groups.set(type, loadFromFile(type));
                    }
                }
            } else {
                groups = new ArrayList<>();
                for (int i = 0; i <= type; i++) {
                    groups.add(null);
                }
                groups.set(type, loadFromFile(type));
            }
            return groups.get(type);
        }
    }

    public DownloadResItem findByRequest(GiftTransferState request) {
        // Non-positive ids and an unfilled groups list return null without any report; valid
        // requests look up type 1 with reporting on.
        if (request == null || request.getGiftIdValue() <= 0
                || !CollectionUtils.isNotEmpty(groups)) {
            return null;
        }
        return findResource(request.getGiftIdValue(), 1, request.getGiftName(), true);
    }

    public DownloadResItem findResource(int giftId, int type, String giftName, boolean needReport) {
        if (!CollectionUtils.isNotEmpty(groups)) {
            return null;
        }
        // type must already be an index of groups.
        ResourceManifest group = groups.get(type);
        if (group == null || !CollectionUtils.isNotEmpty(group.resList)) {
            return null;
        }

        // Only the first entry with a matching id decides the result.
        for (DownloadResItem res : group.resList) {

            if (res.resId != giftId) {
                continue;
            }
            if (!res.hasPath() && !res.isMp4Ready()) {
                if (needReport) {
                    reportFailure(giftName, "展示失败_配置文件无动画路径或下载失败");
                }
                return null;
            }
            // Only MP4-backed entries are returned; an entry that passes neither MP4 check is
            // reported as unsupported and the loop stops with null.
            if (res.isReadyMp4() || res.isMp4Ready()) {
                return res;
            }
            if (needReport) {
                reportFailure(giftName, "展示失败_不支持的动画类型");
            }
            break;
        }
        return null;
    }

    public boolean hasResource(int giftId, String rid) {
        // Silent lookup in type 1: rid takes the gift-name position and no failure is reported.
        return findResource(giftId, 1, rid, false) != null;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }
}
