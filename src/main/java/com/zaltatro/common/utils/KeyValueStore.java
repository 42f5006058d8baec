package com.zaltatro.common.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A small store on disk: a folder with one file a key, kept across runs. A store opened with
 * limits drops its oldest entries once it holds more bytes or entries than they allow.
 */
public class KeyValueStore {

    private static final String DEFAULT_NAME = "KeyValueStore";
    private static final Map<String, KeyValueStore> OPEN = new HashMap<>();

    private final File dir;
    private final long maxSize;
    private final int maxCount;

    protected KeyValueStore(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        if (!dir.exists() && !dir.mkdirs() && DebugLog.isDebug) {
            DebugLog.w("KeyValueStore", "can't make " + dir);
        }
    }

    // ---- opening

    /** The store kept in the folder, with its limits in bytes and entries. One object a folder. */
    public static KeyValueStore open(File dir, long maxSize, int maxCount) {
        synchronized (OPEN) {
            String path = dir.getAbsolutePath();
            KeyValueStore store = OPEN.get(path);
            if (store == null) {
                store = new KeyValueStore(dir, maxSize, maxCount);
                OPEN.put(path, store);
            }
            return store;
        }
    }

    public static KeyValueStore open(File dir) {
        return open(dir, Long.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static KeyValueStore open(File dir, int maxSize, int maxCount) {
        return open(dir, (long) maxSize, maxCount);
    }

    public static KeyValueStore of(File dir) { return open(dir); }
    public static KeyValueStore forFile(File dir) { return open(dir); }
    public static KeyValueStore of(String path) { return open(new File(path)); }

    /** The store of that name in the app's cache folder. */
    public static KeyValueStore open(Context context, String name) {
        return open(new File(context.getCacheDir(), name == null ? DEFAULT_NAME : name));
    }

    /** The default store in the app's cache folder, with its limits in bytes and entries. */
    public static KeyValueStore open(Context context, int maxSize, int maxCount) {
        return open(new File(context.getCacheDir(), DEFAULT_NAME), (long) maxSize, maxCount);
    }

    public static KeyValueStore getInstance(Context context, String name) { return open(context, name); }
    public static KeyValueStore get(Context context, String name) { return open(context, name); }
    public static KeyValueStore getStore(Context context, String name) { return open(context, name); }
    public static KeyValueStore getInstance(Context context) { return open(context, DEFAULT_NAME); }
    public static KeyValueStore get(Context context) { return open(context, DEFAULT_NAME); }
    public static KeyValueStore getStore(Context context) { return open(context, DEFAULT_NAME); }

    // ---- bytes

    private File fileOf(String key) {
        return new File(dir, Md5Utils.getMd5(key));
    }

    public synchronized void put(String key, byte[] value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        File file = fileOf(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            CursorUtils.closeQuietly(out);
        }
        trim();
    }

    public synchronized byte[] getBytes(String key) {
        File file = key == null ? null : fileOf(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            file.setLastModified(System.currentTimeMillis());
            return out.toByteArray();
        } catch (IOException e) {
            DebugLog.e(e);
            return null;
        } finally {
            CursorUtils.closeQuietly(in);
        }
    }

    /** Drops the entries used least lately while the store is over its limits. */
    private void trim() {
        if (maxSize == Long.MAX_VALUE && maxCount == Integer.MAX_VALUE) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        for (int i = 0; i < files.length - 1 && (size > maxSize || count > maxCount); i++) {
            size -= files[i].length();
            count--;
            files[i].delete();
        }
    }

    // ---- text

    public void put(String key, String value) {
        put(key, value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Writes the text with a file mode as {@link Context#openFileOutput} takes it:
     * {@link Context#MODE_APPEND} adds it after the text already kept, any other mode replaces it.
     */
    public synchronized void putStringWithMode(String key, String value, int mode) {
        if ((mode & Context.MODE_APPEND) != 0 && value != null) {
            String old = getString(key);
            if (old != null) {
                value = old + value;
            }
        }
        put(key, value);
    }

    /** The text kept under the key; null when there is none. */
    /** The text stored under the key, or null. */
    public String get(String key) {
        return getString(key);
    }

    public String getString(String key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public String getString(String key, String defValue) {
        String value = getString(key);
        return value == null ? defValue : value;
    }

    public String getAsString(String key) {
        return getString(key);
    }

    // ---- JSON

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public void put(String key, JSONArray value) {
        put(key, value == null ? null : value.toString());
    }

    public void putJson(String key, JSONObject value) { put(key, value); }
    public void putArray(String key, JSONArray value) { put(key, value); }

    public JSONObject getJson(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public JSONObject getJsonObject(String key) { return getJson(key); }
    public void putJsonObject(String key, JSONObject value) { put(key, value); }
    public JSONObject getJSONObject(String key) { return getJson(key); }

    public JSONArray getArray(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    // ---- objects

    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            put(key, bytes.toByteArray());
            remove(key == null ? null : key + EXPIRY_SUFFIX);
        } catch (IOException e) {
            DebugLog.e(e);
        }
    }

    /** The key beside an entry's that holds when the entry's time is over (ms). */
    private static final String EXPIRY_SUFFIX = "#expiry";

    public void putObject(String key, Serializable value) {
        put(key, value);
    }

    public Object getObject(String key) {
        byte[] bytes = getBytes(key);
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** Keeps the object for seconds only: after that getAsObject finds nothing. */
    public void put(String key, Serializable value, int seconds) {
        put(key, value);
        if (value != null) {
            put(key + EXPIRY_SUFFIX, String.valueOf(System.currentTimeMillis() + seconds * 1000L));
        }
    }

    /** The object kept under the key, or null when there is none or its time (put with seconds) is over. */
    public Object getAsObject(String key) {
        String expiry = getString(key + EXPIRY_SUFFIX);
        if (expiry != null) {
            long until = 0;
            try {
                until = Long.parseLong(expiry);
            } catch (NumberFormatException ignored) {
            }
            if (System.currentTimeMillis() > until) {
                remove(key);
                remove(key + EXPIRY_SUFFIX);
                return null;
            }
        }
        return getObject(key);
    }

    // ---- the store

    public synchronized boolean containsKey(String key) {
        return key != null && fileOf(key).isFile();
    }

    public synchronized boolean remove(String key) {
        return key != null && fileOf(key).delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public File getDir() {
        return dir;
    }
}
