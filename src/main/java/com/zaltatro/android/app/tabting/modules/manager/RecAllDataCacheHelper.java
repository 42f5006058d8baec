/*
 * Keeps the recommended tab's reordered song list, the songs already shown in rotation, and two
 * day counters in one named key-value store. Song lists are flattened to "key:index,count" entries
 * joined by ";" and parsed back into QueueItem objects. The reorder record under KEY_SORTED_DATE
 * is started at 1 by saveSortedFlag, raised once per new date by updateSortedInterval, and
 * compared with a configured interval by isSortedTimeout. The rotation record under
 * KEY_DEF_LOOP_DATA is advanced daily by advanceLoopScan, closed by setScanAllFlag and read by
 * isLoopExposureDue. Every method reads the store again, so nothing is held in memory between
 * calls.
 */
package com.zaltatro.android.app.tabting.modules.manager;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 推荐页所有歌曲的数据缓存
 */
public class RecAllDataCacheHelper {
    /**
     * KEY_SORTED_DATA holds the flattened reordered list as a plain string, while
     * KEY_DEF_LOOP_DATA and KEY_SORTED_DATE each hold a JSON object whose fields use the SUB_KEY
     * names below.
     */
    private static final String KEY_SORTED_DATA = "KEY_SORTED_DATA";
    private static final String KEY_DEF_LOOP_DATA = "KEY_DEF_LOOP_DATA";
    private static final String KEY_SORTED_DATE = "KEY_SORTED_DATE";

    private static final String SUB_KEY_HAS_SCAN_ALL = "SUB_KEY_HAS_SCAN_ALL";// 完成一轮轮播
    private static final String SUB_KEY_NO_SCAN_ALL_TIME = "SUB_KEY_NO_SCAN_ALL_TIME";// 缓存天数
    private static final String SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL = "SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL";// 间隔计数

    private static final String SUB_KEY_HAS_TURN_EXPOSED_LIST = "SUB_KEY_HAS_TURN_EXPOSED_LIST";// 已经轮播过的歌曲列表

    private static final String SUB_KEY_SORTED_TIME = "SUB_KEY_SORTED_TIME";// 调序天数缓存
    private static final String SUB_KEY_SORTED_TIME_INTERVAL = "SUB_KEY_SORTED_TIME_INTERVAL";// 调序天数间隔计数
    private static final String SUB_KEY_HAS_SORTED = "SUB_KEY_HAS_SORTED";// 调序
    /**
     * Name of the store that getCache opens; all keys of this class live in it.
     */
    private static final String REC_ALL_TAB_SORTED_DATA_CACHE = "REC_ALL_TAB_SORTED_DATA_CACHE";

    /**
     * 拿到缓存工具类
     *
     * @return 对象
     */
    public static KeyValueStore getCache() {
        // Looked up on every call with the application context; this class keeps no reference to
        // the store.
        return KeyValueStore.getInstance(KGApplication.getContext(), REC_ALL_TAB_SORTED_DATA_CACHE);
    }

    /**
     * 把List转成String
     *
     * @param temList 数据list
     * @return String
     */
    private static String listToString(List<QueueItem> temList) {
        // A null or empty list returns null, which saveSortedData and saveTurnExposedList treat as
        // nothing to save.
        if (temList != null && temList.size() > 0) {
            StringBuilder strList = new StringBuilder();
            for (int i = 0; i < temList.size(); i++) {
                QueueItem item = temList.get(i);
                // Null items are skipped, but the ";" is chosen by position, so a null last item
                // leaves a trailing ";" that String.split later drops.
                if (item != null) {
                    // Example: items (k1, index 0, count 3) and (k2, index 1, count 5) give
                    // "k1:0,3;k2:1,5".
                    strList.append(item.getKey());
                    strList.append(":");
                    strList.append(item.getIndex());
                    strList.append(",");
                    strList.append(item.getCount());

                    if (i < temList.size() - 1) {
                        strList.append(";");
                    }
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("RecAllDataCacheHelper", "convertListToStr: " + strList.toString());
            }
            return strList.toString();
        }
        return null;
    }

    /**
     * String转成List
     *
     * @param strValue 数据字符串
     * @return list
     */
    private static List<QueueItem> strToList(String strValue) {
        // Reverses listToString: "k1:0,3" becomes key k1, index 0, count 3, with active set to 1.
        List<QueueItem> datas = new ArrayList<>();
        try {
            String[] array = strValue.split(";");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != null && array[i].length() > 0) {
                        QueueItem item = new QueueItem();
                        String[] array2 = array[i].split(":");
                        // A segment without exactly one ":" is skipped, so "k1" alone yields no
                        // item.
                        if (array2 != null && array2.length == 2) {
                            if (array2[0] != null) {
                                item.setKey(array2[0]);
                                // The item is added as soon as its key is set, so "k1:7" still
                                // yields an item, but with index and count unset and active not
                                // set to 1.
                                datas.add(item);
                            }
                            if (array2[1] != null && array2[1].length() > 0) {
                                String[] array3 = array2[1].split(",");
                                if (array3 != null && array3.length == 2) {
                                    if (array3[0] != null) {
                                        // Integer.valueOf throws on non-numeric text, which is
                                        // caught below and discards the whole list.
                                        item.setIndex(Integer.valueOf(array3[0]));
                                    }
                                    if (array3[1] != null) {
                                        item.setCount(Integer.valueOf(array3[1]));
                                    }
                                    item.setActive(1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null input, returns null rather than a partial list, so
            // callers must handle both null and an empty list.
            datas = null;
            if (DebugLog.isDebug) {
                DebugLog.error("RecAllDataCacheHelper", "convertStrToList exception:" + (e != null ? e.getMessage() : "null"));
            }
        }
        return datas;
    }

    /**
     * 保存调序后的数据
     *
     * @param list list
     */
    public static void saveSortedData(List<QueueItem> list) {
        String data = listToString(list);
        // A null or empty list writes nothing and leaves the previous data in place;
        // clearSortedData is the way to remove it.
        if (data != null) {
            getCache().putString(KEY_SORTED_DATA, data);
        }
    }

    /**
     * 清除调序数据
     */
    public static void clearSortedData() {
        // Writes an empty string instead of removing the key; getSortedData treats that as no data
        // and returns null.
        getCache().putString(KEY_SORTED_DATA, "");
    }

    /**
     * 取调序后的数据
     *
     * @return 调序后对数据
     */
    public static List<QueueItem> getSortedData() {
        String strValue = getCache().getString(KEY_SORTED_DATA);
        if (TextUtils.isEmpty(strValue)) {
            return null;
        } else {
            return strToList(strValue);
        }
    }

    /**
     * 保存调序标记
     *
     * @return 保存状态
     */
    public static boolean saveSortedFlag() {
        // Keeps any other fields of an existing record, but restarts the day counter at 1 and
        // stamps the current date.
        JSONObject json = getCache().getJsonObject(KEY_SORTED_DATE);
        String curTime = DateUtils2.getCurrentDate();
        try {
            if (json == null) {
                json = new JSONObject();
            }
            json.put(SUB_KEY_HAS_SORTED, true);
            json.put(SUB_KEY_SORTED_TIME, curTime);
            json.put(SUB_KEY_SORTED_TIME_INTERVAL, 1);
            getCache().putJsonObject(KEY_SORTED_DATE, json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // False only when building or storing the JSON throws.
            return false;
        }
    }

    /**
     * 清楚调序数据信息
     */
    public static void clearSortedDate() {
        // Overwrites the reorder record with an empty string.
        getCache().putString(KEY_SORTED_DATE, "");
    }

    /**
     * 动态调序,更新调序的天数
     */
    public static void updateSortedInterval() {
        JSONObject json = getCache().getJsonObject(KEY_SORTED_DATE);
        if (json != null) {
            boolean hasSorted = json.optBoolean(SUB_KEY_HAS_SORTED, false);
            // Without a prior saveSortedFlag nothing is counted.
            if (hasSorted) {//如果有动态调序过，更新间隔
                String lastTime = json.optString(SUB_KEY_SORTED_TIME, "");
                // A missing counter is read as 1.
                int timeInterval = json.optInt(SUB_KEY_SORTED_TIME_INTERVAL, 1);
                String curDate = DateUtils2.format(new Date(), "yyyy-MM-dd");
                // Counts distinct dates on which this is called, not elapsed days: calls on day 1
                // and day 5 move the counter from 1 to 2 only.
                if (!TextUtils.equals(lastTime, curDate)) {//和当前天数不相等才更新
                    int intervalCount = timeInterval + 1;
                    try {
                        json.put(SUB_KEY_SORTED_TIME_INTERVAL, intervalCount);
                        json.put(SUB_KEY_SORTED_TIME, curDate);
                        getCache().putJsonObject(KEY_SORTED_DATE, json);
                        logDebug("动态调序过：" + json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 判断时候重新调序
     *
     * @param interval 时间间隔
     * @return true重置，false不重置
     */
    public static boolean isSortedTimeout(int interval) {
        logDebug("配置开关重置时间：" + interval);
        // An interval of 0 turns the reset off.
        if (interval == 0) return false;
        JSONObject json = getCache().getJsonObject(KEY_SORTED_DATE);
        if (json == null) {//没有进行一次调序过
            logDebug("没动态调序过");
            return false;
        }
        boolean hasSorted = json.optBoolean(SUB_KEY_HAS_SORTED, false);
        String lastTime = json.optString(SUB_KEY_SORTED_TIME, "");
        String curDate = DateUtils2.format(new Date(), "yyyy-MM-dd");
        if (hasSorted) {
            int timeInterval = json.optInt(SUB_KEY_SORTED_TIME_INTERVAL, 1);
            // The first test means timeInterval >= interval. Example with interval 3: counter 3
            // stamped yesterday gives true, while the same counter stamped today gives false. Once
            // updateSortedInterval has stamped today, this stays false for the rest of the day.
            if (timeInterval > interval - 1 && !TextUtils.equals(lastTime, curDate)) {
                logDebug("超过重置时间：" + timeInterval);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否自动轮播
     *
     * @param defInterval 时间间隔
     * @return true自动轮播，false不自动轮播
     */
    public static boolean isLoopExposureDue(int defInterval) {
        JSONObject json = getCache().getJsonObject(KEY_DEF_LOOP_DATA);
        // No rotation record means no exposure is due.
        if (json == null) return false;
        boolean hasExposedAll = json.optBoolean(SUB_KEY_HAS_SCAN_ALL, false);
        // Once a round is marked complete, nothing is due until advanceLoopScan starts a new
        // round.
        if (hasExposedAll) return false;
        // Unlike the other reads, a missing counter defaults to 0 here.
        int noExposeTimeInterval = json.optInt(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL);
        String lastTime = json.optString(SUB_KEY_NO_SCAN_ALL_TIME, "");
        String curDate = DateUtils2.format(new Date(), "yyyy-MM-dd");
        // Example with defInterval 2: counter 3 gives true; counter 2 stamped yesterday gives
        // true; counter 2 stamped today gives false.
        if (noExposeTimeInterval > defInterval || (noExposeTimeInterval == defInterval && !TextUtils.equals(lastTime, curDate))) {
            logDebug("轮流曝光：" + noExposeTimeInterval + " 时间：" + lastTime);
            return true;
        }
        return false;
    }

    /**
     * 取轮播的列表
     *
     * @return list 数据
     */
    public static List<QueueItem> getTurnExposedList() {
        JSONObject json = getCache().getJsonObject(KEY_DEF_LOOP_DATA);
        if (json == null) {
            return null;
        }
        String value = json.optString(SUB_KEY_HAS_TURN_EXPOSED_LIST, "");
        // The empty list written by advanceLoopScan or setScanAllFlag reads back as null.
        return TextUtils.isEmpty(value) ? null : strToList(value);
    }

    /**
     * 保存每次轮播时候的数据
     *
     * @param items 数据
     */
    public static void saveTurnExposedList(List<QueueItem> items) {
        String temList = listToString(items);
        // A null or empty list is ignored, so the stored list is never cleared through this
        // method.
        if (TextUtils.isEmpty(temList)) {
            return;
        }
        JSONObject json = getCache().getJsonObject(KEY_DEF_LOOP_DATA);
        try {
            // A missing record is created as an open round with counter 1 and today's stamp. An
            // existing record only has its list replaced, leaving flag, stamp and counter as they
            // were.
            if (json == null) {
                json = new JSONObject();
                json.put(SUB_KEY_HAS_SCAN_ALL, false);
                json.put(SUB_KEY_NO_SCAN_ALL_TIME, DateUtils2.getCurrentDate());
                json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
            }
            json.put(SUB_KEY_HAS_TURN_EXPOSED_LIST, temList);
            getCache().putJsonObject(KEY_DEF_LOOP_DATA, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除轮播数据
     */
    public static void clearLoopData() {
        // Overwrites the whole rotation record, including flag, counter and list, with an empty
        // string.
        getCache().putString(KEY_DEF_LOOP_DATA, "");
    }

    /**
     * 推进轮播的间隔天数
     */
    public static void advanceLoopScan() {
        JSONObject json = getCache().getJsonObject(KEY_DEF_LOOP_DATA);
        try {
            boolean shouldSave = false;
            // The first call opens a round with counter 1 and an empty list.
            if (json == null) {// 没有任何的第一次轮播
                json = new JSONObject();
                json.put(SUB_KEY_HAS_SCAN_ALL, false);
                json.put(SUB_KEY_NO_SCAN_ALL_TIME, DateUtils2.getCurrentDate());
                json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
                json.put(SUB_KEY_HAS_TURN_EXPOSED_LIST, "");
                shouldSave = true;
            } else {
                boolean hasScanAll = json.optBoolean(SUB_KEY_HAS_SCAN_ALL, false);
                int timeInterval = json.optInt(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
                // A finished round restarts at counter 1 with today's stamp; the list was already
                // emptied by setScanAllFlag.
                if (hasScanAll) {//上一轮已经轮播完成了
                    // 重新推进下一轮
                    json.put(SUB_KEY_HAS_SCAN_ALL, false);
                    json.put(SUB_KEY_NO_SCAN_ALL_TIME, DateUtils2.getCurrentDate());
                    json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
                    shouldSave = true;
                } else {//还没轮播完成一轮
                    //轮播中
                    String lastTime = json.optString(SUB_KEY_NO_SCAN_ALL_TIME, "");
                    String curDate = DateUtils2.format(new Date(), "yyyy-MM-dd");
                    // Raises the counter at most once per date: counter 2 stamped yesterday
                    // becomes 3 stamped today, and a second call today changes nothing.
                    if (!TextUtils.equals(lastTime, curDate)) {
                        // 和上次的轮播时间不相等的时候才计算
                        json.put(SUB_KEY_NO_SCAN_ALL_TIME, curDate);
                        json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, (timeInterval + 1));
                        shouldSave = true;
                    }
                }
            }
            // Nothing changed, so the store is not written.
            if (!shouldSave) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getCache().putJsonObject(KEY_DEF_LOOP_DATA, json);
    }

    /**
     * 设置完成一轮的标识
     */
    public static void setScanAllFlag() {
        JSONObject json = getCache().getJsonObject(KEY_DEF_LOOP_DATA);
        try {
            boolean shouldSave = false;
            // With no record, one is created that is already marked complete.
            if (json == null) {// 没有任何的第一次轮播
                json = new JSONObject();
                json.put(SUB_KEY_HAS_SCAN_ALL, true);
                json.put(SUB_KEY_NO_SCAN_ALL_TIME, "");
                json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
                json.put(SUB_KEY_HAS_TURN_EXPOSED_LIST, "");
                shouldSave = true;
            } else {
                boolean hasScanAll = json.optBoolean(SUB_KEY_HAS_SCAN_ALL, false);
                // An already complete record is left alone, so repeated calls write nothing.
                // Otherwise the flag is set, the stamp is cleared, the counter returns to 1 and
                // the shown list is emptied.
                if (!hasScanAll) {//标记本轮已轮播完成
                    json.put(SUB_KEY_HAS_SCAN_ALL, true);
                    json.put(SUB_KEY_NO_SCAN_ALL_TIME, "");
                    json.put(SUB_KEY_NO_SCAN_ALL_TIME_INTERVAL, 1);
                    json.put(SUB_KEY_HAS_TURN_EXPOSED_LIST, "");
                    shouldSave = true;
                }
            }
            if (!shouldSave) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getCache().putJsonObject(KEY_DEF_LOOP_DATA, json);
    }

    /**
     * Writes under this class's tag, and only when DebugLog.isDebug is set.
     */
    public static final void logDebug(String msg) {
        if (DebugLog.isDebug) {
            DebugLog.debug("RecAllDataCacheHelper", msg);
        }
    }
}
