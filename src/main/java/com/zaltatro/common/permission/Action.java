package com.zaltatro.common.permission;

/** What runs when a permission request ends, with the permissions it concerns. */
public interface Action<T> {

    void onAction(T data);
}
