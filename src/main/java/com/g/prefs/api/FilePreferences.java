package com.g.prefs.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

/**
 * Preferences kept in one properties file. Each value is stored with a type tag (s, i, l, f, b) so
 * that getAll gives back the same types that were put.
 */
@SdkMark(code = 54)
class FilePreferences implements Preferences {
    static {
        SdkLoadIndicator_54.trigger();
    }

    private final File file;
    private Map<String, Object> values;
    private long loadedStamp;

    FilePreferences(File file) {
        this.file = file;
        this.values = read(file);
        this.loadedStamp = stamp(file);
    }

    private static long stamp(File file) {
        return file.exists() ? file.lastModified() ^ file.length() : -1L;
    }

    private static Map<String, Object> read(File file) {
        Map<String, Object> map = new HashMap<>();
        if (!file.exists()) {
            return map;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            return map;
        }
        for (String key : props.stringPropertyNames()) {
            String raw = props.getProperty(key);
            if (raw.length() < 2 || raw.charAt(1) != ':') {
                continue;
            }
            String v = raw.substring(2);
            try {
                switch (raw.charAt(0)) {
                    case 's': map.put(key, v); break;
                    case 'i': map.put(key, Integer.valueOf(v)); break;
                    case 'l': map.put(key, Long.valueOf(v)); break;
                    case 'f': map.put(key, Float.valueOf(v)); break;
                    case 'b': map.put(key, Boolean.valueOf(v)); break;
                    default: break;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return map;
    }

    private static String tag(Object value) {
        if (value instanceof Integer) return "i:" + value;
        if (value instanceof Long) return "l:" + value;
        if (value instanceof Float) return "f:" + value;
        if (value instanceof Boolean) return "b:" + value;
        return "s:" + value;
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @Override
    public synchronized long getLong(String key, long defaultValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(values);
    }

    /** False once the file was changed or removed by someone else since it was loaded. */
    @Override
    public synchronized boolean isSynced() {
        return stamp(file) == loadedStamp;
    }

    @Override
    public Editor edit() {
        return new FileEditor();
    }

    private class FileEditor implements Editor {
        private final Map<String, Object> puts = new HashMap<>();
        private final Set<String> removals = new HashSet<>();
        private boolean clear;

        private Editor put(String key, Object value) {
            synchronized (this) {
                removals.remove(key);
                puts.put(key, value);
            }
            return this;
        }

        @Override public Editor putString(String key, String value) { return put(key, value); }
        @Override public Editor putInt(String key, int value) { return put(key, value); }
        @Override public Editor putFloat(String key, float value) { return put(key, value); }
        @Override public Editor putBoolean(String key, boolean value) { return put(key, value); }
        @Override public Editor putLong(String key, long value) { return put(key, value); }

        @Override
        public synchronized Editor remove(String key) {
            puts.remove(key);
            removals.add(key);
            return this;
        }

        @Override
        public synchronized Editor clear() {
            clear = true;
            puts.clear();
            removals.clear();
            return this;
        }

        @Override
        public Editor apply() {
            commit();
            return this;
        }

        /** Applies the pending changes to the store and writes its file. */
        @Override
        public boolean commit() {
            synchronized (FilePreferences.this) {
                Map<String, Object> next;
                synchronized (this) {
                    // edits go onto what the file holds now, which another instance may have written
                    next = clear ? new HashMap<String, Object>() : file.exists() ? read(file) : new HashMap<>(values);
                    for (String key : removals) next.remove(key);
                    for (Map.Entry<String, Object> e : puts.entrySet()) {
                        if (e.getValue() == null) next.remove(e.getKey()); else next.put(e.getKey(), e.getValue());
                    }
                    clear = false;
                    puts.clear();
                    removals.clear();
                }
                Properties props = new Properties();
                for (Map.Entry<String, Object> e : next.entrySet()) {
                    props.setProperty(e.getKey(), tag(e.getValue()));
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    props.store(out, null);
                } catch (IOException e) {
                    return false;
                }
                values = next;
                loadedStamp = stamp(file);
                return true;
            }
        }
    }
}
