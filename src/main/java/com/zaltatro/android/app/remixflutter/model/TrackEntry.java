/*
 * Carries one track's data map with its index, title and position.
 */
package com.zaltatro.android.app.remixflutter.model;

import java.util.HashMap;

public class TrackEntry {
    public HashMap<String, Object> data;
    public int index;
    public String title;
    public int position;
    /**
     * Not set by the constructor, so it starts false.
     */
    public boolean selected;

    public TrackEntry(int index, HashMap<String, Object> data, String title, int position) {
        this.data = data;
        this.index = index;
        this.title = title;
        this.position = position;
    }
}
