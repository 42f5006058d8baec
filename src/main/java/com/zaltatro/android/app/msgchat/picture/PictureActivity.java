package com.zaltatro.android.app.msgchat.picture;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;

import java.util.ArrayList;

/**
 * Takes a picture for a chat: with "mode" 1 it opens the camera and hands the photo back to its
 * opener as a one-item "key_send_multi_images" list, the form the chat's gallery results take.
 * Any other mode, or a capture without a photo, ends cancelled.
 */
public class PictureActivity extends DelegateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra("mode", 0) == 1) {
            ImageUploadHelper.startCamera(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK && FileUtils2.isFileExist(ImageUploadHelper.userImageTmpPath)) {
            ChatImageItem item = new ChatImageItem();
            item.setPath(ImageUploadHelper.userImageTmpPath);
            ArrayList<ChatImageItem> images = new ArrayList<>();
            images.add(item);
            setResult(RESULT_OK, new Intent().putExtra("key_send_multi_images", images));
        }
        finish();
    }
}
