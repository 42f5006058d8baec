/*
 * Immutable holder for one piece of moment text, fixed at construction.
 */
package com.zaltatro.android.app.minigame.post.model;

public class MomentPublishInfo {
    public final String content;

    public MomentPublishInfo(String content) {
        this.content = content;
    }
}
