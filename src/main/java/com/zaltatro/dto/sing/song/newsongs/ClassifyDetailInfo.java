package com.zaltatro.dto.sing.song.newsongs;

/**
 * A tag of the song store's recommendations: a song category by its name, or a singer (its id,
 * with the singer's name as the tag's name; 0 for a category).
 */
public class ClassifyDetailInfo {
    private int singerId;
    private String tagName;

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
