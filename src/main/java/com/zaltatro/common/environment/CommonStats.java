package com.zaltatro.common.environment;

import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide table of shared state (login info, switches, counters...) that the app's parts
 * read and write by a numeric key. Callers use several names for the same put and get.
 */
public class CommonStats {

    private static final CommonStats INSTANCE = new CommonStats();

    private static final Object NULL = new Object();

    private final ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<>();

    public static CommonStats getInstance() {
        return INSTANCE;
    }

    public void put(int key, Object value) {
        values.put(key, value == null ? NULL : value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T defValue) {
        Object v = values.get(key);
        if (v == null) {
            return defValue;
        }
        if (v == NULL) {
            return null;
        }
        try {
            return (T) convert(v, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /** A number stored as another number type, or as text, is read back as the type the caller asks. */
    private static Object convert(Object v, Object def) {
        if (def == null || def.getClass().isInstance(v)) {
            return v;
        }
        if (def instanceof String) {
            return String.valueOf(v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (def instanceof Integer) return n.intValue();
            if (def instanceof Long) return n.longValue();
            if (def instanceof Float) return n.floatValue();
            if (def instanceof Double) return n.doubleValue();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                if (def instanceof Integer) return Integer.parseInt(s);
                if (def instanceof Long) return Long.parseLong(s);
                if (def instanceof Boolean) return Boolean.parseBoolean(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def.getClass().cast(v);
    }

    public Object getObject(int key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getStat(int key) {
        return (T) get(key, null);
    }

    public boolean contains(int key) {
        return values.containsKey(key);
    }

    public void remove(int key) {
        values.remove(key);
    }

    public String getString(int key, String defValue) {
        return get(key, defValue);
    }

    public int getInt(int key, int defValue) {
        Integer v = get(key, defValue);
        return v == null ? defValue : v;
    }

    public long getLong(int key, long defValue) {
        Long v = get(key, defValue);
        return v == null ? defValue : v;
    }

    public boolean getBoolean(int key, boolean defValue) {
        Boolean v = get(key, defValue);
        return v == null ? defValue : v;
    }

    public <T> T getValue(int key, T defValue) {
        return get(key, defValue);
    }

    public String readStringRes(int key, String defValue) {
        return get(key, defValue);
    }

    public boolean readBooleanRes(int key, boolean defValue) {
        Boolean v = get(key, defValue);
        return v == null ? defValue : v;
    }

    public <T> T getFxUserInfo(int key, T defValue) {
        return get(key, defValue);
    }

    public void putString(int key, String value) {
        put(key, value);
    }

    public void putInt(int key, int value) {
        put(key, value);
    }

    public void setInt(int key, int value) {
        put(key, value);
    }

    public void putLong(int key, long value) {
        put(key, value);
    }

    public void putBoolean(int key, boolean value) {
        put(key, value);
    }

    public void setFlag(int key, boolean value) {
        put(key, value);
    }

    public void setStat(int key, Object value) {
        put(key, value);
    }

    public void setValue(int key, Object value) {
        put(key, value);
    }

    public void record(int key, Object value) {
        put(key, value);
    }

    public void track(int key, Object value) {
        put(key, value);
    }

    public void putObject(int key, Object value) {
        put(key, value);
    }

    public void putFxUserInfo(int key, Object value) {
        put(key, value);
    }

    public void putParcelables(int key, Parcelable[] value) {
        put(key, value);
    }
}
