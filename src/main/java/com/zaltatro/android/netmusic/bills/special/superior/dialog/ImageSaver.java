package com.zaltatro.android.netmusic.bills.special.superior.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;

/** Saves a playlist's cover or a poster that a page shows into the pictures folder. */
public class ImageSaver {

    /** Writes the bitmap as a JPEG at the path, on the caller's thread. */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        return BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves the picture that the view shows, named after its url, off the main thread, and tells the
     * user how it went. Until the real picture has loaded (imageLoaded false) the view shows the
     * placeholder, and nothing is saved.
     */
    public static void save(Activity activity, ImageView view, String url, boolean imageLoaded) {
        final Context context = activity.getApplicationContext();
        Drawable drawable = view == null ? null : view.getDrawable();
        if (!imageLoaded || !(drawable instanceof BitmapDrawable)) {
            ToastUtils.show(context, "图片还未加载完成");
            return;
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        String dir = FileUtils2.getSaveDirectory();
        if (TextUtils.isEmpty(dir)) {
            ToastUtils.show(context, "保存图片失败");
            return;
        }
        String name = TextUtils.isEmpty(url) ? String.valueOf(System.currentTimeMillis()) : String.valueOf(url.hashCode() & 0x7fffffff);
        final String filePath = dir + File.separator + name + ".jpg";
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (saveBitmap(bitmap, filePath)) {
                    BroadcastHelper.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                    ToastUtils.show(context, "图片已保存到" + new File(filePath).getParent());
                } else {
                    ToastUtils.show(context, "保存图片失败");
                }
            }
        });
    }
}
