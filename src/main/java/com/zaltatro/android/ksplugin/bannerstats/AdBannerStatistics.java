/*
 * Counts banner exposures in a JSON file cache and reports them, choosing by network state between
 * an immediate upload and a local count. recordExpose sends each exposure to one of two paths.
 * recordOnlineExpose uploads the whole cached list plus the current banner with entity type 54 and
 * deletes the file on success. recordOfflineExpose increments a stored count. A failed upload
 * falls back to the offline path, so the exposure is still counted. Banners with a subtitle are
 * also reported to AdMaster whatever the network state.
 */
package com.zaltatro.android.ksplugin.bannerstats;

import android.text.TextUtils;

import com.zaltatro.android.advertise.tracker.AdMasterTracker;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.ksplugin.bannerstats.entity.AdBannerEntity;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerItem;
import com.zaltatro.android.splash.cache.SplashFileCache;
import com.zaltatro.android.splash.protocol.SplashStatisticsReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告横幅的统计
 * 本地，在线 统计
 */

public class AdBannerStatistics extends SplashFileCache<AdBannerEntity> {
    /**
     * Type code sent to SplashStatisticsReporter with every upload; the constructor fixes it at
     * 54.
     */
    private final int entityType;

    public AdBannerStatistics() {
        super("ting_adbanner_statistics.dat");
        entityType = 54;
    }

    /**
     * Only ID, TITLE and COUNT are written, so the online-expose flag set in recordOnlineExpose
     * does not reach the file.
     */
    @Override
    protected String toJson2(List<AdBannerEntity> items) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (AdBannerEntity adBannerEntity : items) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ID", adBannerEntity.getId());
            jsonObject.put("TITLE", adBannerEntity.getTitle());
            jsonObject.put("COUNT", adBannerEntity.getCount());
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    @Override
    protected List<AdBannerEntity> fromJson2(String json) throws JSONException {
        // Null or empty text yields an empty list; an entry missing any of the three keys makes
        // getInt or getString throw JSONException.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>(1);
        }

        JSONArray jsonArray = new JSONArray(json);
        List<AdBannerEntity> adBannerEntityList = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            AdBannerEntity adBannerEntity = new AdBannerEntity();
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            adBannerEntity.setId(jsonObject.getInt("ID"));
            adBannerEntity.setTitle(jsonObject.getString("TITLE"));
            adBannerEntity.setCount(jsonObject.getInt("COUNT"));
            adBannerEntityList.add(adBannerEntity);
        }
        return adBannerEntityList;
    }

    /**
     * 记录横幅的曝光
     */
    public void recordExpose(BannerItem bannerItem) {
        // Offline mode takes precedence: even with a connection, it routes the exposure to the
        // local count.
        if (NetworkUtils.isOfflineMode(KGApplication.getContext()) || !DisplayUtils.isOnline(KGApplication.getContext())) {
            recordOfflineExpose(bannerItem);
        } else {
            recordOnlineExpose(bannerItem);
        }

        /**
         * admaster设置监测点
         */
        if (!TextUtils.isEmpty(bannerItem.getSubtitle())) {
            // The subtitle serves as the AdMaster tracking URL; this runs after either branch
            // above.
            AdMasterTracker.getInstance().trackExpose(bannerItem.getSubtitle());
            DebugLog.print("TingAdBannerStatistics", "expose admaster url : " + bannerItem.getSubtitle());
        }

    }

    /**
     * Does not load the cache file; it only flushes pending AdMaster tracks, and only when online.
     */
    public void readFile() {
        // 网络可用时，上传admaster监测点
        if (DisplayUtils.isOnline(KGCommonApplication.getContext())) {
            AdMasterTracker.getInstance().sendPending();
        }
    }

    /**
     * 网络可用时记录曝光并上传，上传失败则记录到本地
     */
    private void recordOnlineExpose(BannerItem bannerItemEntity) {

        if (DebugLog.enabled) {
            DebugLog.print("TingAdBannerStatistics", "onlineExpose()");
        }

        boolean found = false;
        // Entries are matched by comparing their ID with the banner's sort index, so two banners
        // with the same sort index share one entry.
        List<AdBannerEntity> entityList = loadItems();
        for (AdBannerEntity entity : entityList) {
            if (entity.getId() == bannerItemEntity.getSortIndex()) {
                entity.setOnlineExpose(1);
                found = true;
                break;
            }
        }
        if (!found) {
            AdBannerEntity entity = new AdBannerEntity();
            entity.setId(bannerItemEntity.getSortIndex());
            entity.setTitle(bannerItemEntity.getName());
            entity.setOnlineExpose(1);
            entityList.add(entity);
        }

        if (DebugLog.enabled) {
            DebugLog.print("TingAdBannerStatistics", "entityList : " + entityList.toString());
        }

        if (!entityList.isEmpty()) {
            // The uploaded list also holds the cached offline counts; deleting the file after
            // success keeps them from being sent again.
            if (uploadList(entityList)) {
                deleteFile();
            } else {
                // The fallback reloads the file, so the flag set above is dropped and only the
                // count grows.
                recordOfflineExpose(bannerItemEntity);
            }
        }
    }

    /**
     * 上传统计数据
     */
    private boolean uploadList(List<AdBannerEntity> entityList) {

        return new SplashStatisticsReporter().report(entityList, entityType);
    }

    /**
     * 曝光次数累加后保存到本地
     */
    private void recordOfflineExpose(BannerItem bannerItemEntity) {

        if (DebugLog.enabled) {
            DebugLog.print("TingAdBannerStatistics", "offlineExpose()");
        }

        List<AdBannerEntity> entityList = loadItems();

        boolean found = false;
        for (AdBannerEntity entity : entityList) {
            if (entity.getId() == bannerItemEntity.getSortIndex()) {
                // Example: with a cached entry {ID 3, COUNT 2}, a banner with sort index 3 gives
                // COUNT 3, while sort index 5 appends {ID 5, COUNT 1}.
                entity.setCount(entity.getCount() + 1);
                found = true;
                break;
            }
        }
        if (!found) {
            AdBannerEntity entity = new AdBannerEntity();
            entity.setId(bannerItemEntity.getSortIndex());
            entity.setTitle(bannerItemEntity.getName());
            entity.setCount(1);
            entityList.add(entity);
        }

        if (DebugLog.enabled) {
            DebugLog.print("TingAdBannerStatistics", "entityList : " + entityList.toString());
        }

        saveItems(entityList);
    }
}
