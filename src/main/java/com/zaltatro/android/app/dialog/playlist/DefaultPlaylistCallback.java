package com.zaltatro.android.app.dialog.playlist;

import com.zaltatro.android.app.dialog.callback.ActionCallback;

/** The add-to-playlist dialog's callback for a page that has nothing more to do once the songs are added. */
public class DefaultPlaylistCallback implements ActionCallback {

    @Override
    public void onAction() {
    }
}
