/*
 * Holds a single success flag; the no-argument constructor leaves it false.
 */
package com.zaltatro.android.app.remixflutter.view.story;

/**
 * 故事加载事件
 */
public class StoryLoadEvent {

    public boolean success;

    public StoryLoadEvent() {
    }

    public StoryLoadEvent(boolean isSuccess) {
        this.success = isSuccess;
    }
}
