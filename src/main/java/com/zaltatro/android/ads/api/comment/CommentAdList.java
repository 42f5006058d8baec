/*
 * Gson model of the comment-area ad response. It holds a list of full ads with advertiser and
 * source details, and a separate gdt list of lighter entries. Fields bind by their SerializedName
 * keys. The getters on CommentAdBean turn a missing advertiser or source into an empty string or
 * -1, so callers need not null-check the nested objects.
 */
package com.zaltatro.android.ads.api.comment;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.ksplugin.horn.AdItem;

import java.util.ArrayList;
import java.util.List;

public class CommentAdList {
    /**
     * Both lists start empty, so a response without the ads or gdt key still yields an empty list.
     */
    @SerializedName("ads")
    private List<CommentAdBean> ads = new ArrayList<>();
    @SerializedName("gdt")
    private List<CommentGdtBean> gdt = new ArrayList<>();

    public List<CommentAdBean> getAds() {
        return ads;
    }

    public List<CommentGdtBean> getGdt() {
        return gdt;
    }

    /**
     * Holds the id, title, rank and time window of one gdt entry, with times as strings; toString
     * leaves out rank.
     */
    public static class CommentGdtBean {

        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        @SerializedName("title")
        private String title;
        @SerializedName("id")
        private int id;

        @SerializedName("rank")
        private int rank;

        public int getRank() {
            return rank;
        }

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "CommentGdtBean{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", title='" + title + '\'' +
                    ", id=" + id +
                    '}';
        }
    }

    /**
     * One full comment ad; its start and end times are longs, whereas CommentGdtBean keeps them as
     * strings.
     */
    public static class CommentAdBean implements AdItem {

        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("rank")
        private int rank;
        @SerializedName("start_time")
        private long startTime;
        @SerializedName("end_time")
        private long endTime;

        @SerializedName("advertiser")
        private AdAdvertiser advertiser;
        @SerializedName("source")
        private AdSource source;
        @SerializedName("jumpType")
        private String jumpType;
        @SerializedName("unifiedUrl")
        private String unifiedUrl;
        @SerializedName("exposeTrack")
        private String exposeTrack;
        @SerializedName("apkName")
        private String apkName;

        /**
         * Stays 1 when the response has no tosvip key, since Gson only writes the keys it finds.
         */
        @SerializedName("tosvip")
        private int tosvip = 1;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getRank() {
            return rank;
        }

        @Override
        public int getTosvip() {
            return tosvip;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getUnifiedUrl() {
            return unifiedUrl;
        }

        public String getExposeTrack() {
            return exposeTrack;
        }

        @Override
        public String toString() {
            return "CommentAdBean{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", rank=" + rank +
                    ", start_time=" + startTime +
                    ", end_time=" + endTime +
                    ", advertiser=" + advertiser +
                    ", source=" + source +
                    ", tosvip=" + tosvip +
                    ", jumpType='" + jumpType + '\'' +
                    ", unifiedUrl='" + unifiedUrl + '\'' +
                    ", exposeTrack='" + exposeTrack + '\'' +
                    ", apkName='" + apkName + '\'' +
                    '}';
        }

        public String getAdvertiserAvatar() {
            // The empty string comes back only when advertiser is absent; an advertiser without an
            // avatar still gives null.
            return advertiser != null ? advertiser.avatar : "";
        }

        public String getAdvertiserNickname() {
            return advertiser != null ? advertiser.nickname : "";
        }
        public String getSourceCover(){
            return source != null ? source.cover : "";
        }

        public String getSourceMaterial(){
            return source != null ? source.material : "";
        }

        public int getSourceMaterialType(){
            // Clamps to -1 when the source is missing or its type is negative: material_type -3
            // gives -1, while 0 stays 0.
            return source != null && source.materialType >= 0 ? source.materialType : -1;
        }

        public long getAdvertiserPublisher(){
            // Same rule for publisher: a missing advertiser or a negative publisher gives -1, and
            // a publisher of 0 stays 0.
            return advertiser != null && advertiser.publisher >= 0 ? advertiser.publisher : -1;
        }
    }

    /**
     * Public fields, read directly by the CommentAdBean getters.
     */
    public static class AdAdvertiser {
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("publisher")
        public long publisher;
        @SerializedName("avatar")
        public String avatar;

        @Override
        public String toString() {
            return "Advertiser{" +
                    "nickname='" + nickname + '\'' +
                    ", publisher=" + publisher +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }

    /**
     * material_type binds to materialType, which stays 0 when the key is absent.
     */
    public static class AdSource {
        @SerializedName("material")
        public String material;
        @SerializedName("material_type")
        public int materialType;
        @SerializedName("cover")
        public String cover;


        @Override
        public String toString() {
            return "Source{" +
                    "material='" + material + '\'' +
                    ", material_type=" + materialType +
                    ", cover='" + cover + '\'' +
                    '}';
        }
    }
}
