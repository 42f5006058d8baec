package com.zaltatro.common.useraccount.utils;

/** Told which item of a list (a song, a highlighted word) the user tapped. */
public interface SongClickListener<T> {
    void onClick(T item);
}
