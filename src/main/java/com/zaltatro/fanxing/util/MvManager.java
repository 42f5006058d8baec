package com.zaltatro.fanxing.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The live module's small on-disk store: one object per key, kept as JSON in a file of its own
 * under the app's files folder, so that it outlives the process (e.g. the last config received).
 */
public class MvManager {

    private static final String FOLDER = "fx_object_cache";

    private static volatile MvManager instance;

    private final Gson gson = new Gson();

    private MvManager() {
    }

    public static MvManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MvManager.class) {
                if (instance == null) {
                    instance = new MvManager();
                }
            }
        }
        return instance;
    }

    /** Stores value under key, replacing what was there; a null value removes the key. */
    public synchronized void save(Context context, String key, Object value) {
        File file = fileOf(context, key);
        if (value == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            close(out);
        }
    }

    /** The value stored under key, or null when there is none or it can't be read as type. */
    public synchronized <T> T read(Context context, String key, Class<T> type) {
        File file = fileOf(context, key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return gson.fromJson(new String(data, 0, read, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    private static File fileOf(Context context, String key) {
        return new File(new File(context.getFilesDir(), FOLDER), Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
