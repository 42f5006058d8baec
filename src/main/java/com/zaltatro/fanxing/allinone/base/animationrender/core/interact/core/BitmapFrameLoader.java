/*
 * Loads a directory of image files as numbered animation frames on a background thread and serves
 * them by index to whoever draws them. loadFrames sorts the directory's entries, decodes each
 * through decodeFrame into the shared frames array and then posts onLoaded or onError to the main
 * thread. The frames array is locked on every write, read and clear, so getFrame may run while
 * loading is still going. recycle frees the bitmaps and empties the array.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.animationrender.core.svga.core.BufferPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapFrameLoader {
    public interface LoadCallback {
        void onLoaded();
        void onError(Throwable error);
    }
    /**
     * Shared with callers: setSize writes into it. decodeFrame reads its height as the buffer size
     * on each call.
     */
    private FrameInfo2 config;
    private final SparseArray<Bitmap> frames;
    private Rect bounds;
    private Throwable loadError;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Matches a run of letters or underscores, then digits, then a dot and an extension. For
     * example "frame_12.png" captures "12".
     */
    private Pattern frameNamePattern = Pattern.compile("[a-zA-Z_]*(\\d+)\\.\\w*");

    public BitmapFrameLoader(FrameInfo2 config) {
        this.config = config;
        frames = new SparseArray<>();
        // Bounds span config.width by config.frameCount and are rebuilt only by setSize.
        bounds = new Rect(0, 0, config.width, config.frameCount);
    }

    /**
     * A null config, an empty name or a path that is not an existing directory returns at once,
     * and no callback is ever called.
     */
    public void loadFrames(final LoadCallback callback) {
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.name)) {
            return;
        }
        File file = new File(config.name);
        if(!file.exists() || !file.isDirectory()){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when listing fails, so that case takes the same error
                // branch as an empty directory.
                File[] list = file.listFiles();
                if(list != null && list.length > 0){
                    // The list is backed by the array, so sorting it reorders the array in place.
                    List<File> sortedList = Arrays.asList(list);
                    // Directories first, then files ordered by the number in their name
                    Collections.sort(sortedList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return compareFiles(o1,o2);
                        }

                        public int compareFiles(File o1, File o2){
                            if (o1.isDirectory() && o2.isFile())
                                return -1;
                            if (o1.isFile() && o2.isDirectory())
                                return 1;
                            int value1 = parseFrameIndex(o1.getName());
                            int value2 = parseFrameIndex(o2.getName());
                            // Both values are parsed integers that are zero or more, so the
                            // subtraction cannot overflow. Names without a number compare as 0 and
                            // keep no fixed order among themselves.
                            return value1 - value2;
                        }
                    });
                    Bitmap bitmap;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    // RGB_565 uses two bytes per pixel and has no alpha channel.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    for (int i = 0; i < sortedList.size(); i++) {
                        File file = sortedList.get(i);
                        bitmap = decodeFrame(opts, file);
                        if (bitmap != null) {
                            synchronized (frames) {
                                // The key is the position in the sorted list, not the number in
                                // the file name. For example, files 3, 7 and 9 become frames 0, 1
                                // and 2. An entry that fails to decode leaves a gap, and getFrame
                                // returns null for it.
                                frames.put(i, bitmap);
                            }
                        }
                    }
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded();
                            }
                        });
                    }
                }else if(callback != null){
                    loadError = new IOException("no file to load");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(loadError);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the first digit run that the pattern finds. It returns 0 when nothing matches or
     * when Integer.valueOf throws, for example on a number above Integer.MAX_VALUE.
     */
    private int parseFrameIndex(String fileName){
        try{
            Matcher matcher = frameNamePattern.matcher(fileName);
            if(matcher.find()){
                String index = matcher.group(1);
                if(!TextUtils.isEmpty(index)){
                    return Integer.valueOf(index);
                }
            }
        }catch (Exception e){

        }
        return 0;
    }

    public Bitmap getFrame(int i) {
        // Locks the array because the loader thread may be writing to it at the same moment.
        synchronized (frames) {
            return frames.get(i);
        }
    }

    public Rect getBounds(){
        return bounds;
    }

    /**
     * Writes the new size into the shared config and rebuilds bounds. A Rect that getBounds
     * returned earlier keeps the old size.
     */
    public void setSize(int width, int height){
        config.width = width;
        config.frameCount = height;
        bounds = new Rect(0, 0, config.width, config.frameCount);
    }

    public int getWidth() {
        return config.fps;
    }

    public int getHeight() {
        return config.startFrame;
    }

    public void recycle() {
        synchronized (frames) {
            // Nothing is freed while the array is empty, for example when this runs before any
            // frame has been stored.
            if (frames.size() <= 0) {
                return;
            }
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.valueAt(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            frames.clear();
        }
    }

    // Reads the file into a pooled buffer and decodes it; the buffer goes back to the pool afterwards
    private Bitmap decodeFrame(BitmapFactory.Options options, File file){
        // The buffer must hold the whole file, because each read writes up to the file's length
        // into it. If it is smaller, the read throws, the exception is caught, and the method
        // returns null.
        byte[] data = BufferPool.obtain(config.height);
        if(data == null){
            return  null;
        }
        FileInputStream dataStream = null;
        try {
            dataStream = new FileInputStream(file);
            int fileLen = (int)file.length();
            int off = 0;
            while (off < fileLen) {
                // Reads in a loop because one read may return fewer bytes than asked for. End of
                // stream stops the loop early.
                int n = dataStream.read(data, off, fileLen - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, fileLen, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffer goes back to the pool on success and on failure alike. The stream is then
            // closed quietly.
            BufferPool.release(data);
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ignored) {

                }
            }
        }
        return null;
    }

    public Throwable getLoadError() {
        return loadError;
    }
}
