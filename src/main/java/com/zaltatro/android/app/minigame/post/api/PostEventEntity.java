package com.zaltatro.android.app.minigame.post.api;

/**
 * A moment the player publishes (written as JSON by Gson): the author, the text and the topics in
 * it, where it was posted, its type (0 text, 1 with pictures) and its pictures.
 */
public class PostEventEntity {
    private String kugouid;
    private String content;
    private String[] topics;
    private String location;
    private int type;
    private ResourceEntity resource;

    public void setKugouid(String kugouid) {
        this.kugouid = kugouid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResource(ResourceEntity resource) {
        this.resource = resource;
    }

    /** The moment's pictures, as uploaded. */
    public static class ResourceEntity {
        private Pics[] pics;

        public void setPics(Pics[] pics) {
            this.pics = pics;
        }

        /** One uploaded picture: its address and size in pixels. */
        public static class Pics {
            private String url;
            private int width;
            private int height;

            public void setUrl(String url) {
                this.url = url;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }
        }
    }
}
