/*
 * Snapshots how often splash ads were shown: fromAds copies each ad's id, todayShowCount,
 * timeStamp and adCode into a record, and toJson folds a list of records into one JSON object
 * keyed by the id as a string, each value holding "count", "ts" and "ad_from".
 */
package com.zaltatro.android.splash.model;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashDisplayRecord {

    private int id;
    private int count;
    private long timestamp;

    public int getAdFrom() {
        return adFrom;
    }

    private int adFrom;

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SplashDisplayRecord() {

    }

    public SplashDisplayRecord(int id, int count, long timestamp, int adFrom) {
        this.id = id;
        this.count = count;
        this.timestamp = timestamp;
        this.adFrom = adFrom;
    }

    public static JSONObject toJson(List<SplashDisplayRecord> lst) {
        JSONObject jsonObject = new JSONObject();
        if (lst == null) {
            return jsonObject;
        }
        // Null records are skipped, and a later record with the same id replaces the earlier
        // entry. Example: ids 7 and 7 with counts 1 and 3 leave one key "7" with count 3. A null
        // list gives an empty object.
        for (SplashDisplayRecord record : lst) {
            JSONObject item = new JSONObject();
            if (record == null) {
                continue;
            }
            try {
                item.put("count", record.getCount());
                item.put("ts", record.getTimestamp());
                item.put("ad_from", record.getAdFrom());
                jsonObject.put(String.valueOf(record.getId()), item);
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
        return jsonObject;
    }


    public static List<SplashDisplayRecord> fromAds(List<SplashAd> ads) {
        // A null or empty list gives Collections.emptyList, which cannot be added to.
        if (ads == null || ads.isEmpty()) {
            return Collections.emptyList();
        }
        List<SplashDisplayRecord> result = new ArrayList<>();
        for (SplashAd ad : ads) {
            result.add(new SplashDisplayRecord(ad.getId(), ad.getTodayShowCount(), ad.getTimeStamp(), ad.getAdCode()));
        }
        return result;
    }
}
