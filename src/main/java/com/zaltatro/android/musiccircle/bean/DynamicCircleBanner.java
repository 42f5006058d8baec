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
                bannerItem.id = item.optLong("id");
                bannerItem.image = item.optString("cover");
                bannerItem.title = item.optString("title");
                bannerItem.url = item.optString("url");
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
        private long id;
        private String image;
        private String title;
        private String url;

        public long getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
