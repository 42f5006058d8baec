// Stand-in for the image-cropper library's CropImage entry (under the app's package and its
// obfuscated member names): the builder opens the app's own crop page
// (com.zaltatro.android.common.imagecrop.CropImage) with the picture, the frame's aspect and the
// output size, under the library's request code 203; the result hands back the cropped file.
package com.zaltatro.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class CropImage {
    /** The request code the crop page's result comes back under. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    /** activity(uri): a crop of the picture at uri. */
    public static ActivityBuilder a(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** getActivityResult: the crop's outcome from the page's answer; null without one. */
    public static ActivityResult a(Intent data) {
        if (data == null) {
            return null;
        }
        String path = data.getStringExtra("data");
        return new ActivityResult(TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path)));
    }

    /** What a crop asks for: the picture, the frame's look and the size of the cropped picture. */
    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.c_2 guidelines = CropImageView.c_2.ON_TOUCH;
        private CropImageView.b_2 shape = CropImageView.b_2.RECTANGLE;
        private String title;
        private String doneTitle;
        private int aspectX;
        private int aspectY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** setGuidelines */
        public ActivityBuilder a(CropImageView.c_2 guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /** setActivityTitle */
        public ActivityBuilder a(String title) {
            this.title = title;
            return this;
        }

        /** setCropShape */
        public ActivityBuilder a(CropImageView.b_2 shape) {
            this.shape = shape;
            return this;
        }

        /** setCropMenuCropButtonTitle */
        public ActivityBuilder b(String doneTitle) {
            this.doneTitle = doneTitle;
            return this;
        }

        /** The crop's size: a frame of this aspect, and the cropped picture scaled to it. */
        public ActivityBuilder a(int width, int height) {
            this.aspectX = width;
            this.aspectY = height;
            return this;
        }

        /** start: opens the crop page for the activity's result. */
        public void a(Activity activity) {
            Intent intent = new Intent(activity, com.zaltatro.android.common.imagecrop.CropImage.class);
            intent.setData(source);
            if (aspectX > 0 && aspectY > 0) {
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
                intent.putExtra("outputX", aspectX);
                intent.putExtra("outputY", aspectY);
            }
            intent.putExtra("circleCrop", shape == CropImageView.b_2.OVAL);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The crop's outcome. */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** getUri: the cropped picture's file; null when the crop gave none. */
        public Uri b() {
            return uri;
        }
    }
}
