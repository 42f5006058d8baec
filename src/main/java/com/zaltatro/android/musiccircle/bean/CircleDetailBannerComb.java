package com.zaltatro.android.musiccircle.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The banners of a circle's page and how many seconds each stays before the next. */
public class CircleDetailBannerComb {

    private int duration;
    private List<CircleDetailBanner> list;

    /** Reads the banners, or gives null when there is no banner object. */
    public static CircleDetailBannerComb parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        CircleDetailBannerComb comb = new CircleDetailBannerComb();
        comb.duration = obj.optInt("duration");
        comb.list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                comb.list.add(CircleDetailBanner.parse(item));
            }
        }
        return comb;
    }

    public int getDuration() {
        return duration;
    }

    public List<CircleDetailBanner> getList() {
        return list;
    }
}
