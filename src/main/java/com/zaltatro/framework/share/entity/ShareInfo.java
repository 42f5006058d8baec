package com.zaltatro.framework.share.entity;

import com.zaltatro.common.share.ShareImageProvider;

/**
 * Plain share description. The two override values are returned unchanged to ShareImageProvider
 * and stay null unless set.
 */
public class ShareInfo implements ShareImageProvider {
    public String extraUrl;
    public String title;
    public String description;
    public String imagePath;
    public String url;
    public String thumbUrl;
    /**
     * 是否有效
     */
    public boolean isValid;
    /**
     * 图片尺寸
     */
    public int[] imageSizes;
    /**
     * 文件大小
     */
    public long fileSize;
    /**
     * 分享类型
     */
    public int shareType;
    public String titleOverride = null;
    public String urlOverride = null;

    @Override
    public String getTitleOverride() {
        return titleOverride;
    }

    @Override
    public String getUrlOverride() {
        return urlOverride;
    }

    public String getTitle() {
        return title;
    }

    /** The text shared with the title. */
    public String getSummary() {
        return description;
    }

    /** The extra parameters the share link carries ("&name=value..."); empty when none. */
    public String getThreadId() {
        return extraUrl == null ? "" : extraUrl;
    }
}
