/*
 * Holds one list row as a type code, a state that starts at 0 and can be changed, and an untyped
 * data object. getData casts to whatever type the caller assigns it to, so a wrong type fails only
 * where the result is used.
 */
package com.zaltatro.android.musiccircle.adapter2;

public class ListEntry implements ListItem {

    private int type;
    private int state;
    private Object data;

    public ListEntry(int type, Object data) {
        this.type = type;
        this.data = data;
        this.state = 0;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public <T> T getData() {
        return (T) this.data;
    }
}
