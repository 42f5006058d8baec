package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/**
 * A dynamic or comment that the user forwards: what the forward page shows (title, subtitle,
 * picture) and what the forward request sends (its unique sign, source tag, type, time, author).
 */
public class DynamicRetweetableEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String subTitle;
    private String urlImgRelated;
    private String signUnique;
    private String s;
    private String dt;
    private long addTimeInSec;
    private String uidOfAuthor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrlImgRelated() {
        return urlImgRelated;
    }

    public void setUrlImgRelated(String urlImgRelated) {
        this.urlImgRelated = urlImgRelated;
    }

    public String getSignUnique() {
        return signUnique;
    }

    public void setSignUnique(String signUnique) {
        this.signUnique = signUnique;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public long getAddTimeInSec() {
        return addTimeInSec;
    }

    public void setAddTimeInSec(long addTimeInSec) {
        this.addTimeInSec = addTimeInSec;
    }

    public String getUidOfAuthor() {
        return uidOfAuthor;
    }

    public void setUidOfAuthor(String uidOfAuthor) {
        this.uidOfAuthor = uidOfAuthor;
    }
}
