/*
 * Records and reports splash ad exposures and clicks. An exposure with a usable network merges the
 * ad into the history kept in the cache file and uploads the whole list, deleting the file on
 * success and counting the exposure offline on failure; without a network, only non-empty ads with
 * an admaster URL are counted into the file. Both exposures and clicks also fire third-party
 * monitor URLs through AdMasterTracker, taken from the ad's admaster field, its Dongfeng monitor
 * and its tracker. The file stores each history item as a JSON object with ID, TITLE and COUNT.
 */
package com.zaltatro.android.splash.statistics;

import android.text.TextUtils;

import com.zaltatro.android.advertise.tracker.AdMasterTracker;
import com.zaltatro.android.advertise.util.AdMasterUrlChecker;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.cache.SplashFileCache;
import com.zaltatro.android.splash.model.SplashHistoryItem;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.protocol.SplashStatisticsReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * splash 统计
 *
 */
public class SplashStatistics extends SplashFileCache<SplashHistoryItem> {


    private final int version = 1;

    public SplashStatistics() {
        // History is persisted under this file name through the superclass's loadItems, saveItems
        // and deleteFile.
        super("splash_v3_statistics.dat");
    }

    /**
     * 曝光统计
     */
    public void reportExpose(SplashAd item) {

        // The online and offline paths are exclusive; the third-party URL reporting below runs in
        // either case.
        if (isNetworkAvailable()) {
            onlineExpose2(item);
        } else {
            // Offline counting needs both a non-empty ad and an admaster URL; other ads go
            // unrecorded when offline.
            if (!(item.isEmptySplash()
                    || TextUtils.isEmpty(item.getAdmaster()))) {
                offlineExpose2(item);
            }
        }


        if (!item.isEmptySplash()) {
            if (!TextUtils.isEmpty(item.getAdmaster())) {
                String url = item.getAdmaster();
                if (AdMasterUrlChecker.getInstance().isAdMasterUrl(url)) {
                    // For URLs the checker recognizes, the __IMEI__ placeholder is replaced with
                    // the MD5 of the upper-cased device id before tracking; other admaster URLs
                    // are sent unchanged.
                    AdMasterTracker.getInstance().trackExposeUrl(url.replace("__IMEI__", Md5Utils.getMd5(DisplayUtils.getDeviceId(KGApplication.getContext()).toUpperCase())), false);
                } else {
                    AdMasterTracker.getInstance().trackExpose(url);
                }
                DebugLog.logInfo("SplashConstants", "expose admaster url : " + url);
            }
        }

        if (hasDongfengMonitor(item)) {
            reportDongfengExpose(item);
        }
        // Unlike the Dongfeng check, this fires even for an empty splash, as long as it has a
        // tracker.
        if (hasTrackerInfo(item)) {
            trackExposeMonitors(item);
        }
    }

    /**
     * 点击统计
     */
    public void reportClick(SplashAd item) {
        // Clicks are never written to the history file and do not check the network.
        if (hasDongfengMonitor(item)) {
            reportDongfengClick(item);
        }
        if (hasTrackerInfo(item)) {
            trackClickMonitors(item);
        }
    }

    /**
     * 重新发送历史记录
     */
    public void resendHistory() {
        if (isNetworkAvailable()) {
            // A fresh SplashAd drives the online path so that saved history is uploaded and the
            // file deleted on success.
            onlineExpose2(SplashAd.newInstance());
        } else {
            DebugLog.logError("SplashV3Statistics", "sendHistory fail,because net not usable");
        }
    }

    /**
     * 当前网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Requires both that offline mode is off and that a connection exists.
        return !NetworkUtils.isOfflineMode(KGApplication.getContext()) && DisplayUtils.isNetworkConnected(KGApplication.getContext());
    }

    public void readFile() {
        // Checks only the connection, not offline mode, and flushes AdMasterTracker's pending
        // requests rather than this class's file.
        if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            AdMasterTracker.getInstance().sendPending();
        }
    }

    /**
     * Marks the ad in the saved history with an online count of 1, appending a new entry if its id
     * is absent, then uploads the whole list. Example: saved [{ID 5, COUNT 2}] and ad 7 uploads
     * both entries; success deletes the file, failure counts ad 7 offline.
     */
    private void onlineExpose2(SplashAd item) {
        if (DebugLog.DEBUG) {
            DebugLog.logInfo("SplashConstants", "onlineExpose()");
        }
        List<SplashHistoryItem> itemList = loadItems();
        // An empty splash adds nothing, so only previously saved history is uploaded.
        if (!item.isEmptySplash()) {
            boolean has = false;
            for (SplashHistoryItem entity : itemList) {
                if (entity.getId() == item.getId()) {
                    entity.setOnlineCount(1);
                    has = true;
                    break;
                }
            }
            if (!has) {
                SplashHistoryItem entity = new SplashHistoryItem();
                entity.setId(item.getId());
                entity.setTitle(item.getTitle());
                entity.setOnlineCount(1);
                itemList.add(entity);
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.logInfo("SplashConstants", "entityList : " + itemList.toString());
        }
        // With an empty list nothing is uploaded and the file is left as it is.
        if (!itemList.isEmpty()) {
            if (uploadEntities(itemList)) {
                deleteFile();
            } else if (!item.isEmptySplash()) {
                // offlineExpose2 reloads from the file, so the online mark made above is dropped
                // and only the offline count is saved.
                offlineExpose2(item);
            }
        }
    }

    /**
     * Returns the reporter's result; true makes the caller delete the history file.
     */
    private boolean uploadEntities(List<SplashHistoryItem> list) {
        SplashStatisticsReporter p = new SplashStatisticsReporter();
        boolean ok = p.report(list, 1);
        return ok;
    }

    /**
     * Loads the saved history, increments COUNT for the matching id or appends a new entry with
     * COUNT 1, and saves the list back. Example: [{ID 5, COUNT 2}] and ad 5 gives COUNT 3; ad 9
     * appends {ID 9, COUNT 1}.
     */
    private void offlineExpose2(SplashAd item) {
        if (DebugLog.DEBUG) {
            DebugLog.logInfo("SplashConstants", "offlineExpose()");
        }
        List<SplashHistoryItem> itemList = loadItems();
        boolean has = false;
        for (SplashHistoryItem entity : itemList) {
            // Only the first matching entry is updated.
            if (entity.getId() == item.getId()) {
                entity.setCount(entity.getCount() + 1);
                has = true;
                break;
            }
        }
        if (!has) {
            SplashHistoryItem entity = new SplashHistoryItem();
            entity.setId(item.getId());
            entity.setTitle(item.getTitle());
            entity.setCount(1);
            itemList.add(entity);
        }
        if (DebugLog.DEBUG) {
            DebugLog.logInfo("SplashConstants", "entityList : " + itemList.toString());
        }
        saveItems(itemList);
    }


    @Override
    protected String toJson2(List<SplashHistoryItem> itemList) throws JSONException {
        JSONArray array = new JSONArray();
        for (SplashHistoryItem item : itemList) {
            JSONObject object = new JSONObject();
            object.put("ID", item.getId());
            object.put("TITLE", item.getTitle());
            object.put("COUNT", item.getCount());
            array.put(object);
        }
        return array.toString();
    }

    @Override
    protected List<SplashHistoryItem> fromJson2(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<SplashHistoryItem>(1);
        }
        JSONArray array = new JSONArray(json);
        List<SplashHistoryItem> itemList = new ArrayList<SplashHistoryItem>();
        for (int i = 0; i < array.length(); i++) {
            SplashHistoryItem item = new SplashHistoryItem();
            JSONObject object = array.getJSONObject(i);
            item.setId(object.getInt("ID"));
            item.setTitle(object.getString("TITLE"));
            item.setCount(object.getInt("COUNT"));
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Null-safe; requires a non-empty ad with a Dongfeng monitor object, without checking that it
     * holds any URLs.
     */
    private boolean hasDongfengMonitor(SplashAd item) {
        if (item == null) {
            return false;
        }
        return !item.isEmptySplash()
                && item.getDongfengMonitor() != null;
    }

    /**
     * tracker 曝光地址
     */
    private void trackExposeMonitors(SplashAd item) {
        // Called only after hasTrackerInfo, so getTracker() is non-null here; empty URLs are
        // skipped but still logged when debugging.
        List<String> list = item.getTracker().impressionUrls;
        if (list != null && !list.isEmpty()) {
            for (String url : list) {
                if (!TextUtils.isEmpty(url)) {
                    AdMasterTracker.getInstance().trackExpose(url);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logTrace("SplashConstants", "tracker expose monitor url : " + url);
                }
            }
        }
    }

    /**
     * tracker 点击地址
     */
    private void trackClickMonitors(SplashAd item) {
        // Tracker click URLs are passed with true, while Dongfeng clicks below pass false.
        List<String> list = item.getTracker().clickUrls;
        if (list != null && !list.isEmpty()) {
            for (String url : list) {
                if (!TextUtils.isEmpty(url)) {
                    AdMasterTracker.getInstance().trackClick(url, true);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logTrace("SplashConstants", "tracker click monitor url : " + url);
                }
            }
        }
    }

    private boolean hasTrackerInfo(SplashAd item) {
        return item != null
                && item.getTracker() != null;
    }

    /**
     * 上报东风曝光
     */
    private void reportDongfengExpose(SplashAd splashAd) {
        // Unlike the admaster path, these URLs are sent without placeholder substitution.
        List<String> list = splashAd.getDongfengMonitor().exposeUrls;
        if (list != null && !list.isEmpty()) {
            for (String url : list) {
                if (!TextUtils.isEmpty(url)) {
                    AdMasterTracker.getInstance().trackExposeUrl(url, false);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logTrace("SplashConstants", "dongfeng expose monitor url : " + url);
                }
            }
        }
    }

    /**
     * 上报东风点击
     */
    private void reportDongfengClick(SplashAd splashAd) {
        List<String> list = splashAd.getDongfengMonitor().clickUrls;
        if (list != null && !list.isEmpty()) {
            for (String url : list) {
                if (!TextUtils.isEmpty(url)) {
                    AdMasterTracker.getInstance().trackClick(url, false);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logTrace("SplashConstants", "dongfeng click monitor url : " + url);
                }
            }
            // The trace event, carrying the ad id, is reported only when the click list is
            // non-empty, even if every URL in it was blank.
            EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SPLASH_DONGFENG_CLICK);
            StatisticsReporter.report(task.setSvar1(String.valueOf(splashAd.getId())));
        }
    }

}
