/*
 * Plain value holding a row type and an optional label; the one-argument constructor leaves the
 * label null.
 */
package com.zaltatro.android.app.minelist;

public class MineListItem {
    private int type;
    private String label;

    public MineListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public MineListItem(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
