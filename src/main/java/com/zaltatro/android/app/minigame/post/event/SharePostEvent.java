package com.zaltatro.android.app.minigame.post.event;

/**
 * Posted when a game card was captured for sharing: the text to post with it and the path of the
 * captured image.
 */
public class SharePostEvent {
    private final String title;
    private final String imagePath;

    public SharePostEvent(String title, String imagePath) {
        this.title = title;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }
}
