/*
 * Turns the ads array of a response's data object into a list of banner items. parseList walks the
 * array and skips null or non-object entries. It can force every entry to the ting-page type, then
 * hands each entry to parseItem. parseItem picks a parser by adClassifyType and wraps the result
 * together with the source JSON, and unknown types are dropped. The nested item classes hold the
 * fields read from one ad object for the ting-page and comment-ad types.
 */
package com.zaltatro.android.ads.api.comment;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.model.BannerBase;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.model.TopBannerItem;
import com.zaltatro.android.netmusic.discovery.flow.parser.BannerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTimelineList {
    /**
     * Read with optLong, so 0 when the data object has no timestamp.
     */
    private long timestamp;
    /**
     * Holds only items that parseItem produced; it starts empty, so a response without ads gives
     * an empty list, not null.
     */
    private List<BannerModel> items = new ArrayList<>();

    /**
     * jsonObject must be non-null; the response converter checks this before calling.
     */
    public static AdTimelineList parseList(JSONObject jsonObject, boolean isTingPage) {
        AdTimelineList adTimelineList = new AdTimelineList();
        adTimelineList.timestamp = jsonObject.optLong("timestamp");
        JSONArray ads = jsonObject.optJSONArray("ads");

        if (ads != null && ads.length() > 0) {
            for (int index = 0; index < ads.length(); index++) {
                // Null slots are skipped; a slot holding a non-object value makes getJSONObject
                // throw, which is logged, and that slot is skipped too.
                if (!ads.isNull(index)) {
                    JSONObject adJsonObject = null;
                    try {
                        adJsonObject = ads.getJSONObject(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (adJsonObject != null) {
                        if (isTingPage) { // 听页广告
                            try {
                                // Replaces whatever type the server sent with 1 and writes it into
                                // the caller's JSON object itself, so the item's stored json
                                // string includes it as well.
                                adJsonObject.put("adClassifyType", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        TopBannerItem item = parseItem(adJsonObject);
                        // parseItem returns null for an unrecognised type, so such ads drop out of
                        // the list silently.
                        if (item != null) {
                            adTimelineList.items.add(item);
                        }
                    }
                }
            }
        }
        return adTimelineList;
    }

    // 按adClassifyType解析为对应的banner条目，未知类型返回null
    public static TopBannerItem parseItem(JSONObject adJsonObject) {
        TopBannerItem topBannerItem = null;
        // optInt gives 0 when the key is missing or not a number, and 0 matches no branch, so the
        // result is null.
        int adClassifyType = adJsonObject.optInt("adClassifyType");
        if (adClassifyType == 1) {
            topBannerItem = new TopBannerItem();
            TingBannerItem tingBannerItem = TingBannerItem.fromJson(adJsonObject);
            topBannerItem.setBanner(tingBannerItem);
            // The full ad JSON is kept next to the parsed banner so later code can read fields the
            // bean does not hold.
            topBannerItem.setJson(adJsonObject.toString());
            topBannerItem.setImageUrl(tingBannerItem.getImage());
            topBannerItem.setTitle(tingBannerItem.getTitle());
        } else if (adClassifyType == 2) {
            topBannerItem = new TopBannerItem();
            try {
                // If BannerParser throws, the item is still returned with its json set but without
                // banner data, image or title.
                BannerData bannerData = BannerParser.parseBannerData(adJsonObject);
                topBannerItem.setBannerData(bannerData);
                topBannerItem.setImageUrl(bannerData.getImageUrl());
                topBannerItem.setTitle(bannerData.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topBannerItem.setJson(adJsonObject.toString());
        } else if (adClassifyType == 3) {
            topBannerItem = new TopBannerItem();
            CommentAdItem commentAdItem = CommentAdItem.fromJson(adJsonObject);
            topBannerItem.setBanner(commentAdItem);
            topBannerItem.setJson(adJsonObject.toString());
            // Comment ads set a title but no image URL.
            topBannerItem.setTitle(commentAdItem.getTitle());
        }
        return topBannerItem;
    }

    public List<BannerModel> getItems() {
        return items;
    }



    /**
     * Ting-page banner read from one ad object; sortIndex is the inherited BannerBase field and
     * holds the ad's id.
     */
    public static class TingBannerItem extends BannerBase {

        private String title;
        private long startTime;
        private long endTime;
        private int adClassifyType;
        private int materialType;
        private String image;
        private String video;
        private String jumpType;
        private String unifiedUrl;
        private int tosvip;
        private String exposeTrack;

        /**
         * A null object yields an item with default fields rather than null. Missing strings read
         * as empty and missing numbers as 0 through the opt getters. adClassifyType is always set
         * to 1.
         */
        public static TingBannerItem fromJson(JSONObject adJsonObject) {
            TingBannerItem tingBannerBean = new TingBannerItem();
            if (adJsonObject == null) {
                return tingBannerBean;
            }
            tingBannerBean.setSortIndex(adJsonObject.optInt("id"));
            tingBannerBean.setAdClassifyType(1);
            tingBannerBean.setTitle(adJsonObject.optString("title"));
            tingBannerBean.setStartTime(adJsonObject.optLong("start_time"));
            tingBannerBean.setEndTime(adJsonObject.optLong("end_time"));
            tingBannerBean.setExposeTrack(adJsonObject.optString("exposeTrack"));
            tingBannerBean.setImage(adJsonObject.optString("image"));
            tingBannerBean.setJumpType(adJsonObject.optString("jumpType"));
            tingBannerBean.setMaterialType(adJsonObject.optInt("materialType"));
            tingBannerBean.setTosvip(adJsonObject.optInt("tosvip"));
            tingBannerBean.setUnifiedUrl(adJsonObject.optString("unifiedUrl"));
            tingBannerBean.setVideo(adJsonObject.optString("video"));
            return tingBannerBean;
        }


        /**
         * Not read from JSON: it starts false for each parsed item and changes only through
         * setShown.
         */
        private boolean shown = false;

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        // 素材类型为3或2且有视频地址时才算带视频
        public boolean hasVideo() {
            // materialType 2 with a video of x gives true. materialType 2 with an empty video
            // gives false, and so does materialType 1 with any video.
            return (materialType == 3 || materialType == 2) && !TextUtils.isEmpty(video);
        }

        @Override
        public int getSortIndex() {
            return sortIndex;
        }

        @Override
        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setAdClassifyType(int adClassifyType) {
            this.adClassifyType = adClassifyType;
        }

        public void setMaterialType(int materialType) {
            this.materialType = materialType;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getUnifiedUrl() {
            return unifiedUrl;
        }

        public void setUnifiedUrl(String unifiedUrl) {
            this.unifiedUrl = unifiedUrl;
        }

        public void setTosvip(int tosvip) {
            this.tosvip = tosvip;
        }

        public String getExposeTrack() {
            return exposeTrack;
        }

        public void setExposeTrack(String exposeTrack) {
            this.exposeTrack = exposeTrack;
        }

        @Override
        public String toString() {
            return "TingBannerBean{" +
                    "id=" + sortIndex +
                    ", title='" + title + '\'' +
                    ", start_time=" + startTime +
                    ", end_time=" + endTime +
                    ", adClassifyType=" + adClassifyType +
                    ", materialType=" + materialType +
                    ", image='" + image + '\'' +
                    ", video='" + video + '\'' +
                    ", jumpType='" + jumpType + '\'' +
                    ", unifiedUrl='" + unifiedUrl + '\'' +
                    ", tosvip=" + tosvip +
                    ", exposeTrack='" + exposeTrack + '\'' +
                    '}';
        }
    }

    /**
     * Comment ad item; unlike TingBannerItem it keeps start and end times as the strings read by
     * optString.
     */
    public static class CommentAdItem extends BannerBase {


        private String startTime;
        private String endTime;
        private String title;
        private int adClassifyType;

        /**
         * Same null handling as TingBannerItem.fromJson; adClassifyType is always 3.
         */
        public static CommentAdItem fromJson(JSONObject adJsonObject) {
            CommentAdItem bean = new CommentAdItem();
            if (adJsonObject == null) {
                return bean;
            }
            bean.setSortIndex(adJsonObject.optInt("id"));
            bean.setAdClassifyType(3);
            bean.setTitle(adJsonObject.optString("title"));
            bean.setStartTime(adJsonObject.optString("start_time"));
            bean.setEndTime(adJsonObject.optString("end_time"));
            return bean;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAdClassifyType(int adClassifyType) {
            this.adClassifyType = adClassifyType;
        }
    }
}
