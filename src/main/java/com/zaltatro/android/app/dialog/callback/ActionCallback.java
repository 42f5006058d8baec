package com.zaltatro.android.app.dialog.callback;

/** Told when an action that a dialog or manager was asked to carry out has been done. */
public interface ActionCallback {

    void onAction();
}
