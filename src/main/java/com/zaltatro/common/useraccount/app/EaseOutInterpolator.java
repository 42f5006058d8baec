package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zaltatro.common.utils.DebugLog;

import java.io.InputStream;

/**
 * Picks the avatar of a registration from the pictures on the device: the picker opens from the
 * page (its own result comes back through onActivityResult), the picture is read scaled down to at
 * most 640 pixels a side, and the page shows it; hasAvatar tells that one was picked.
 */
public class EaseOutInterpolator {
    static final int REQUEST_PICK_AVATAR = 0x5A1;
    private static final int MAX_SIDE = 640;

    public boolean hasAvatar;
    private DiscoveryTagHelper callback;

    public void setCallback(DiscoveryTagHelper callback) {
        this.callback = callback;
    }

    public void pickAvatar() {
        if (callback == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            if (callback instanceof Fragment) {
                ((Fragment) callback).startActivityForResult(intent, REQUEST_PICK_AVATAR);
            } else if (callback.getHostActivity() != null) {
                callback.getHostActivity().startActivityForResult(intent, REQUEST_PICK_AVATAR);
            }
        } catch (Exception e) {
            // no picture picker on the device
            DebugLog.logException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_AVATAR || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || callback == null || callback.getHostActivity() == null) {
            return;
        }
        Bitmap bitmap = decodeScaled(callback.getHostActivity(), data.getData());
        if (bitmap != null) {
            hasAvatar = true;
            callback.setAvatarBitmap(bitmap);
        }
    }

    private static Bitmap decodeScaled(Activity activity, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    public void release() {
        callback = null;
    }
}
