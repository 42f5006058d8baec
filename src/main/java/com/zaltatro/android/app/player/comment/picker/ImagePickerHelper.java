package com.zaltatro.android.app.player.comment.picker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.player.comment.crop.ImageCropHelper;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.Set;

/**
 * Gets a picture for a page: from the camera (written to a file) or from the gallery (of the
 * given types), or lets the user choose between the two. The result reaches the fragment's
 * onActivityResult with the request code given.
 */
public class ImagePickerHelper {

    /** The file a camera photo is written to. */
    public static String cameraConfig = ImageCropHelper.photoPath;

    public static void openCamera(Fragment fragment, int requestCode, String outputPath) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputPath != null) {
            File out = new File(outputPath);
            File dir = out.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        start(fragment, intent, requestCode);
    }

    public static void openGallery(Fragment fragment, int requestCode, Set<GalleryItem> types) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeOf(types));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(fragment, intent, requestCode);
    }

    public static void showPickerDialog(String title, final Fragment fragment, final int galleryCode,
                                        final Set<GalleryItem> types, final int cameraCode, final String outputPath) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setItems(new CharSequence[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera(fragment, cameraCode, outputPath);
                        } else {
                            openGallery(fragment, galleryCode, types);
                        }
                    }
                })
                .show();
    }

    /** "image/*" for pictures only, "video/*" for videos only, else any of them. */
    private static String mimeOf(Set<GalleryItem> types) {
        boolean images = false;
        boolean videos = false;
        if (types != null) {
            for (GalleryItem item : types) {
                if (item.isVideo()) {
                    videos = true;
                } else {
                    images = true;
                }
            }
        }
        if (images && !videos) {
            return "image/*";
        }
        if (videos && !images) {
            return "video/*";
        }
        return "*/*";
    }

    private static void start(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.printException(e);
        }
    }
}
