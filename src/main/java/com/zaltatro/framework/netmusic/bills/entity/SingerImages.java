/*
 * Holds five image URLs for a singer (banner, thumbnail, avatar, cover, poster) as plain strings
 * that stay null until set. SingerAlbum carries one as its link info. Setters store the value as
 * given, with no checks.
 */
package com.zaltatro.framework.netmusic.bills.entity;

public class SingerImages {
    private String bannerUrl;

    private String thumbUrl;

    private String avatarUrl;

    private String coverUrl;

    private String posterUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
