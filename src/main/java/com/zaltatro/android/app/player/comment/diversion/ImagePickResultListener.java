package com.zaltatro.android.app.player.comment.diversion;

import android.content.Intent;

/** Hears the picture that the user picked for a comment, once it has been prepared. */
public interface ImagePickResultListener {
    void onPickResult(int requestCode, int resultCode, Intent data);
}
