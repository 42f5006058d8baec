/*
 * Holds one tag string; the field stays public and can change after construction.
 */
package com.zaltatro.android.app.minigame.post.model;

public class PostTag {
    public String tag;

    public PostTag(String tag) {
        this.tag = tag;
    }
}
