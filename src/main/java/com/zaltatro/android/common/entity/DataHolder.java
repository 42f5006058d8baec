package com.zaltatro.android.common.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list that one thread loads and others read (LocalMusicManager's cached local songs): the
 * readers get the last loaded list as a whole, never one that is being filled.
 */
public class DataHolder<T> {
    private volatile List<T> data = Collections.emptyList();

    /** The last loaded list (empty before the first load), not to be changed by the reader. */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<T>(data));
    }
}
