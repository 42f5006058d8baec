package com.zaltatro.android.ksplugin.bannerstats;

import android.text.TextUtils;

import com.zaltatro.android.ksplugin.bannerstats.model.BannerStatItem;
import com.zaltatro.android.splash.cache.SplashFileCache;
import com.zaltatro.android.splash.protocol.SplashStatisticsReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner exposure statistics kept in one file (the subclass names it) and reported under the
 * subclass's statistics type: online, an exposure is reported at once with those stored before,
 * and the file is cleared; offline, or when the report fails, it is counted in the file.
 */
public abstract class BannerStatisticsBase extends SplashFileCache<BannerStatItem> {

    protected BannerStatisticsBase(String fileName) {
        super(fileName);
    }

    /** The type the report is sent under. */
    public abstract int getStatisticsType();

    /** Records one exposure of the banner; returns whether it was reported. */
    public boolean send(BannerStatItem item) {
        if (item == null) {
            return false;
        }
        boolean online = DisplayUtils.isOnline(KGCommonApplication.getContext());
        List<BannerStatItem> items = loadItems();
        BannerStatItem stored = null;
        for (BannerStatItem each : items) {
            if (each.isSameBanner(item)) {
                stored = each;
                break;
            }
        }
        if (stored == null) {
            stored = item;
            items.add(stored);
        }
        if (online) {
            stored.setOnline(stored.getOnline() + 1);
            if (new SplashStatisticsReporter().report(items, getStatisticsType())) {
                deleteFile();
                return true;
            }
            stored.setOnline(stored.getOnline() - 1);
        }
        stored.setOffline(stored.getOffline() + 1);
        saveItems(items);
        return false;
    }

    @Override
    protected String toJson2(List<BannerStatItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (BannerStatItem item : items) {
            JSONObject json = new JSONObject();
            json.put("START_TIME", item.getStartTime());
            json.put("TITLE", item.getTitle());
            json.put("EXPOSE_TRACK", item.getExposeTrack());
            json.put("COUNT", item.getOffline());
            array.put(json);
        }
        return array.toString();
    }

    @Override
    protected List<BannerStatItem> fromJson2(String json) throws JSONException {
        List<BannerStatItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            BannerStatItem item = new BannerStatItem();
            item.setStartTime(object.optString("START_TIME", null));
            item.setTitle(object.optString("TITLE", null));
            item.setExposeTrack(object.optString("EXPOSE_TRACK", null));
            item.setOffline(object.optInt("COUNT"));
            items.add(item);
        }
        return items;
    }
}
