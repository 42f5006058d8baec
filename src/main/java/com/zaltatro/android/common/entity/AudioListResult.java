package com.zaltatro.android.common.entity;

import java.util.ArrayList;

/**
 * A loaded list of audios handed from a loader to its page.
 *
 * @param <T> the kind of audio in the list
 */
public class AudioListResult<T> {

    private ArrayList<T> list;

    /** The audios, or null when none were set. */
    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int size() {
        return list == null ? 0 : list.size();
    }
}
