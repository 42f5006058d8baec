package com.zaltatro.android.app.player.comment.crop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

/**
 * Hands a picture to the system's crop screen: width by height pixels in that aspect, written to
 * a file whose address comes back as the result's action.
 */
public class ImageCropHelper {

    /** Where a camera photo is written before it is cropped. */
    public static String photoPath = StoragePaths.cameraMultiDir + "photo.jpg";

    /** Where the cropped picture is written. */
    public static String cropPath = StoragePaths.cameraMultiDir + "crop.jpg";

    public static void cropImage(Fragment fragment, Uri source, int requestCode, int width, int height) {
        if (fragment == null || source == null) {
            return;
        }
        File out = new File(cropPath);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(out));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.printException(e);
        }
    }
}
