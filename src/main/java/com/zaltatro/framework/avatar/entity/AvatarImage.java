package com.zaltatro.framework.avatar.entity;

/**
 * One avatar picture of a song's singer as the avatar service lists it: where it is fetched from.
 */
public class AvatarImage {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
