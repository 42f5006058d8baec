package com.zaltatro.common.useraccount.utils;

/** Told which item of a list the user picked. */
public interface SelectCallback<T> {
    void onSelect(T item);
}
