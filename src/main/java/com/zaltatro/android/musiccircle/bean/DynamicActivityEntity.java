package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** A music circle activity: its id, name, description, picture, page and rules page. */
public class DynamicActivityEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String subTitle;
    private String img;
    private String url;
    private String urlRule;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlRule() {
        return urlRule;
    }

    public void setUrlRule(String urlRule) {
        this.urlRule = urlRule;
    }
}
