/*
 * Sends ad statistics entities to the server and keeps unsent ones in the file cache named below,
 * through the SplashFileCache base. report validates an entity, then, under a lock on the class,
 * either uploads it together with every cached entity when the network is usable, or appends a
 * timestamped copy to the cache. An upload groups entities into click and expose stores keyed by
 * position and posts one JSON array per position. Entities whose request succeeded are dropped;
 * the rest are stored again, or the file is deleted once none remain. toJson2 and fromJson2 define
 * the file format, and toJsonObject the upload format.
 */
package com.zaltatro.android.ads.statistics;

import android.text.TextUtils;

import c.Response;

import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.cache.SplashFileCache;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联盟统计上报类
 */
public class AdUnionStatistics extends SplashFileCache<AdSysUnionEntity> {

    public AdUnionStatistics() {
        super("ad_sys_union_statistics.dat");
    }

    /**
     * 上报一条广告PV统计
     */
    public void report(AdSysUnionEntity entity) {
        if (!isValid(entity)) {
            DebugLog.d("AdSysUnionStatistics", "send fail because not valid ");
            return;
        }
        // Each static helper creates a new instance, so the lock is taken on the class object.
        // This keeps every instance from reading and rewriting the shared file at the same time.
        synchronized (AdUnionStatistics.class) {
            // True only when the app is not in offline mode and the network is available.
            if (readFile()) {
                sendOnline(entity);
            } else {
                saveOffline(entity);
            }
        }
    }

    /**
     * 传入null, 尝试flush离线数据
     */
    public void flushOffline() {
        synchronized (AdUnionStatistics.class) {
            if (readFile()) {
                // null fails isValid in sendOnline, so only cached entities are sent.
                sendOnline(null);
            }
        }
    }

    public static void reportAsync(final AdSysUnionEntity entity) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the BackgroundExecutor thread, so the file access and uploads in report
                // stay off the caller's thread.
                new AdUnionStatistics().report(entity);
            }
        });
    }

    public static void flush() {
        new AdUnionStatistics().flushOffline();
    }

    public static void reportNow(AdSysUnionEntity entity) {
        // Runs report, including any upload, on the calling thread.
        new AdUnionStatistics().report(entity);
    }

    /**
     * 发送当前广告数据和离线文件中缓存的数据
     */
    private void sendOnline(AdSysUnionEntity onlineEntity) {
        if (DebugLog.DEBUG) {
            DebugLog.log("SplashConstants", "onlineExpose()");
        }
        List<AdSysUnionEntity> entityList = loadItems();
        //上报当前的entity
        if (isValid(onlineEntity)) {
            // Unlike saveOffline, this changes the caller's entity in place. The time is divided
            // by 1000 with integer division, so 12,345 becomes 12. state 1 marks it as sent
            // online.
            onlineEntity.time = DisplayUtils.getCurrentTime() / 1000;
            onlineEntity.state = 1;
            entityList.add(onlineEntity);
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("SplashConstants", "entityList : " + entityList.toString());
        }

        // With nothing cached and no valid entity, the file is left untouched.
        if (!entityList.isEmpty()) {
            entityList = filterUnreported(entityList);
            if (entityList.isEmpty()) {
                // Every entity was accepted, so the cache file is removed.
                deleteFile();
            } else {
                // Entities whose request failed are kept for the next online attempt.
                saveItems(entityList);
            }
        }
    }

    /**
     * 将当前广告数据追加到离线文件中
     */
    private void saveOffline(AdSysUnionEntity offlineEntity) {
        if (DebugLog.DEBUG) {
            DebugLog.log("SplashConstants", "offlineExpose()");
        }

        List<AdSysUnionEntity> entityList = loadItems();

        if (isValid(offlineEntity)) {
            // A copy is stored, so the caller's entity is not changed. Id, position, behavior,
            // slotId, request id and key values are carried over, and the timestamp is set fresh.
            AdSysUnionEntity entity = new AdSysUnionEntity();
            entity.type = offlineEntity.type;
            entity.time = DisplayUtils.getCurrentTime() / 1000;
            // state 0 marks an entity saved while offline; sendOnline sets 1 instead.
            entity.state = 0;
            entity.position = offlineEntity.position;
            entity.behavior = offlineEntity.behavior;
            entity.url = offlineEntity.url;
            entity.desc = offlineEntity.desc;
            entity.getExtras().putAll(offlineEntity.getExtras());
            entityList.add(entity);
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("SplashConstants", "entityList : " + entityList.toString());
        }

        // Runs even when the entity was invalid, rewriting the list just loaded.
        saveItems(entityList);
    }

    private static boolean isValid(AdSysUnionEntity entity) {
        // Valid means non-null, type greater than 0 and position not equal to "pos_default". For
        // example, type 0 or position "pos_default" rejects the entity.
        return !(entity == null || entity.type <= 0 || "pos_default".equals(entity.position));
    }


    /**
     * Uploads each click group, then each expose group, with one request per position. An entity
     * counts as reported when its group's request succeeds. Entities that fail isValid never enter
     * a store, so they stay in the returned list. The input list is changed in place and returned.
     */
    private List<AdSysUnionEntity> filterUnreported(List<AdSysUnionEntity> entityList) {
        List<AdSysUnionEntity> reportedList = new ArrayList<>();

        StatisticsSplitter splitter = new StatisticsSplitter();
        splitter.split(entityList);
        ExposeStore clickStore = splitter.clickStore;
        ExposeStore exposeStore = splitter.exposeStore;


        for (String slotId : clickStore.getSlotIds()) {
            AdService as = new AdService();
            Response<CommonAdResponse<String>> apiResponse = null;
            try {
                // On IOException apiResponse stays null and is passed to isSuccess unchanged, so
                // that group is kept.
                apiResponse = as.reportStatistics(clickStore.getJson(slotId), "click", slotId).execute();
            } catch (IOException e) {
                DebugLog.e(e);
            }
            if (AdService.isSuccess(apiResponse)) {
                reportedList.addAll(clickStore.getEntities(slotId));
            }
        }

        for (String slotId : exposeStore.getSlotIds()) {
            exposeStore.getJson(slotId);

            AdService as = new AdService();
            Response<CommonAdResponse<String>> apiResponse = null;
            try {
                apiResponse = as.reportStatistics(exposeStore.getJson(slotId), "expose", slotId).execute();
            } catch (IOException e) {
                DebugLog.e(e);
            }
            if (AdService.isSuccess(apiResponse)) {
                reportedList.addAll(exposeStore.getEntities(slotId));
            }
        }
        // Removes, by equals, the entities from successful groups; the stores hold the same
        // objects as entityList.
        entityList.removeAll(reportedList);

        return entityList;
    }


    @Override
    protected String toJson2(List<AdSysUnionEntity> entities) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (AdSysUnionEntity entity : entities) {
            JSONObject jsonObject = new JSONObject();
            // Upper-case keys form the cache file format. SLOTID stores the url field and
            // REQUESTID stores the desc field, matching fromJson2.
            jsonObject.put("ID", entity.type);
            jsonObject.put("ON", entity.state);
            jsonObject.put("TS", entity.time);
            jsonObject.put("BEHAVIOR", entity.behavior);
            jsonObject.put("POS", entity.position);
            jsonObject.put("SLOTID", entity.url);
            jsonObject.put("REQUESTID", entity.desc);
            jsonObject.put("KEYVALUEMAP", entity.toJsonArray());
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }


    private boolean readFile() {
        return !NetworkUtils.isOfflineMode(KGApplication.getContext()) && DisplayUtils.isNetworkAvailable(KGApplication.getContext());
    }

    @Override
    protected List<AdSysUnionEntity> fromJson2(String json) throws JSONException {
        List<AdSysUnionEntity> reList;
        // A null or empty file yields an empty list rather than a parse error.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>(1);
        }
        JSONArray jsonArray = new JSONArray(json);
        reList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            AdSysUnionEntity entity = new AdSysUnionEntity();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Missing keys fall back to the org.json defaults: 0 for optInt and optLong, and an
            // empty string for optString.
            entity.type = jsonObject.optInt("ID");
            entity.state = jsonObject.optInt("ON");
            entity.time = jsonObject.optLong("TS");
            entity.behavior = jsonObject.optString("BEHAVIOR");
            entity.position = jsonObject.optString("POS");
            entity.url = jsonObject.optString("SLOTID");
            entity.desc = jsonObject.optString("REQUESTID");
            entity.fromJsonArray(jsonObject.optJSONArray("KEYVALUEMAP"));
            reList.add(entity);
        }
        return reList;
    }

    /**
     * Builds the lower-case upload object. slot, origin and third_party_requestid are added only
     * when non-empty. Extras are added last, so an extra named "id" replaces the entity's type. On
     * JSONException the fields put so far are returned.
     */
    private static JSONObject toJsonObject(AdSysUnionEntity entity) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", entity.type);
            obj.put("on", entity.state);
            obj.put("ts", entity.time);
            if (!TextUtils.isEmpty(entity.url))
                obj.put("slot", entity.url);
            if (!TextUtils.isEmpty(entity.title))
                obj.put("origin", entity.title);
            if (!TextUtils.isEmpty(entity.desc)) {
                obj.put("third_party_requestid", entity.desc);
            }

            for (String key : entity.getExtras().keySet()) {
                obj.put(key, entity.getExtras().get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    public static class StatisticsSplitter {
        public ExposeStore clickStore;
        public ExposeStore exposeStore;

        public StatisticsSplitter() {
            clickStore = new ExposeStore();
            exposeStore = new ExposeStore();
        }

        public void split(List<AdSysUnionEntity> entityList) {
            for (AdSysUnionEntity entity : entityList) {
                // Only behavior exactly equal to "expose" goes to the expose store; anything else,
                // including null, is treated as a click.
                if ("expose".equals(entity.behavior)) {
                    exposeStore.add2(entity);
                } else {
                    clickStore.add2(entity);
                }
            }
        }
    }

    public static class ExposeStore {
        /**
         * Both maps stay null until add2 accepts a valid entity. getJson and getEntities read them
         * without a null check, so they are only called with ids returned by getSlotIds.
         */
        private Map<String, JSONArray> jsonBySlot;

        private Map<String, List<AdSysUnionEntity>> entitiesBySlot;

        public Set<String> getSlotIds() {
            return jsonBySlot == null ? Collections.<String>emptySet() : jsonBySlot.keySet();
        }

        public String getJson(String slot) {
            if (jsonBySlot.containsKey(slot)) {
                return jsonBySlot.get(slot).toString();
            }

            return "";
        }

        public List<AdSysUnionEntity> getEntities(String slotId) {
            if (entitiesBySlot.containsKey(slotId)) {
                return entitiesBySlot.get(slotId);
            }

            return Collections.emptyList();
        }

        public void add2(AdSysUnionEntity entity) {
            if (!isValid(entity)) {
                return;
            }

            if (jsonBySlot == null) {
                jsonBySlot = new HashMap<>();
            }

            if (entitiesBySlot == null) {
                entitiesBySlot = new HashMap<>();
            }

            // Grouping uses position as the slot key. Both maps receive the entity in the same
            // order, so JSON array index i matches list index i for that position.
            if (jsonBySlot.keySet().contains(entity.position)) {
                jsonBySlot.get(entity.position).put(toJsonObject(entity));
            } else {
                JSONArray array = new JSONArray();
                jsonBySlot.put(entity.position, array);
                array.put(toJsonObject(entity));
            }

            if (entitiesBySlot.keySet().contains(entity.position)) {
                entitiesBySlot.get(entity.position).add(entity);
            } else {
                List<AdSysUnionEntity> entities = new ArrayList<AdSysUnionEntity>();
                entities.add(entity);
                entitiesBySlot.put(entity.position, entities);
            }
        }
    }

}
