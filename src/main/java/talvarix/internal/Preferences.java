package talvarix.internal;

import java.util.Map;

import sdk.SdkMark;

/**
 * One of the SDK's preference stores. RemotePreferences implements the named methods; the short
 * names that callers also use hand on to them.
 */
@SdkMark(code = 58)
public interface Preferences {
    boolean remove(String key);

    float getFloat2(String key, float defValue);

    float getFloatOrZero(String key);

    int getInt4(String key, int defValue);

    int getIntOrZero(String key);

    long getLong3(String key, long defValue);

    long getLongOrZero(String key);

    String getString4(String key);

    String getStringWithDefault(String key, String defValue);

    void clear();

    Map<String, ?> getAll2();

    boolean getBoolean2(String key, boolean defValue);

    boolean getBooleanOrFalse(String key);

    boolean contains2(String key);

    boolean commit();

    void beginBatch();

    boolean putFloat(String key, float value);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    boolean putString(String key, String value);

    boolean putBoolean(String key, boolean value);

    default String getString(String key, String defValue) {
        return getStringWithDefault(key, defValue);
    }

    default int getInt(String key, int defValue) {
        return getInt4(key, defValue);
    }

    default int getInt(String key) {
        return getIntOrZero(key);
    }

    default long getLong(String key, long defValue) {
        return getLong3(key, defValue);
    }

    default long getLong(String key) {
        return getLongOrZero(key);
    }

    default boolean getBoolean(String key, boolean defValue) {
        return getBoolean2(key, defValue);
    }

    default float getFloat(String key, float defValue) {
        return getFloat2(key, defValue);
    }

    default boolean contains(String key) {
        return contains2(key);
    }

    default Map<String, ?> getAll() {
        return getAll2();
    }

    default String getValue(String key) {
        return getString4(key);
    }

    default String getStringOrDefault(String key, String defValue) {
        return getStringWithDefault(key, defValue);
    }

    /** Starts a batch of edits, which applyEdit commits. */
    default void beginEdit() {
        beginBatch();
    }

    default boolean applyEdit() {
        return commit();
    }

    default boolean setLong(String key, long value) {
        return putLong(key, value);
    }

    default boolean setInt(String key, int value) {
        return putInt(key, value);
    }

    default boolean setBoolean(String key, boolean value) {
        return putBoolean(key, value);
    }
}
