package com.zaltatro.android.musiczone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;

import java.io.File;
import java.io.InputStream;

/**
 * Picks the cover of a playlist being published: the user chooses a picture, which is copied to
 * ImageUploadHelper.mixesCoverImagePath, and the page answers RESULT_OK with that path as
 * "cover_result". Without a picture, or when it can't be copied, it answers RESULT_CANCELED.
 */
public class PlaylistPostCoverSelectActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        String path = picked == null ? null : copyCover(picked);
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("cover_result", path));
        }
        finish();
    }

    /** Copies the picture to the cover file; its path, or null when it can't be read or written. */
    private String copyCover(Uri picked) {
        String path = ImageUploadHelper.mixesCoverImagePath;
        try {
            InputStream in = getContentResolver().openInputStream(picked);
            return BitmapUtil.saveStreamToFile(new File(path), in) ? path : null;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
