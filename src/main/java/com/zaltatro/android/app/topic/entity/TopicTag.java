package com.zaltatro.android.app.topic.entity;

/**
 * The topic tag that a music-circle list comes with: its name, whether it shows, and the page it
 * opens.
 */
public class TopicTag {
    private final String name;
    private final int visible;
    private final String url;

    public TopicTag(String name, int visible, String url) {
        this.name = name;
        this.visible = visible;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible == 1;
    }

    public String getUrl() {
        return url;
    }
}
