package com.zaltatro.common.dialog8;

/**
 * One entry of a category picker: a group's title (TYPE_LABEL), a tag that can be picked
 * (TYPE_TAG, with its id and the key of the request parameter that carries it), or the picker's
 * own check button (TYPE_CHECK).
 */
public class CategoryItem {
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_TAG = 1;
    public static final int TYPE_CHECK = 3;

    private final String title;
    private final int type;
    private final String tagId;
    private final String tagKey;

    /** A tag. */
    public CategoryItem(String title, String tagId) {
        this(title, TYPE_TAG, tagId, null);
    }

    /** A tag whose id goes in the request parameter tagKey. */
    public CategoryItem(String title, String tagId, String tagKey) {
        this(title, TYPE_TAG, tagId, tagKey);
    }

    public CategoryItem(String title, int type, String tagId) {
        this(title, type, tagId, null);
    }

    private CategoryItem(String title, int type, String tagId, String tagKey) {
        this.title = title;
        this.type = type;
        this.tagId = tagId;
        this.tagKey = tagKey;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagKey() {
        return tagKey;
    }

    @Override
    public String toString() {
        return "CategoryItem{" + title + ", type=" + type + ", " + tagKey + "=" + tagId + "}";
    }
}
