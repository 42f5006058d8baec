package com.zaltatro.android.app.msgchat.picture;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.common.utils.ImageUploadHelper;

/**
 * The choice of the full-screen preview's "change avatar" list: the first entry takes a photo
 * (result code 12), the second picks one from the album (result code 11); the activity crops what
 * comes back. The list closes on either choice.
 */
class ChangeAvatarClickListener implements AdapterView.OnItemClickListener {
    private final FullScreenActivity activity;

    ChangeAvatarClickListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.changeDialog != null) {
            activity.changeDialog.dismiss();
        }
        if (position == 0) {
            ImageUploadHelper.startCamera(activity);
        } else if (position == 1) {
            ImageUploadHelper.pickImageFromActivity(activity);
        }
    }
}
