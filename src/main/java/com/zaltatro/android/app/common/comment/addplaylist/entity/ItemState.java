/*
 * Mutable pair of an int type and a checked flag; both setters return this so calls chain, and of
 * builds a filled instance in one expression.
 */
package com.zaltatro.android.app.common.comment.addplaylist.entity;

public class ItemState {
    private int type;
    private boolean checked;

    public int getType() {
        return type;
    }

    public ItemState setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public ItemState setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public static ItemState of(int type, boolean checked) {
        return new ItemState().setType(type).setChecked(checked);
    }
}
