/*
 * Keeps the manifests of two built-in animation packages in memory and in a key-value store, and
 * downloads and unpacks them on demand. Each download method saves a one-item manifest through
 * saveGifts, then downloads the zip and passes it to handleDownloadedZip. There the processor
 * fills in the SVGA config, and onResourceReady saves the updated entry again. The gift id is both
 * the item's resId and its index in the gifts list, which saveGifts and initGifts guard with lock.
 * isGiftReady and getGift report an item as usable only once its SVGA config is set.
 */
package com.zaltatro.android.app.minigame.cache.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.minigame.animation.DogAnimPlaceholder;
import com.zaltatro.android.app.minigame.animation.SvgaGiftProcessor;
import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceProcessor;
import com.zaltatro.android.app.minigame.gift.download.Mp4ResourceProcessor;
import com.zaltatro.android.app.minigame.gift.download.ResourceManifest;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.android.app.minigame.gift.model.GiftTypeChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 礼物动画资源的下载与本地缓存
 */
public class GiftCacheManager extends ZipResourceLoader {

    private volatile static GiftCacheManager instance;
    /**
     * Shared monitor for initGifts and saveGifts, which both replace or change gifts.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Indexed by gift id. Entries may be null, either as padding from saveGifts or as whatever
     * readCache returned.
     */
    private volatile ArrayList<ResourceManifest> gifts;

    public static GiftCacheManager getInstance() {
        if (instance == null) {
            synchronized (GiftCacheManager.class) {
                if (instance == null) {
                    instance = new GiftCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each id is both the resId of its item and its index in gifts. initGifts adds dog then
     * Blackpink, so these values must stay 0 and 1 to match that order.
     */
    public static int dogId = 0;
    public static int blackpinkId = 1;

    /**
     * Runs on the background executor and downloads only when isGiftReady finds no SVGA config for
     * the dog item, in memory or in the store.
     */
    public void preloadDogGifts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isGiftReady(dogId)) {
                    return;
                }

                downloadDogGifts();
            }
        });
    }


    /**
     * The manifest is saved before the download, so the stored entry exists without an SVGA config
     * until onResourceReady fills it in. Without network only the manifest is saved. Failures and
     * stops are ignored, and an exception while unpacking is only logged.
     */
    public void downloadDogGifts() {
        List<DownloadResItem> animInfos = new ArrayList<>();

        DownloadResItem giftInfo0 = new DownloadResItem();
        giftInfo0.resId = dogId;
        giftInfo0.resName = "酷小狗";
        giftInfo0.resUrl = "http://res.example/9de44ae535fd1946ad676401d99b84ef.zip";
        giftInfo0.resPath = "";
        giftInfo0.resMode = -1;
        giftInfo0.resType = 1;

        animInfos.add(giftInfo0);

        ResourceManifest giftsListInfo = new ResourceManifest();
        giftsListInfo.resVersion = 1;
        giftsListInfo.resList = new ArrayList<>();
        giftsListInfo.resList.addAll(animInfos);

        saveGifts(dogId, giftsListInfo);

        // 有网络时才下载
        if (NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            DownloadManager2.getInstance().downloadGifts(animInfos, new LoadCallback() {
                @Override
                public void onSuccess(DownloadResItem animInfo) {
                    try {
                        handleDownloadedZip(animInfo);
                    } catch (Exception e) {
                        DebugLog.error(e);
                    }
                }

                @Override
                public void onFinished(DownloadResItem animInfo, boolean failed, int error) {

                }
            });
        }
    }

    /**
     * Same flow as downloadDogGifts, for the Blackpink package under blackpinkId.
     */
    public void downloadBlackpinkGifts() {
        List<DownloadResItem> animInfos = new ArrayList<>();

        DownloadResItem giftInfo0 = new DownloadResItem();
        giftInfo0.resId = blackpinkId;
        giftInfo0.resName = "Blackpink";
        giftInfo0.resUrl = "http://res.example/e783db594ed00292dfe6e108125b8510.zip";
        giftInfo0.resPath = "";
        giftInfo0.resMode = -1;
        giftInfo0.resType = 1;

        animInfos.add(giftInfo0);

        ResourceManifest giftsListInfo = new ResourceManifest();
        giftsListInfo.resVersion = 1;
        giftsListInfo.resList = new ArrayList<>();
        giftsListInfo.resList.addAll(animInfos);

        saveGifts(blackpinkId, giftsListInfo);

        // 有网络时才下载
        if (NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            DownloadManager2.getInstance().downloadGifts(animInfos, new LoadCallback() {
                @Override
                public void onSuccess(DownloadResItem animInfo) {
                    try {
                        handleDownloadedZip(animInfo);
                    } catch (Exception e) {
                        DebugLog.error(e);
                    }
                }

                @Override
                public void onFinished(DownloadResItem animInfo, boolean failed, int error) {

                }
            });
        }
    }

    /**
     * Loads from the store only when gifts is empty, so a list already built by saveGifts is kept.
     * Dog goes to index 0 and Blackpink to index 1, matching their ids.
     */
    public void initGifts() {
        synchronized (lock) {

            if (CollectionUtils.isNotEmpty(gifts)) {
                return;
            }

            ArrayList<ResourceManifest> list = new ArrayList<>();
            list.add(readCache(dogId));
            list.add(readCache(blackpinkId));
            gifts = list;
        }
    }

    /**
     * dogId maps to the dog key and any other id to the Blackpink key. readCache repeats the same
     * name and key pairs as literals, so they must change together.
     */
    private String cacheKey(int giftId) {
        if (giftId == dogId) {
            return "acache_key_kg_dog_data";
        }

        return "acache_key_blackpink_data";
    }

    private String cacheName(int giftId) {
        if (giftId == dogId) {
            return "acache_kg_dog_data";
        }

        return "acache_blackpink_data";
    }

    /**
     * Reads straight from the store, bypassing gifts, and parses the stored JSON with
     * GiftUtils.parseGiftList.
     */
    private ResourceManifest readCache(int giftId) {
        String giftStr;
        if (giftId == dogId) {
            giftStr = KeyValueStore.getStore(KGCommonApplication.getContext(), "acache_kg_dog_data")
                    .get("acache_key_kg_dog_data");
        } else {
            giftStr = KeyValueStore.getStore(KGCommonApplication.getContext(), "acache_blackpink_data")
                    .get("acache_key_blackpink_data");
        }

        return GiftUtils.parseGiftList(giftStr);
    }

    /**
     * Ready means an item whose resId equals giftId has a non-null svgaConfig. The in-memory entry
     * at index giftId is checked first. If it does not show ready, the stored manifest is read
     * instead.
     */
    public boolean isGiftReady(int giftId) {
        initGifts();

        if (CollectionUtils.isNotEmpty(gifts)) {
            ResourceManifest giftsListInfo = gifts.get(giftId);
            if (giftsListInfo != null && CollectionUtils.isNotEmpty(giftsListInfo.resList)) {
                for (DownloadResItem animInfo : giftsListInfo.resList) {
                    if (animInfo.resId == giftId) {
                        if (animInfo.svgaConfig != null) {
                            return true;
                        }
                    }
                }
            }
        }

        ResourceManifest giftsListInfo = readCache(giftId);
        if (giftsListInfo != null && CollectionUtils.isNotEmpty(giftsListInfo.resList)) {
            for (DownloadResItem animInfo : giftsListInfo.resList) {
                if (animInfo.resId == giftId) {
                    if (animInfo.svgaConfig != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pads the list with nulls until index giftId exists, then replaces that slot. For example,
     * with size 1 and giftId 1, one null is added to reach size 2 and index 1 is set. An empty
     * list is rebuilt with giftId + 1 slots. A DogAnimPlaceholder event is posted when the
     * manifest has an item at index 0, and the manifest is then stored as JSON.
     */
    private void saveGifts(int giftId, ResourceManifest giftsListInfo) {
        synchronized (lock) {
            if (giftsListInfo == null) return;

            if (CollectionUtils.isNotEmpty(gifts)) {
                int size = gifts.size();
                if (giftId >= size) {//得自己加上值
                    for (int i = size; i <= giftId; i++) {
                        gifts.add(null);
                    }
                }
                gifts.set(giftId, giftsListInfo);

            } else {
                ArrayList<ResourceManifest> list = new ArrayList<>();
                for (int i = 0; i <= giftId; i++) {
                    list.add(null);
                }
                list.set(giftId, giftsListInfo);
                gifts = list;
            }

            if (CollectionUtils.hasItemAt(giftsListInfo.resList, 0)) {
                EventBus.getDefault().post(new DogAnimPlaceholder());
            }

            KeyValueStore.getStore(KGCommonApplication.getContext(), cacheName(giftId))
                    .put(cacheKey(giftId), GiftUtils.toJson(giftsListInfo));
        }
    }

    /**
     * Does not call initGifts, so it returns null until gifts has been loaded or saved. Returns
     * the item whose resId matches giftId only when isSvgaReady is true.
     */
    public DownloadResItem getGift(int giftId) {
        if (!CollectionUtils.isNotEmpty(gifts)) {
            return null;
        }

        ResourceManifest giftsListInfo = gifts.get(giftId);
        if (giftsListInfo == null || !CollectionUtils.isNotEmpty(giftsListInfo.resList)) {
            return null;
        }

        DownloadResItem animInfo = null;
        for (DownloadResItem info : giftsListInfo.resList) {
            if (info.resId == giftId) {
                animInfo = info;
                break;
            }
        }
        if (animInfo == null) {
            return null;
        }

        if (animInfo.hasPath() || animInfo.isSvgaReady()) {
            if (animInfo.isSvgaReady()) {
                return animInfo;
            }
        }


        return null;
    }

    /**
     * Unpacks into the same base directory the zip was downloaded to, so the folder path is the
     * zip path without ".zip".
     */
    @Override
    public String resolveDir(DownloadResItem animInfo) {//可以根据animInfo来区分zip包的具体来源
        return getBaseDir();
    }

    /**
     * For modes accepted by isSpecialGiftAnim, one processor per mode is created lazily and
     * cached: mode 19 gets Mp4ResourceProcessor and any other such mode gets SvgaGiftProcessor.
     * resMode comes from the config's giftCount, so a package with giftCount 18 reaches
     * SvgaGiftProcessor, which sets svgaConfig. Other modes fall back to the base class, which
     * returns null.
     */
    @Override
    protected GiftResourceProcessor getProcessor(int mode) {
        if (GiftTypeChecker.isSpecialGiftAnim(mode)) {
            if (processorMap == null) {
                processorMap = new ConcurrentHashMap<>();
            }

            if (processorMap.get(mode) == null) {
                if (mode == 19) {
                    processorMap.put(mode, new Mp4ResourceProcessor());
                } else {
                    processorMap.put(mode, new SvgaGiftProcessor());
                }
            }
            return processorMap.get(mode);
        }

        return super.getProcessor(mode);
    }

    /**
     * A config whose giftCount fails isSpecialGift is rejected, and handleDownloadedZip then
     * deletes the unpacked folder.
     */
    @Override
    protected boolean isValidConfig(GiftInfoData animInfo) {
        return animInfo != null && GiftTypeChecker.isSpecialGift(animInfo.giftCount);
    }

    /**
     * Updates the stored manifest, not the in-memory one. The first item with the same resId takes
     * the new path, mode and SVGA config, and saveGifts writes it to both. If nothing is stored
     * for this id, the result is dropped.
     */
    @Override
    public void onResourceReady(DownloadResItem animInfo) {
        //遍历
        ResourceManifest giftsListInfo = readCache(animInfo.resId);
        if (giftsListInfo == null || !CollectionUtils.isNotEmpty(giftsListInfo.resList)) {
            return;
        }

        for (DownloadResItem info : giftsListInfo.resList) {
            if (info.resId == animInfo.resId) {
                info.resPath = animInfo.resPath;
                info.resMode = animInfo.resMode;
                info.svgaConfig = animInfo.svgaConfig;
                break;
            }
        }

        saveGifts(animInfo.resId, giftsListInfo);
    }

    /**
     * Falls back to GiftUtils' default animation directory when no base directory has been set.
     */
    public String getBaseDir() {
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = GiftUtils.getDefaultAnimDir();
        }
        return baseDir;
    }
}
