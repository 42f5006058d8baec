/*
 * Base for every guide section: subclasses return a type string, and a chainable setter stores the
 * title.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

/**
 * 基类
 */

public abstract class PostGuideItem {

    public abstract String getType();

    public String title;

    public PostGuideItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
