package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** Whether a circle or activity may be shared, and the page, title and subtitle that a share uses. */
public class DynamicSharePermission implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean sharable;
    private final String url;
    private final String title;
    private final String subTitle;

    public DynamicSharePermission(boolean sharable, String url, String title, String subTitle) {
        this.sharable = sharable;
        this.url = url;
        this.title = title;
        this.subTitle = subTitle;
    }

    public boolean isSharable() {
        return sharable;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
