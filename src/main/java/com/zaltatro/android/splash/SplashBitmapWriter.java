/*
 * Draws a white image half the screen's size, with the text field centred on it and the current
 * time below, and saves it as a JPEG in the splash temp directory. generateImage creates the
 * bitmap. drawWatermark paints both lines, using centerX for horizontal centring. writeJpeg
 * compresses the bitmap into the file that getFileName names for the index.
 */
package com.zaltatro.android.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.android.splash.util.SplashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * @ClassName: SplashBitmapWriter
 * @Description: 生成一张图片并保存到本地
 */
public class SplashBitmapWriter {
    //要加的水印文字
    private String text = "";

    /**
     * 创建图片，并写入文件中
     */
    public void generateImage(int index) throws IOException {
        Context context = KGApplication.getContext();
        LocalFile file = new LocalFile(StoragePaths.SPLASH_TEMP_DIR, getFileName(index));
        // Uses half the screen in each direction, so a 1080x1920 screen gives a 540x960 bitmap.
        Bitmap bm = Bitmap.createBitmap(DisplayUtils.getScreenWidth(context) / 2,
                DisplayUtils.getScreenHeight(context) / 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawWatermark(context,canvas);
        //压缩图片
        writeJpeg(file, bm);
    }

    /**
     * 生成文件名
     * @return
     */
    private String getFileName(int index) {
        String fileName = "";
        return String.format(Locale.CHINA,fileName,index);
    }

    /**
     * 压缩图片，并写入文件中
     * @param file
     * @param bm
     * @throws IOException
     */
    private void writeJpeg(File file, Bitmap bm) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is the highest JPEG setting; JPEG has no alpha, so the white fill from
        // drawWatermark is what ends up in the file.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }

    /**
     * 生成文件名
     * @param index
     * @return
     */
    public static String formatFileName(int index) {
        return String.format(Locale.CHINA, "", index);
    }

    /**
     * 根据文字画水印
     * @param canvas
     */
    private void drawWatermark(Context context,Canvas canvas) {
        // The fill forms the background, because a new ARGB_8888 bitmap starts out transparent.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtils.dip2px(context,16.0F));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        float textWidth = paint.measureText(text);//文字宽度
        float baseX = canvas.getWidth() * 1f / 2 - textWidth / 2;
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs are vertically centred. With ascent -15 and descent 4 the
        // baseline sits 5.5 px below the centre.
        float baseY = (canvas.getHeight() * 1f / 2) - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, baseX, baseY, paint);
        //second line draw current time
        String customTime = SplashUtils.formatTime(System.currentTimeMillis());
        float timeBaseX = centerX(canvas, customTime, paint);
        // The second baseline is placed below the first by the first text's measured width, not by
        // a line height.
        float timeBaseY = baseY + textWidth;
        canvas.drawText(customTime, timeBaseX, timeBaseY, paint);
    }

    /**
     * 中心点
     * @param canvas
     * @param text  写入的文字内容
     * @param paint 画笔，具体的一些设置
     * @return
     */
    private float centerX(Canvas canvas, String text, Paint paint) {
        // Half the canvas width minus half the text width; on a 540 px canvas a 100 px string
        // starts at x 220.
        return canvas.getWidth() * 1f / 2 - paint.measureText(text) / 2;
    }
}
