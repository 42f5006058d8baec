package com.zaltatro.android.netmusic.discovery.flow.model;

/**
 * A banner of the top row of the listen page, from the ad timeline: the parsed ad or flow banner,
 * its image, and the JSON it came from (kept for the cache).
 */
public class TopBannerItem extends BannerModel {
    private BannerBase banner;
    private BannerData bannerData;
    private String imageUrl;
    private String json;

    public TopBannerItem() {
        this.type = TYPE_AD_BANNER;
    }

    public BannerBase getBanner() {
        return banner;
    }

    public void setBanner(BannerBase banner) {
        this.banner = banner;
    }

    public BannerData getBannerData() {
        return bannerData;
    }

    public void setBannerData(BannerData bannerData) {
        this.bannerData = bannerData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public boolean isVisible() {
        return getData() != null;
    }

    @Override
    public boolean isClickable() {
        return getData() != null;
    }

    @Override
    public BannerBase getData() {
        return banner != null ? banner : bannerData;
    }
}
