package com.zaltatro.android.setting.view;

/**
 * One row of the clear-cache page: a kind of cache (type 0 stands for all of them), its name, the
 * bytes it holds and whether it is picked for cleaning.
 */
public class CacheItem {
    private String name;
    private long size;
    private int type;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }
}
