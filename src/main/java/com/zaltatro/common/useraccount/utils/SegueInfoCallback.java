package com.zaltatro.common.useraccount.utils;

/** Hears the song that the user picked to sing on from (a segue). */
public interface SegueInfoCallback<T> {
    void onResult(T info);
}
