package com.zaltatro.android.netmusic.discovery.adapter.model;

/**
 * One cell of the playlist category editor: a group title (type 0), a category (1), a category
 * of the user's own list (2), or a spacer (3). A category is the same category wherever it
 * stands when its id matches, so the editor finds "my" categories among the recommended ones.
 */
public class CategoryItem {

    public int id;
    public String name;
    public int type;
    /** The group title that the category is listed under. */
    public String group;
    public String parentName;
    /** In the user's own list. */
    public boolean mine;
    /** Added to the user's list while editing. */
    public boolean added;
    /** May be dragged to another place in the user's list. */
    public boolean movable;
    public boolean selected;

    public CategoryItem(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryItem)) {
            return false;
        }
        CategoryItem other = (CategoryItem) o;
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * id + (name == null ? 0 : name.hashCode());
    }
}
