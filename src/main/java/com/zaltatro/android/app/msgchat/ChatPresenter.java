package com.zaltatro.android.app.msgchat;

/** The presenter behind a chat page: it hears when the page comes back and when the skin changes. */
public interface ChatPresenter {

    void onResume();

    void onSkinChanged();
}
