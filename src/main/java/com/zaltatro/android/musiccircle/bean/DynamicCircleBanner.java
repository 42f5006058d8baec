package com.zaltatro.android.musiccircle.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The banners above the circle list and how many seconds each stays before the next. */
public class DynamicCircleBanner {

    private int rotateSeconds;
    private List<BannerItem> list;

    /** Reads the banners, or gives null when there is no banner object. */
    public static DynamicCircleBanner parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DynamicCircleBanner banner = new DynamicCircleBanner();
        banner.rotateSeconds = obj.optInt("duration");
        banner.list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                BannerItem bannerItem = new BannerItem();
                bannerItem.image = item.optString("cover");
                bannerItem.url = item.optString("url");
                bannerItem.jumpType = item.optString("jump_type");
                bannerItem.circleId = item.optLong("circle_id");
                bannerItem.activityId = item.optLong("activity_id");
                banner.list.add(bannerItem);
            }
        }
        return banner;
    }

    public int getRotateSeconds() {
        return rotateSeconds;
    }

    public List<BannerItem> getList() {
        return list;
    }

    public static class BannerItem {
        private String image;
        private String url;
        private String jumpType;
        private long circleId;
        private long activityId;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        /** Where a click goes: a circle, an activity, or the url. */
        public String getJumpType() {
            return jumpType;
        }

        public long getCircleId() {
            return circleId;
        }

        public long getActivityId() {
            return activityId;
        }
    }
}
