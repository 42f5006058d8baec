/*
 * Writes a Bitmap to disk as a JPEG file, replacing any file already at that path; saveBitmap is
 * the full-quality shortcut that passes 100 to saveBitmapToFile.
 */
package com.zaltatro.android.splash.commission;

import android.graphics.Bitmap;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static void saveBitmap(Bitmap bitmap, String filePath) {
        saveBitmapToFile(bitmap, 100, new File(filePath));
    }

    /**
     * Replaces any existing file by deleting and recreating it. The stream is flushed only when
     * compress reports success. I/O failures are logged through DebugLog and the method returns
     * normally, and a failed close is ignored.
     */
    public static void saveBitmapToFile(Bitmap bitmap, int quality, File binFile) {
        if (binFile.exists()) {
            binFile.delete();
        }
        FileOutputStream fos = null;

        try {
            binFile.createNewFile();
            fos = new FileOutputStream(binFile);
            //第一个参数是图片格式，第二个是图片质量，第三个是输出流
            //quality的取值范围是0-100，100为原始图片。
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            DebugLog.error(e);
        } catch (IOException ioException) {
            DebugLog.error(ioException);
        } finally {
            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                }
            }
        }
    }
}
