/*
 * Keeps the playlist recommendations for the guess-you-like card. A server list is fetched, its
 * raw JSON is cached with a timestamp, and later calls cut batches from that cache while skipping
 * playlists already shown, marked uninterested or set as cover. Shown, entered and cover ids live
 * in memory and are persisted in one key-value file, next to the last shown batch. isRecCacheValid
 * gates most reads, and once the cached list is older than the configured timeout it wipes those
 * records so older playlists can appear again. Batches handed out are added to the shown set and
 * saved as the new last shown list.
 */
package com.zaltatro.android.app.tabting.recommend.special;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.FeedCardGroup;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.android.recommend.SpecialRecommendLoader;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听听-猜你喜欢-歌单缓存管理
 */
public class GuessSpecialRecManager {

    /**
     * One hour in milliseconds; getCacheTimeout multiplies it by the configured count, so a
     * setting of 3 gives 10,800,000 ms.
     */
    private static long cacheTimeUnitMs = 60 * 60 * 1000;
    /**
     * Ids already shown in a batch, loaded lazily from the store and refilled from it whenever
     * found empty. The skip-list keeps the ids sorted as strings and rejects null.
     */
    private ConcurrentSkipListSet<String> hasShowSpecialIds;
    /**
     * Ids of playlists the user has entered, with the same lazy load and persistence scheme as the
     * shown set but under its own key.
     */
    private ConcurrentSkipListSet<String> hasEnterSpecialIds;

    /**
     * Cover playlist id: null means not yet read from the store, and empty means cleared, which
     * keeps ensureCoverLoaded from reading it again.
     */
    private volatile String coverSpecialId;
    /**
     * Joins ids when saving and splits them when loading, so an id that contains a comma would
     * come back as two ids after a reload.
     */
    private String separator = ",";

    /**
     * Every read and write in this class goes through KeyValueStore.of on this one file, including
     * the network cache and the play list cache.
     */
    private File cacheFile = new File(StoragePaths.recommendCacheDir, "GUESS_SPECIAL_REC_VERSION_3");

    /**
     * Private, so the holder's instance is the only one.
     */
    private GuessSpecialRecManager() {
    }

    public static GuessSpecialRecManager getInstance() {
        return AutoHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialised, which happens
     * on the first getInstance call, without explicit locking.
     */
    private static class AutoHolder {
        public static GuessSpecialRecManager INSTANCE = new GuessSpecialRecManager();
    }

    // 加载歌单，用于去重，排除已展示过的歌单
    private void loadHasShowSpecialIds() {
        // Adds every stored id without clearing the set first, so ids already in memory are kept.
        // A null or empty stored value leaves the set unchanged, for example empty after a clear.
        if (hasShowSpecialIds == null) {
            hasShowSpecialIds = new ConcurrentSkipListSet<>();
        }
        String str = readHasShowSpecialIds();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split(separator);
            if (strs != null && strs.length > 0) {
                for (String item : strs) {
                    hasShowSpecialIds.add(item);
                }
            }
        }
    }

    // 加载已经点击过的歌单
    private void loadHasEnterSpecialIds() {
        // Same merge as loadHasShowSpecialIds, reading the entered ids key.
        if (hasEnterSpecialIds == null) {
            hasEnterSpecialIds = new ConcurrentSkipListSet<>();
        }
        String str = readHasEnterSpecialIds();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split(separator);
            if (strs != null && strs.length > 0) {
                for (String item : strs) {
                    hasEnterSpecialIds.add(item);
                }
            }
        }
    }

    // 清空歌单集合
    private void clearHasShowSpecialIds() {
        // Memory is cleared and the stored value blanked; without the blank, the next
        // ensureHasShowLoaded, which reloads whenever the set is empty, would bring the old ids
        // back.
        if (hasShowSpecialIds != null) {
            hasShowSpecialIds.clear();
        }
        clearHasShowSpecialIdsCache();
    }

    // 清空封面歌单
    public void clearCoverSpecialId() {
        // Sets empty rather than null, so ensureCoverLoaded treats the cover as known and does not
        // read the store again.
        coverSpecialId = "";
        clearCoverCache();
    }

    // 清空已经点击过的歌单
    private void clearHasEnterSpecialIds() {
        // Blanks the stored copy too, for the same reason as clearHasShowSpecialIds.
        if (hasEnterSpecialIds != null) {
            hasEnterSpecialIds.clear();
        }
        clearHasEnterCache();
    }

    // 判断歌单是否已经曝光过（缓存中加载keyset，本次持续运行有效）
    private boolean isHasShowSpecialId(String item) {
        // String.valueOf turns a null id into the text "null", so the skip-list set, which rejects
        // null, is never queried with null.
        item = String.valueOf(item);
        ensureHasShowLoaded();
        if (hasShowSpecialIds == null) {
            return false;
        }
        return hasShowSpecialIds.contains(item);
    }

    // 判断歌单是否不感兴趣
    private boolean isUninterestedSpecial(String item) {
        // Delegates to PlaylistCache; getNextSpecialItem adds to that list through
        // addRecNoInterestPlaylist.
        return PlaylistCache.isRecNoInterestPlaylist(item);
    }

    // 删除歌单
    public void removeHasShowSpecialId(String item, boolean isSaveCache) {
        // Normalises null as isHasShowSpecialId does; with isSaveCache false the removal stays in
        // memory until a later save.
        item = String.valueOf(item);
        ensureHasShowLoaded();
        if (hasShowSpecialIds == null) {
            return;
        }
        hasShowSpecialIds.remove(item);
        if (isSaveCache) {
            saveHasShowSpecialIds();
        }
    }

    // 判断歌单是否是封面歌单
    public boolean isCoverSpecialId(String item) {
        // Reads the stored cover only while the field is null; an empty cover matches no id.
        item = String.valueOf(item);
        ensureCoverLoaded();
        if (TextUtils.isEmpty(coverSpecialId)) {
            return false;
        }
        return coverSpecialId.equals(item);
    }

    // 判断歌单是否已经点击过（加载keyset，本次持续运行有效）
    public boolean isHasEnterSpecialId(String item) {
        // Unlike isHasShowSpecialId, the id is not passed through String.valueOf, so callers must
        // not pass null, because the skip-list set rejects null lookups.
        ensureHasEnterLoaded();
        if (hasEnterSpecialIds == null) {
            return false;
        }
        return hasEnterSpecialIds.contains(item);
    }


    // 添加歌单，设置是否将歌单缓存到当前keyset
    public void putHasShowSpecialId(String specialId, boolean isSaveCache) {
        // The id must not be null, since the skip-list set rejects null. With isSaveCache false,
        // callers such as pickSpecialList add several ids and then save once.
        ensureHasShowLoaded();
        if (hasShowSpecialIds != null) {
            hasShowSpecialIds.add(specialId);
        } else {
            return;
        }
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "putHasShowSpecialId specialId: " + specialId);
        if (isSaveCache) {
            saveHasShowSpecialIds();
        }
    }

    // 设置封面歌单id
    public void putCoverSpecialId(String specialId, boolean isSaveCache) {
        // Overwrites the cover in memory. Saving skips an empty id, so passing empty with
        // isSaveCache true leaves the stored cover unchanged.
        this.coverSpecialId = specialId;
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "putHasCoverSpecialId specialId: " + specialId);
        if (isSaveCache) {
            saveCoverSpecialId();
        }
    }

    // 添加歌单，设置是否将歌单缓存到当前keyset
    public void putHasEnterSpecialId(String specialId, boolean isSaveCache) {
        // Same rules as putHasShowSpecialId, applied to the entered set.
        ensureHasEnterLoaded();
        if (hasEnterSpecialIds != null) {
            hasEnterSpecialIds.add(specialId);
        } else {
            return;
        }
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "putHasEnterSpecialId specialId: " + specialId);
        if (isSaveCache) {
            saveHasEnterSpecialIds();
        }
    }

    // 确认是否已加载
    private void ensureHasShowLoaded() {
        // Reloads whenever the set is empty, not only when it is null, so an empty set costs a
        // store read on each check. The merge in loadHasShowSpecialIds keeps repeated loads from
        // duplicating ids.
        if (hasShowSpecialIds == null || hasShowSpecialIds.isEmpty()) {
            loadHasShowSpecialIds();
        }
    }

    // 确认是否已加载
    private void ensureHasEnterLoaded() {
        if (hasEnterSpecialIds == null || hasEnterSpecialIds.isEmpty()) {
            loadHasEnterSpecialIds();
        }
    }

    // 确认封面歌单id是否已经加载
    private void ensureCoverLoaded() {
        if (coverSpecialId == null) {
            coverSpecialId = readCoverSpecialId();
        }
    }

    /**
     * 推荐歌单列表
     *
     * @param size
     */
    public FeedCardGroup getRecSpecial(final int size) {
        // isRecCacheValid runs first. If the cache has expired, it wipes the cover, shown and
        // entered records before the default six are taken; a fresh cache goes through the refresh
        // path with the caller's size.
        boolean isValid = isRecCacheValid();
        if (isValid) {
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialForRefresh");
            return getRecSpecialForRefresh(size);
        } else {
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialDefault");
            return getRecSpecialDefault();
        }
    }

    public FeedCardGroup getRecSpecialList() {
        // Six items taken from the front with forceNet set. In loadRecSpecialResult that flag only
        // matters for blocked users and for the reload mark on a network request.
        return getRecSpecialInner(6, false, true);
    }

    public FeedCardGroup getRecSpecialForRefresh(final int size) {
        // Reads without the last shown list and without forcing the network, so a still valid
        // cache is used first.
        FeedCardGroup group = loadRecSpecialResult(false, false);
        List<SpecialItem> list = group.getCards();
        // A null or empty card list is returned unchanged.
        if (list != null && !list.isEmpty()) {
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialForRefresh beforeFilterHasShowSpecial size: " + list.size());
            filterHasShowSpecial(list, true);
            int listSize = list.size();
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialForRefresh size: "+listSize+" size: "+size);
            // Example with size 6: 10 cached items with 4 already shown leave 6, so the first 6
            // are taken and recorded as shown.
            if (listSize >= size) {
                group.setCards(pickSpecialList(list, size, false));
            } else if (listSize < size && listSize > 0) {
                // 过滤后数量不足，但是大于0
                clearHasShowSpecialIds();
                clearLastShowSpecialList();
                clearHasEnterSpecialIds();
                // Example with size 6: 10 cached items with 7 shown leave 3. The records are
                // cleared, and those 3 are returned in reset mode with up to 3 more filled from
                // the cache.
                group.setCards(pickSpecialList(list, size, true));
            } else {
                // 列表过滤后，剩余数量是0，这时候清空记录重新获取
                clearHasShowSpecialIds();
                clearLastShowSpecialList();
                clearHasEnterSpecialIds();
                // With nothing left, the records are reset and the default batch is taken; because
                // the shown set was just cleared, that batch can repeat earlier playlists.
                group = getRecSpecialDefault();
            }
        }
        return group;
    }

    /**
     * 获取基本不重复的数据
     * @param isReset 是否补齐
     */
    private List<SpecialItem> pickSpecialList(List<SpecialItem> list, int size, boolean isReset) {
        // Takes the first min(size, list.size()) items in list order. Outside reset mode each one
        // is added to the shown set; in reset mode only the filler items added by fillSpecialList
        // are recorded. In both modes the shown set is saved and the last shown list is
        // overwritten with this batch.
        List<SpecialItem> resultList = new ArrayList<>();
        JSONArray sendLogArray = new JSONArray();
        for (int i = 0; i < size; i++) {
            if (list.size() > i) {
                SpecialItem item = list.get(i);
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getSpecialListRandom id: "+item.id+" title: "+item.title);
                resultList.add(item);
                sendLogArray.put(item.toJson());
                if (!isReset) {
                    putHasShowSpecialId(item.getVaildID(), false);
                }
            }
        }
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getSpecialListRandom size: "+list.size());
        // 数据依然不足，补齐
        if (isReset && resultList.size() < size) {
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "completeSpecialList");
            fillSpecialList(resultList, sendLogArray, size);
        }
        // A single save after the loops replaces a store write per item.
        saveHasShowSpecialIds();
        writeLastShowSpecialList(sendLogArray.toString());
        return resultList;
    }

    /**
     * 用缓存歌单补齐将要展示的歌单
     *
     * @param resultList ：将要展示的歌单列表
     * @param sendLogArr ：展示记录的json数组
     * @param listSize   ：总数量
     *
     * 根据歌单id比对，取出缓存列表，剔除resultList中已存在的歌单后补齐
     */
    private void fillSpecialList(List<SpecialItem> resultList, JSONArray sendLogArr, int listSize) {
        // 取出resultList的id
        Set<String> specialIdSet = new HashSet<>();
        // Example: listSize 6 with 2 results gives a diff of 4. If 3 cached items remain after the
        // 2 duplicates are dropped, only those 3 are appended and the result holds 5.
        for (SpecialItem item : resultList) {
            specialIdSet.add(String.valueOf(item.getVaildID()));
        }
        // 取出缓存歌单，剔除相同歌单
        List<SpecialItem> cacheList = getCachedSpecialList();
        // Removing here edits only the parsed list; the stored JSON is untouched.
        Iterator<SpecialItem> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            SpecialItem item = iterator.next();
            if (item != null && specialIdSet.contains(String.valueOf(item.getVaildID()))) {
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "hasShowSpecialId specialId: " + item.getVaildID());
                iterator.remove();
            }
        }

        // resultList后续跟进cacheList, 总长度等于listSize
        int diff = listSize - resultList.size();
        // diff is fixed before the loop, so appending to resultList does not change how many items
        // are taken; the cacheList size check stops early when candidates run out.
        for (int i = 0; i < diff; i++) {
            if (cacheList.size() > i) {
                SpecialItem item = cacheList.get(i);
                // size()在变，至此往最后添加
                resultList.add(resultList.size(), item);
                sendLogArr.put(item.toJson());
                // Filler items are recorded as shown; pickSpecialList saves the set afterwards.
                putHasShowSpecialId(item.getVaildID(), false);
            }
        }
    }

    /**
     * 过滤展示过的歌单，封面歌单先移出，按需放回首位
     *
     * @param isNeedRecCover : 是否将封面歌单放回列表首位
     */
    private void filterHasShowSpecial(List<SpecialItem> list, boolean isNeedRecCover) {
        // Edits the list in place through its iterator, so the caller's list must be modifiable.
        // Null entries are skipped and kept.
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "filterHasShowSpecial");
        Iterator<SpecialItem> iterator = list.iterator();
        SpecialItem hasCoverSpecialItem = null;
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "filterHasShowSpecial hasCoverSpecialItem: "+coverSpecialId);
        while (iterator.hasNext()) {
            SpecialItem item = iterator.next();
            if (item == null) {
                continue;
            }
            // The cover check comes first, so a cover id is pulled out even when it was already
            // shown and is never dropped by the shown filter. If it appears several times, only
            // the last match is kept for reinsertion.
            if (isCoverSpecialId(item.getVaildID())) {
                iterator.remove();
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "hasCoverSpecialId specialId: " + item.getVaildID());
                hasCoverSpecialItem = item;
            } else if (isHasShowSpecialId(item.getVaildID())) {
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "hasShowSpecialId specialId: " + item.getVaildID());
                iterator.remove();
            }
        }
        // 封面歌单放回首位
        if (hasCoverSpecialItem != null && isNeedRecCover) {
            // Reinserted at index 0, so it counts toward the size the caller compares afterwards.
            list.add(0, hasCoverSpecialItem);
        }
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "filterHasShowSpecial listSize: "+list.size());
    }

    public FeedCardGroup getRecSpecialDefault() {
        // Same six-item front cut as getRecSpecialList, but without forceNet.
        return getRecSpecialInner(6, false, false);
    }

    /**
     * @param size      结果数量
     * @param isReverse 是否需要反向取
     * @param forceNet  是否强制走网络
     */
    public FeedCardGroup getRecSpecialInner(final int size, boolean isReverse, boolean forceNet) {
        // Example with size 6: a list of exactly 6 is returned as is. A list of 10 gives indexes 0
        // to 5, or 4 to 9 when reversed. A list of 4 fails the bounds check in both modes, so an
        // empty card list is returned and nothing is recorded.
        FeedCardGroup group = loadRecSpecialResult(false, forceNet);
        List<SpecialItem> list = group.getCards();
        List<SpecialItem> retList = new ArrayList<>();
        JSONArray sendLogArr = new JSONArray();
        if (list == null || list.isEmpty()) {
            group.setCards(retList);
            return group;
        }

        // The equal-size case keeps the group's own list object and only records and logs it.
        if (list.size() == size) {
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialInner originalList");
            for (SpecialItem item : list) {
                putHasShowSpecialId(item.getVaildID(), false);
                sendLogArr.put(item.toJson());
            }
            saveHasShowSpecialIds();
            writeLastShowSpecialList(sendLogArr.toString());
            return group;
        }

        int start = 0;
        int end = size;
        if (isReverse) {
            start = list.size() - size;
            end = list.size();
        }

        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialInner size: "+size+" start: "+start+" end: "+end);

        // Guards the window: end must fit the list and be positive, and start must not be
        // negative, which a reversed cut of a short list would produce.
        if (end <= list.size() && end > 0 && start > -1) {
            for (int i = start; i < end; i++) {
                SpecialItem item = list.get(i);
                retList.add(item);
                putHasShowSpecialId(item.getVaildID(), false);
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getSpecialListRandom id: "+item.getVaildID()+" title: "+item.title);
                sendLogArr.put(item.toJson());
            }
            saveHasShowSpecialIds();
            writeLastShowSpecialList(sendLogArr.toString());
        }
        group.setCards(retList);
        return group;
    }


    /**
     * 获取推荐歌单
     *
     * @param enableCacheSpecial 允许取上次展示的歌单
     * @param forceNet           是否强制走网络
     */
    public FeedCardGroup loadRecSpecialResult(boolean enableCacheSpecial, boolean forceNet) {
        // forceNet only changes the path together with a blocked user id, in which case the cache
        // is skipped and the network is asked directly. Otherwise cached data is tried first even
        // when forceNet is set.
        boolean isBlockedChannel = isBlockedChannel();
        FeedCardGroup group = new FeedCardGroup();
        List<SpecialItem> specialItems = null;
        if (forceNet && isBlockedChannel) {
            // 黑名单处理
        } else {
            // Passing false reads the cache only while it is still valid.
            specialItems = getSpecialList(enableCacheSpecial, false);
        }
        if (specialItems == null || specialItems.isEmpty()) {
            // 当前缓存已经过期/清空，如果清空了，保证下一次正常获取
            clearHasShowSpecialIds();
            clearHasShowSpecialIdsCache();
            // forceNet is passed as the reload flag, which marks the request. The result is
            // filtered for uninterested playlists.
            specialItems = filterSpecialItems(fetchSpecialListFromNet(forceNet));
            // Expanded is set only on this network path, and it stays set even if the fetch fails
            // and the older cache is used below.
            group.setExpanded(true);
            group.setCards(specialItems);
        }

        if (specialItems == null || specialItems.isEmpty()) {
            // 当前网络请求失败，检查缓存最后剩余数据
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialFromNet Fail");
            // Passing true returns the cached list whatever its age, so older data is used rather
            // than an empty card.
            specialItems = getSpecialList(enableCacheSpecial, true);
        }

        // Cards can still be null when neither the network nor the cache has data.
        group.setCards(specialItems);
        return group;
    }

    // 过滤不感兴趣歌单（过滤后剩余不足6个则不过滤）
    private List<SpecialItem> filterSpecialItems(List<SpecialItem> specialItems) {

        // Lists of six or fewer are never filtered. Example: 9 items with 2 uninterested give 7;
        // with 4 uninterested only 5 would remain, so all 9 are returned unfiltered.
        if (specialItems == null || specialItems.size() <= 0) {
            if (DebugLog.isDebug) DebugLog.v("GuessSpecialRecManager_ZZK", "specialItems is empty");
            return specialItems;
        }

        if (specialItems.size() <= 6) {
            if (DebugLog.isDebug) DebugLog.v("GuessSpecialRecManager_ZZK", "specialItems is less than 6");
            return specialItems;
        }

        // Works on a copy so the original can be returned untouched when too few items survive.
        List<SpecialItem> copySpecialItems = new ArrayList<>(specialItems);

        List<SpecialItem> noInterestItems = new ArrayList<>();
        Iterator<SpecialItem> iterator = copySpecialItems.iterator();
        while (iterator.hasNext()) {
            SpecialItem item = iterator.next();
            if (isUninterestedSpecial(item.getVaildID())) {
                noInterestItems.add(item);
                iterator.remove();
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.v("GuessSpecialRecManager_ZZK", "noInterestItems: " + noInterestItems.size() + "\n" + specialListToString(noInterestItems));
        }

        if (copySpecialItems.size() >= 6) {
            if (DebugLog.isDebug) {
                DebugLog.v("GuessSpecialRecManager_ZZK", "copySpecialItems: " + copySpecialItems.size() + "\n" + specialListToString(copySpecialItems));
            }
            return copySpecialItems;
        } else {
            if (DebugLog.isDebug) {
                DebugLog.v("GuessSpecialRecManager_ZZK", "specialItems: " + specialItems.size() + "\n" + specialListToString(copySpecialItems));
            }
            return specialItems;
        }
    }

    public static boolean isBlockedChannel() {
        // Blocks when the user id text ends with any comma-separated entry of the config value;
        // with entries "3,57", ids 10057 and 23 are both blocked.
        boolean blocked = false;
        String uid = ((UserPrefs.getValidUserId() + ""));
        String blockList = ConfigManager.getInstance().getString(ConfigKeys.GUESS_SPECIAL_REC_BLOCKED_UIDS);
        if ((!TextUtils.isEmpty(blockList))) {
            String[] strs = blockList.split(",");
            if (strs != null && strs.length > 0) {
                for (String code : strs) {
                    if (uid.endsWith(code)) {
                        blocked = true;
                    }
                }
            }
        }
        return blocked;
    }

    private boolean isRecCacheValid() {
        // The timestamp written by cacheNetResult for the current user. A missing or unparsable
        // value leaves lastTime at 0, which reads as expired.
        String time = KeyValueStore.of(cacheFile).get(getRecCacheTimeKey());
        long lastTime = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                lastTime = Long.valueOf(time);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Example with a one-hour timeout: a cache written 30 minutes ago is valid, and one
        // written 61 minutes ago is not.
        boolean isValid = System.currentTimeMillis() - lastTime < getCacheTimeout();
        // Expiry wipes the cover, shown and entered records but leaves the cached list in place,
        // where getSpecialList can still read it with isFromNet true.
        if (!isValid) {
            clearCoverSpecialId();
            clearHasShowSpecialIds();
            clearHasEnterSpecialIds();
        }
        return isValid;
    }

    private long getCacheTimeout() {
        // The config value counts units of cacheTimeUnitMs and defaults to 1. The int is widened
        // to long before multiplying, so large settings do not overflow an int.
        int day = ConfigManager.getInstance().getInt(AppConstants.GUESS_SPECIAL_REC_CACHE_HOURS, 1);
        return day * cacheTimeUnitMs;
    }

    private static String specialItemToString(SpecialItem item) {
        return item == null ? "null" : item.getVaildID() + " " + item.title;
    }

    /**
     * Used only inside debug checks, to log the id and title of each item; join is given an empty
     * separator.
     */
    private static String specialListToString(List<SpecialItem> list) {
        return CollectionUtils.join("", list, new CollectionUtils.ElementFormatter() {
            @Override
            public Object format(Object listItem) {
                return formatItem((SpecialItem) listItem);
            }

            public Object formatItem(SpecialItem item) {
                return specialItemToString(item);
            }
        });
    }

    // 获取转场歌单
    public SpecialItem getNextSpecialItem(String OPSpecialId, int nextSpecialPosition, List<String> adapterInfo) {
        // Returns null unless adapterInfo has entries and a cached list exists. The unfiltered
        // cache is used here and then stripped of uninterested playlists and of OPSpecialId
        // itself.
        SpecialItem nextSpecialItem = null;
        if (adapterInfo != null && adapterInfo.size() > 0) {
            // 取缓存歌单
            List<SpecialItem> cacheList = parseCachedSpecialList(false);
            if (cacheList == null || cacheList.isEmpty()) {
                return null;
            }

            List<SpecialItem> copyCacheList = new ArrayList<>(cacheList);

            List<SpecialItem> noInterestItems = new ArrayList<>();
            Iterator<SpecialItem> iterator = copyCacheList.iterator();
            while (iterator.hasNext()) {
                SpecialItem item = iterator.next();
                if (isUninterestedSpecial(item.getVaildID()) || TextUtils.equals(item.getVaildID(), OPSpecialId)) {
                    noInterestItems.add(item);
                    iterator.remove();
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.i("getNextSpecialItem", cacheList.size()+"个" + "\n" +
                        "不感兴趣歌单: " + noInterestItems.size() + "" +
                        specialListToString(noInterestItems) + "" +
                        copyCacheList.size() + "" +
                        specialListToString(copyCacheList));
            }

            // nextSpecialPosition only serves as a threshold. With 3 and just 2 candidates left,
            // null is returned; when enough remain, a single item is still picked.
            if (copyCacheList.size() < nextSpecialPosition) {
                return null;
            }
            List<SpecialItem> list = new ArrayList<>(copyCacheList);
            List<SpecialItem> list2;
            // OPSpecialId is registered as uninterested only after the threshold check, so an
            // early null return leaves it unmarked.
            PlaylistCache.addRecNoInterestPlaylist(OPSpecialId);
            // Shown and cover playlists are dropped, and the cover is not reinserted.
            filterHasShowSpecial(list, false);
            int specialSize = list.size();
            if (DebugLog.isDebug) DebugLog.i("getNextSpecialItem", "没曝光过并且没点击过不感兴趣歌单："+specialSize+""+specialListToString(list));
            // 如果有没曝光的，取没曝光的
            if (specialSize >= 1) {
                // Takes the first unshown candidate, records it, and overwrites the last shown
                // list with just that item.
                list2 = pickSpecialList(list, 1, false);
            } else {// 否则清空记录并重新取
                // Passes copyCacheList, which filterAdapterSpecial edits in place by removing
                // playlists already in the adapter.
                list2 = getFallbackSpecialList(copyCacheList, adapterInfo, 1);
            }
            if (list2 != null && list2.size() > 0) {
                nextSpecialItem = list2.get(0);
            }
        }

        return nextSpecialItem;
    }

    /**
     * 清空展示记录后，重新记录adapter中的歌单，并从缓存歌单中取前nextSpecialPosition个
     *
     * @param cacheList ：缓存歌单列表
     * @param adapterInfo ：adapter中的歌单id
     * @param nextSpecialPosition ：要取的歌单数量
     */
    private List<SpecialItem> getFallbackSpecialList(List<SpecialItem> cacheList, List<String> adapterInfo, int nextSpecialPosition) {
        // Example: cache A B C D with adapter ids B and D records B and D as shown, leaves A and
        // C, and returns [A] for a count of 1. A count above what remains returns an empty list.
        clearHasShowSpecialIds();
        clearLastShowSpecialList();
        clearHasEnterSpecialIds();

        List<SpecialItem> adapterList = filterAdapterSpecial(cacheList, adapterInfo);
        JSONArray sendLogArr = new JSONArray();
        // adapterList is null when either input list is empty, and then no adapter items are
        // recorded.
        if (adapterList != null) {
            for (int i = 0; i < adapterList.size(); i++) {
                SpecialItem item = adapterList.get(i);
                sendLogArr.put(item.toJson());
                putHasShowSpecialId(item.getVaildID(), false);
            }
        }

        List<SpecialItem> sendCacheList = new ArrayList<>();

        int diff = nextSpecialPosition;
        // 截取nextSpecialPosition个缓存歌单
        if (diff > 0 && diff <= cacheList.size()) {
            for (int i = 0; i < diff; i++) {
                SpecialItem item = cacheList.get(i);
                sendCacheList.add(item);
                sendLogArr.put(item.toJson());
                putHasShowSpecialId(item.getVaildID(), false);
            }
        }

        // The last shown list becomes the adapter items followed by the picked ones.
        saveHasShowSpecialIds();
        writeLastShowSpecialList(sendLogArr.toString());
        return sendCacheList;
    }

    /**
     * 取出cacheList中id在adapterInfo里的歌单，并从cacheList中移除
     *
     * @param cacheList ：缓存歌单列表
     * @param adapterInfo ：adapter中的歌单id
     * @return 移出的歌单；任一列表为空时返回null
     */
    private List<SpecialItem> filterAdapterSpecial(List<SpecialItem> cacheList, List<String> adapterInfo) {
        // Mutates cacheList, so callers must pass a list they own. Ids are matched exactly as
        // given, without String.valueOf.
        if (adapterInfo == null || adapterInfo.size() <= 0) {
            return null;
        }
        if (cacheList == null || cacheList.size() <= 0){
            return null;
        }
        Set<String> adapterIdSet = new HashSet<>();
        for (int i = 0; i < adapterInfo.size(); i++) {
            adapterIdSet.add(adapterInfo.get(i));
            if (DebugLog.isDebug) DebugLog.v("filterAdapterSpecial", "" + adapterInfo.get(i));
        }
        List<SpecialItem> adapterList = new ArrayList<>();
        Iterator<SpecialItem> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            SpecialItem item = iterator.next();
            if (item != null && adapterIdSet.contains(item.getVaildID())) {
                adapterList.add(item);
                iterator.remove();
            }
        }
        return adapterList;
    }


    /**
     * isRecCacheValid runs on every call, so it can wipe records even on the isFromNet path. With
     * a valid cache, the result is the last shown list when allowed and holding at least 6 items,
     * otherwise the filtered cache. With isFromNet, it is the filtered cache whatever its age.
     * With an expired cache and no isFromNet, it is null.
     */
    public List<SpecialItem> getSpecialList(boolean enableCacheSpecial, boolean isFromNet) {
        List<SpecialItem> specialItems = null;

        boolean isCacheValid = isRecCacheValid();
        if (isCacheValid && !isFromNet) {
            if (enableCacheSpecial) {
                specialItems = getLastShowSpecialList();
            }
            if (specialItems == null || specialItems.isEmpty() || specialItems.size() < 6) {
                specialItems = getCachedSpecialList();
            }
        } else if (isFromNet) {
            specialItems = getCachedSpecialList();
        }
        return specialItems;
    }

    // 取缓存歌单并过滤不感兴趣歌单
    private List<SpecialItem> getCachedSpecialList() {
        return parseCachedSpecialList(true);
    }

    private List<SpecialItem> parseCachedSpecialList(boolean isFilter) {
        // Returns null when nothing is cached or the parse yields no items; filtering then passes
        // null through.
        String cacheStr = readRecCache();
        List<SpecialItem> cacheList = null;
        if (!TextUtils.isEmpty(cacheStr)) {
            CategorySpecialResult specialResult = new CategorySpecialResult();
            SpecialRecommendLoader.SpecialListConverterFactory.parseSpecialList(cacheStr, specialResult, 0, false, true);
            if (specialResult.specials != null) {
                List<SpecialItem> temp = specialResult.specials;
                List<SpecialItem> removeList = new ArrayList<>();
                for (int i = 0; i < temp.size(); i++) {
                    SpecialItem item = temp.get(i);
                    // Items with itemType 7 are collected so they can be moved behind the first
                    // four of the others.
                    if (item.itemType == 7) {
                        removeList.add(item);
                    }
                }
                temp.removeAll(removeList);
                // 类型为7的歌单移到下标4处，不足时放到末尾
                int size = temp.size();
                // Example: 8 items with one of type 7 leave 7 others, and it goes back in at index
                // 4; with only 3 others it is appended at index 3. Several type 7 items keep their
                // relative order.
                temp.addAll(size < 5 ? temp.size() : 4, removeList);
            }
            if (specialResult.specials != null && !specialResult.specials.isEmpty()) {
                cacheList = specialResult.specials;
            }
        }
        return isFilter ? filterSpecialItems(cacheList) : cacheList;
    }

    /**
     * 从网络获取歌单列表
     *
     * @param isReload 为true时给请求参数做额外标记
     */
    public List<SpecialItem> fetchSpecialListFromNet(boolean isReload) {
        // Starts the APM record that reportNetApm ends on every outcome.
        List<SpecialItem> resultItems = null;
        ApmManager.getInstance().startRecord("42049");
        SpecialRecommendLoader loader = new SpecialRecommendLoader();
        SpecialRecommendLoader.SimpleRecommendParams params = new SpecialRecommendLoader.SimpleRecommendParams();
        params.setupParams(5, true);
        params.prepare();
        if (isReload) {
            params.markDropdown();
        }
        CategorySpecialResult specialResult = loader.requestSpecialRecommend(params);
        if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "getRecSpecialFromNet");
        if (DebugLog.isDebug && specialResult != null && specialResult.specials != null) {
            for (SpecialItem item : specialResult.specials){
                if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", ""+item.getVaildID()+" title: "+item.title);
            }
        }
        ApmRecord apmRecord = specialResult != null ? specialResult.netApmData : null;

        // A successful response with fewer than 6 items is reported with a new record carrying
        // error code 555 instead of the response's own data.
        if (specialResult != null && specialResult.isSuccess() && specialResult.specials != null && specialResult.specials.size() < 6) {
            apmRecord = new ApmRecord();
            apmRecord.setParam("");
            apmRecord.setErrorCode("555");
        }

        reportNetApm(specialResult != null
                && specialResult.status == 1
                && specialResult.specials != null
                && specialResult.specials.size() >= 6, apmRecord);
        // Only a response with status 1 and at least 6 items is cached and returned. Anything else
        // returns null and leaves the old cache and timestamp untouched.
        if (specialResult != null && specialResult.status == 1 && specialResult.specials != null && specialResult.specials.size() >= 6) {
            cacheNetResult(specialResult);
            resultItems = specialResult.specials;
        }
        return resultItems;
    }


    public void reportNetApm(boolean isSuccess, ApmRecord apmRecord) {
        // Both branches add position and state before endRecord closes the record. On failure the
        // record's message, error code and para go in first, or blank and 0 when there is no
        // record.
        if (isSuccess) {
            ApmManager.getInstance().addParam("42049", "position", "01");
            ApmManager.getInstance().addParam("42049", "state", "1");
        } else {
            if (apmRecord != null) {
                ApmManager.getInstance().addParam("42049", "", apmRecord.getMsg());
                ApmManager.getInstance().addParam("42049", "", apmRecord.getErrorCode());
                ApmManager.getInstance().addParam("42049", "para", apmRecord.getPara() == null ? "" : apmRecord.getPara());
            } else {
                ApmManager.getInstance().addParam("42049", "", "");
                ApmManager.getInstance().addParam("42049", "", "0");
            }
            ApmManager.getInstance().addParam("42049", "position", "01");
            ApmManager.getInstance().addParam("42049", "state", "0");
        }
        ApmManager.getInstance().endRecord("42049");
    }


    // 获取网络数据成功，写新缓存
    public void cacheNetResult(CategorySpecialResult specialResult) {
        // Stores the raw response and the current time under the per-user keys, which restarts the
        // validity window that isRecCacheValid measures.
        KeyValueStore.of(cacheFile).put(getRecCacheKey(), specialResult.rawJsonStr);
        KeyValueStore.of(cacheFile).put(getRecCacheTimeKey(), System.currentTimeMillis() + "");
    }

    private List<SpecialItem> getLastShowSpecialList() {
        // Reads the batch JSON written by writeLastShowSpecialList and skips non-object entries.
        // An empty string or a parse error yields null, which getSpecialList treats as too short.
        String logArrStr = readLastShowSpecialList();
        List<SpecialItem> specialItems = null;
        try {
            if (!TextUtils.isEmpty(logArrStr)) {
                JSONArray array = new JSONArray(logArrStr);
                if (array.length() > 0) {
                    specialItems = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            specialItems.add(SpecialItem.fromJson(jsonObject));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return specialItems;
    }

    /* 把内存中的数据写入文件作为持久化存储 */
    public void saveHasShowSpecialIds() {
        // Writes the whole set as one comma-joined string in the set's sorted order; ids 7 and 12
        // are written as "12,7" because they sort as text. An empty set writes an empty string.
        if (hasShowSpecialIds != null) {
            StringBuilder sb = new StringBuilder();
            int l = hasShowSpecialIds.size();
            int count = 0;
            for (String key : hasShowSpecialIds) {
                sb.append(key);
                if (count != l - 1) {
                    sb.append(separator);
                }
                count++;
            }
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "updateHasShowSpecialIdsCache: " + sb.toString());

            writeHasShowSpecialIds(sb.toString());
        }
    }

    // 写入歌单缓存
    private void writeHasShowSpecialIds(String data) {
        KeyValueStore.of(cacheFile).put(getHasShowKey(), data);
    }

    // 取缓存id记录，用于过滤
    private String readHasShowSpecialIds() {
        return KeyValueStore.of(cacheFile).get(getHasShowKey());
    }

    // 删除缓存记录
    private void clearHasShowSpecialIdsCache() {
        // Writes an empty string rather than removing the key; the loaders treat empty as nothing
        // stored.
        KeyValueStore.of(cacheFile).put(getHasShowKey(), "");
    }

    // 取缓存歌单
    private String readLastShowSpecialList() {
        return KeyValueStore.of(cacheFile).get(getLastShowListKey());
    }

    // 写入缓存歌单
    private void writeLastShowSpecialList(String data) {
        KeyValueStore.of(cacheFile).put(getLastShowListKey(), data);
    }

    // 写入清空缓存歌单
    private void clearLastShowSpecialList() {
        // An empty last shown list makes getLastShowSpecialList return null.
        writeLastShowSpecialList("");
    }

    // 取网络歌单缓存数据
    private String readRecCache() {
        return KeyValueStore.of(cacheFile).get(getRecCacheKey());
    }

    // 写入已经点击过的歌单id缓存
    private void writeHasEnterSpecialIds(String data) {
        KeyValueStore.of(cacheFile).put(getHasEnterKey(), data);
    }

    // 读取已经点击过的歌单id缓存
    private String readHasEnterSpecialIds() {
        return KeyValueStore.of(cacheFile).get(getHasEnterKey());
    }

    private void clearHasEnterCache() {
        KeyValueStore.of(cacheFile).put(getHasEnterKey(), "");
    }

    /* 把内存中的数据写入文件作为持久化存储 */
    public void saveHasEnterSpecialIds() {
        // Same comma join as saveHasShowSpecialIds, applied to the entered ids.
        if (hasEnterSpecialIds != null) {
            StringBuilder sb = new StringBuilder();
            int l = hasEnterSpecialIds.size();
            int count = 0;
            for (String key : hasEnterSpecialIds) {
                sb.append(key);
                if (count != l - 1) {
                    sb.append(separator);
                }
                count++;
            }
            if (DebugLog.isDebug) DebugLog.debug("GuessSpecialRecManager", "updateHasEnterSpecialListCache: " + sb.toString());

            writeHasEnterSpecialIds(sb.toString());
        }
    }

    // 封面歌单写入
    private void writeCoverSpecialId(String data) {
        KeyValueStore.of(cacheFile).put(getCoverKey(), data);
    }

    // 封面歌单读取
    private String readCoverSpecialId() {
        return KeyValueStore.of(cacheFile).get(getCoverKey());
    }

    // 封面歌单删除
    private void clearCoverCache() {
        KeyValueStore.of(cacheFile).put(getCoverKey(), "");
    }

    public void saveCoverSpecialId() {
        // A null or empty cover is not written, so the stored cover is only blanked through
        // clearCoverCache.
        if (!TextUtils.isEmpty(coverSpecialId)) {
            writeCoverSpecialId(coverSpecialId);
        }
    }

    private String getRecCacheTimeKey() {
        // Suffixed with the user id, so each account has its own cached list and timestamp. The
        // shown, entered, cover and last shown keys below carry no suffix and are shared.
        return "GUESS_SPECIAL_REC_CACHE_TIME_KEY" + UserPrefs.getValidUserId();
    }

    private String getRecCacheKey() {
        return "GUESS_SPECIAL_REC_CACHE_KEY" + UserPrefs.getValidUserId();
    }


    // 获取历史缓存歌单列表
    public synchronized List<DiscoveryRecEntity> getPlayListCache() {
        // Synchronized with savePlayListCache on this instance. Entries are parsed with
        // DiscoveryRecEntity.fromJson, and optJSONObject yields null for non-object entries.
        List<DiscoveryRecEntity> list = new ArrayList<>();
        JSONArray array = KeyValueStore.of(cacheFile).getArray("OP_PLAY_LIST_CACHE");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(DiscoveryRecEntity.fromJson(array.optJSONObject(i)));
            }
        }
        return list;
    }

    // 缓存歌单列表
    public synchronized void savePlayListCache(List<DiscoveryRecEntity> playList) {
        // A null list writes an empty string; otherwise the toJson of each entry goes into one
        // array stored under its own key in the same file.
        String jsonStr = "";
        if (playList != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < playList.size(); i++) {
                array.put(playList.get(i).toJson());
            }
            jsonStr = array.toString();
        }
        KeyValueStore.of(cacheFile).put("OP_PLAY_LIST_CACHE", jsonStr);
    }


    private String getHasShowKey() {
        return "GUESS_SPECIAL_REC_HAS_SHOW_SPECIAL_ID_KEY";
    }

    private String getLastShowListKey() {
        return "GUESS_SPECIAL_REC_LAST_SHOW_SPECIAL_LIST_KEY";
    }

    private String getHasEnterKey() {
        return "GUESS_SPECIAL_REC_HAS_ENTER_SPECIAL_LIST_KEY";
    }

    private String getCoverKey() {
        return "GUESS_SPECIAL_REC_HAS_COVER_SPECIAL_LIST_KEY";
    }
}
