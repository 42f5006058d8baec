/*
 * Models one play-page promotion that comes in two shapes: a "land" entry that leads to a web page
 * or a client route, and a comment entry that points at a song's comment thread. Each inner class
 * decides its own validity from the fields it requires. The outer accessors prefer the land entry
 * whenever it is valid and fall back to the comment entry, yielding an empty result when neither
 * passes. The display text can carry "{?}" placeholders that are filled with star_name.
 */
package com.zaltatro.android.app.player.toppop.comment_ad;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import org.json.JSONObject;

public class CommentADForPlayPage implements INotObfuscateEntity {
    /**
     * Comment-thread variant; only used by the accessors when its isDataValid holds and the land
     * entry does not.
     */
    private StatCmtData star_cmt_data;
    /**
     * Land variant; it wins over star_cmt_data in every outer accessor whenever it is valid.
     */
    private StatLandData star_land_data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing CommentADForPlayPage.
     */
    public class StatLandData implements INotObfuscateEntity {
        private String content;
        private int id;
        private String jumpclient;
        private String jumptype;
        private String jumpurl;
        private String picurl;
        private String star_name;

        public StatLandData() {
        }

        /**
         * Needs a positive id and non-empty content, then jumptype picks which target must be
         * present: "h5" in any case needs jumpurl, and "client" needs jumpclient. A null or any
         * other jumptype fails both comparisons and makes the entry invalid.
         */
        public boolean isDataValid() {
            if (this.id <= 0 || TextUtils.isEmpty(this.content)) {
                return false;
            }
            if ("h5".equalsIgnoreCase(this.jumptype)) {
                return !TextUtils.isEmpty(this.jumpurl);
            }
            if ("client".equalsIgnoreCase(this.jumptype)) {
                return !TextUtils.isEmpty(this.jumpclient);
            }
            return false;
        }

        /**
         * Parses jumpclient on every call and reads the nested "jsonStr" object. For example,
         * {"jsonStr":{"album_audio_id":"123"}} gives "123". An empty jumpclient, a missing or
         * non-object jsonStr, or any parse exception all yield "".
         */
        public String getMixsongid() {
            if (!TextUtils.isEmpty(this.jumpclient)) {
                try {
                    JSONObject optJSONObject = new JSONObject(this.jumpclient).optJSONObject("jsonStr");
                    if (optJSONObject != null) {
                        return optJSONObject.optString("album_audio_id");
                    }
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            return "";
        }

        /**
         * Same parsing path as getMixsongid but reads "childrenId" from the nested "jsonStr"
         * object, returning "" on every failure path.
         */
        public String getChildrenid() {
            if (!TextUtils.isEmpty(this.jumpclient)) {
                try {
                    JSONObject optJSONObject = new JSONObject(this.jumpclient).optJSONObject("jsonStr");
                    if (optJSONObject != null) {
                        return optJSONObject.optString("childrenId");
                    }
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            return "";
        }

        public int getId() {
            return this.id;
        }

        public void setId(int i) {
            this.id = i;
        }

        public String getContent() {
            return this.content;
        }

        /**
         * A null content is treated as "". Every "{?}" is replaced only when star_name is
         * non-empty, otherwise the placeholder stays visible. For example, content "{?} is here"
         * with star_name "Ann" gives "Ann is here".
         */
        public String getContentFormatted() {
            String str = this.content;
            if (str == null) {
                str = "";
            }
            if (str.indexOf("{?}") != -1 && !TextUtils.isEmpty(getStar_name())) {
                return str.replace("{?}", getStar_name());
            }
            return str;
        }

        public void setContent(String str) {
            this.content = str;
        }

        public String getPicurl() {
            return this.picurl;
        }

        public void setPicurl(String str) {
            this.picurl = str;
        }

        public String getJumptype() {
            return this.jumptype;
        }

        public void setJumptype(String str) {
            this.jumptype = str;
        }

        public String getJumpurl() {
            return this.jumpurl;
        }

        public void setJumpurl(String str) {
            this.jumpurl = str;
        }

        public String getJumpclient() {
            return this.jumpclient;
        }

        public void setJumpclient(String str) {
            this.jumpclient = str;
        }

        public String getStar_name() {
            return this.star_name;
        }

        public void setStar_name(String str) {
            this.star_name = str;
        }
    }

    /**
     * Comment variant in which every field, including id, is a string.
     */
    public class StatCmtData implements INotObfuscateEntity {
        private String children_name;
        private String childrenid;
        private String cmt_id;
        private String code;
        private String content;
        private String hash;
        private String id;
        private String mixsongid;
        private String picurl;
        private String short_content;
        private String star_name;

        public StatCmtData() {
        }

        /**
         * All of id, content, mixsongid, hash and children_name must be non-empty. cmt_id,
         * childrenid, picurl and star_name are not checked, so they may still be null on a valid
         * entry.
         */
        public boolean isDataValid() {
            return !TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(this.content) && !TextUtils.isEmpty(this.mixsongid) && !TextUtils.isEmpty(this.hash) && !TextUtils.isEmpty(this.children_name);
        }

        public String getId() {
            return this.id;
        }

        public void setId(String str) {
            this.id = str;
        }

        public String getContent() {
            return this.content;
        }

        public String getShort_content() {
            return this.short_content;
        }

        public void setShort_content(String str) {
            this.short_content = str;
        }

        /**
         * Same substitution rule as StatLandData.getContentFormatted: null content becomes "", and
         * "{?}" is filled only when star_name is non-empty.
         */
        public String getContentFormatted() {
            String str = this.content;
            if (str == null) {
                str = "";
            }
            if (str.indexOf("{?}") != -1 && !TextUtils.isEmpty(getStar_name())) {
                return str.replace("{?}", getStar_name());
            }
            return str;
        }

        public void setContent(String str) {
            this.content = str;
        }

        public String getPicurl() {
            return this.picurl;
        }

        public void setPicurl(String str) {
            this.picurl = str;
        }

        public String getCmt_id() {
            return this.cmt_id;
        }

        public void setCmt_id(String str) {
            this.cmt_id = str;
        }

        public String getChildrenid() {
            return this.childrenid;
        }

        public void setChildrenid(String str) {
            this.childrenid = str;
        }

        public String getChildren_name() {
            return this.children_name;
        }

        public void setChildren_name(String str) {
            this.children_name = str;
        }

        public String getMixsongid() {
            return this.mixsongid;
        }

        public void setMixsongid(String str) {
            this.mixsongid = str;
        }

        public String getHash() {
            return this.hash;
        }

        public void setHash(String str) {
            this.hash = str;
        }

        public String getCode() {
            return this.code;
        }

        public void setCode(String str) {
            this.code = str;
        }

        public String getStar_name() {
            return this.star_name;
        }

        public void setStar_name(String str) {
            this.star_name = str;
        }
    }

    /**
     * True if either variant passes its own isDataValid; the land entry is checked first.
     */
    public boolean isValid() {
        if (this.star_land_data != null && isStarLandValid()) {
            return true;
        }
        return this.star_cmt_data != null && isCmtDataValid();
    }

    public boolean isStarLandValid() {
        StatLandData statLandData = this.star_land_data;
        return statLandData != null && statLandData.isDataValid();
    }

    public boolean isCmtDataValid() {
        StatCmtData statCmtData = this.star_cmt_data;
        return statCmtData != null && statCmtData.isDataValid();
    }

    public StatCmtData getStar_cmt_data() {
        return this.star_cmt_data;
    }

    public void setStar_cmt_data(StatCmtData statCmtData) {
        this.star_cmt_data = statCmtData;
    }

    public StatLandData getStar_land_data() {
        return this.star_land_data;
    }

    public void setStar_land_data(StatLandData statLandData) {
        this.star_land_data = statLandData;
    }

    /**
     * The land id is an int and is turned into text (42 gives "42"); the comment id is already a
     * string. The result is "" when neither variant is valid.
     */
    public String getId() {
        if (this.star_land_data != null && isStarLandValid()) {
            return String.valueOf(this.star_land_data.getId());
        }
        if (this.star_cmt_data != null && isCmtDataValid()) {
            return String.valueOf(this.star_cmt_data.getId());
        }
        return "";
    }

    /**
     * Returns the raw content, so any "{?}" placeholder is still present; getContentFormatted is
     * the path that fills it.
     */
    public String getTitle(boolean flag) {
        if (this.star_land_data != null && isStarLandValid()) {
            return this.star_land_data.getContent();
        }
        if (this.star_cmt_data != null && isCmtDataValid()) {
            return this.star_cmt_data.getContent();
        }
        return "";
    }

    /**
     * Unlike the other accessors, this returns null rather than "" when neither variant is valid.
     */
    public CharSequence getReplaceTag() {
        if (this.star_land_data != null && isStarLandValid()) {
            return this.star_land_data.getStar_name();
        }
        if (this.star_cmt_data != null && isCmtDataValid()) {
            return this.star_cmt_data.getStar_name();
        }
        return null;
    }

    /**
     * Follows the same land-first precedence as getId and getTitle.
     */
    public String getPicurl() {
        if (this.star_land_data != null && isStarLandValid()) {
            return this.star_land_data.getPicurl();
        }
        if (this.star_cmt_data != null && isCmtDataValid()) {
            return this.star_cmt_data.getPicurl();
        }
        return "";
    }
}
