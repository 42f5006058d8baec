package com.zaltatro.android.app.flexowebview.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;

/**
 * Records a short video with the phone's camera into "KEY_SAVE_PATH", at most "KEY_MAX_DURATION"
 * milliseconds long, with the front camera when "KEY_CAMERA_POSTION" is 1. The opener gets
 * RESULT_OK with "RETURN_SAVE_PATH" when a video was recorded, else RESULT_CANCELED.
 */
public class VideoRecorderActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savePath = getIntent().getStringExtra("KEY_SAVE_PATH");
        if (savedInstanceState != null) {
            return;
        }
        int maxDuration = getIntent().getIntExtra("KEY_MAX_DURATION", 0);
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (!TextUtils.isEmpty(savePath)) {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath)));
        }
        if (maxDuration > 0) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Math.max(1, maxDuration / 1000));
        }
        if (getIntent().getIntExtra("KEY_CAMERA_POSTION", 0) == 1) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            DebugLog.printException(e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(savePath) && new File(savePath).length() > 0) {
            Intent result = new Intent();
            result.putExtra("RETURN_SAVE_PATH", savePath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
