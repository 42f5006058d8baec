package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;

/**
 * One entry of the comment page's top menu: its title, its icon (a resource, or an address for an
 * entry the server configured), the page it opens, and the badge of what is new behind it (a
 * count, a text or a plain dot). Opening the entry resets the badge.
 */
public class CommentPopupMessageItem {
    private String title;
    private int resourceIcon;
    private String urlIcon;
    private String url;
    private boolean configSetting;
    private int badgeCount;
    private String badgeText;
    private boolean badgePointShowed;

    public CommentPopupMessageItem(String title, int resourceIcon, String url) {
        this.title = title;
        this.resourceIcon = resourceIcon;
        this.url = url;
    }

    /** An entry the server configured: its icon comes from an address. */
    public CommentPopupMessageItem(String title, String urlIcon, String url) {
        this.title = title;
        this.urlIcon = urlIcon;
        this.url = url;
        this.configSetting = true;
    }

    public String getTitle() {
        return title;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isConfigSetting() {
        return configSetting;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public boolean isBadgePointShowed() {
        return badgePointShowed;
    }

    public void setBadgePointShowed(boolean badgePointShowed) {
        this.badgePointShowed = badgePointShowed;
    }

    /** Whether the badge shows something new. */
    public boolean isNew() {
        return badgeCount > 0 || badgePointShowed || !TextUtils.isEmpty(badgeText);
    }

    /** The entry was opened: its badge clears. */
    public void reset() {
        badgeCount = 0;
        badgeText = null;
        badgePointShowed = false;
    }
}
