/*
 * Typed reads and writes on named preference stores, with "kc_com" as the default store, each
 * store obtained through the PrefsProvider from ServiceRegistry. Writes go through checkType,
 * which refuses to overwrite an existing key whose stored value has a different type.
 * importEntries applies a batch of delimited text entries, each one setting or removing a single
 * key in the store it names. Errors inside reads and checked writes are logged and swallowed, so
 * reads fall back to 0 or null and failed writes are dropped.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class KcStore {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile KcStore instance = null;
    private boolean enabled = true;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public static int getInt(String key) {
        try {
            Preferences prefs = getStorage("kc_com");
            // A missing key reads as 0, the same as a stored zero.
            return prefs.getInt(key, 0);
        } catch (Throwable e) {
            Logger.logError();
            return 0;
        }
    }

    /**
     * The unlocked check skips the lock once the instance exists; the locked check stops two
     * threads from creating two instances.
     */
    public static KcStore getInstance() {
        if (instance == null) {
            synchronized (KcStore.class) {
                if (instance == null) {
                    instance = new KcStore();
                }
            }
        }

        return instance;
    }

    public static void putInt(String name, int value) {
        // The store lookup is outside any try, so a failure to obtain the store reaches the
        // caller.
        Preferences prefs = getStorage("kc_com");
        putIntChecked(prefs, name, value);
    }

    public static void putString(String name, String value) {
        Preferences prefs = getStorage("kc_com");
        putStringChecked(prefs, name, value);
    }

    private static void putIntChecked(Preferences prefs, String name, int value) {
        try {
            // Type code 3 is int; an existing non-int value under the name makes checkType return
            // false, and the write is skipped.
            if (checkType(prefs, name, 3)) {
                prefs.putInt(name, value);
            }
        } catch (Throwable e) {
            Logger.logError();
        }

    }

    private static void putStringChecked(Preferences prefs, String name, String value) {
        try {
            // Type code 1 is string; an existing value of another type under the name blocks the
            // write.
            if (checkType(prefs, name, 1)) {
                prefs.putString(name, value);
            }
        } catch (Throwable e) {
            Logger.logError();
        }

    }

    // Each entry reads key#$#$type#$#$value#$#$removeFlag#$#$storageName.
    public static boolean importEntries(List<String> entries) {
        // Returns false only for a null or empty list; otherwise true, even if every entry was
        // skipped or failed.
        if (entries != null && entries.size() != 0) {
            for (String entry : entries) {
                try {
                    if (!TextUtils.isEmpty(entry)) {
                        String[] parts;
                        // The pattern matches the literal #$#$. Fields past the fifth are ignored,
                        // and an entry with fewer than five is skipped. split drops trailing empty
                        // strings, so an entry that ends in an empty storage name yields four
                        // parts and is skipped.
                        if ((parts = entry.split("\\#\\$\\#\\$")).length < 5) {
                            continue;
                        }

                        String key = parts[0];
                        String typeText = parts[1];
                        String value = parts[2];
                        String removeFlag = parts[3];
                        String storageName = parts[4];
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        boolean remove = false;

                        // A flag that is not a number is logged and treated as 0, which means set
                        // rather than remove.
                        try {
                            if (Integer.parseInt(removeFlag) == 1) {
                                remove = true;
                            }
                        } catch (Throwable e) {
                            Logger.logError();
                        }

                        Preferences prefs;
                        if (!TextUtils.isEmpty(storageName)) {
                            // The store name is trimmed; the key is trimmed only for removal, and
                            // writes use it as given.
                            prefs = getStorage(storageName.trim());
                        } else {
                            prefs = getStorage("kc_com");
                        }

                        if (remove) {
                            // Removal ignores type and value, so name#$#$x#$#$x#$#$1#$#$store
                            // deletes name from store.
                            prefs.remove(key.trim());
                            continue;
                        }

                        // An empty value skips the entry, so an empty string cannot be stored this
                        // way.
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }

                        int type = 0;

                        // A type that is not a number stays 0, which falls to default and writes
                        // nothing.
                        try {
                            type = Integer.parseInt(typeText);
                        } catch (Throwable e) {
                            Logger.logError();
                        }

                        // The type codes match checkType. For example,
                        // count#$#$3#$#$42#$#$0#$#$stats parses 42 and writes it as an int in
                        // store stats, unless count there already holds a non-int.
                        switch (type) {
                            case 1:
                                try {
                                    putStringChecked(prefs, key, value);
                                } catch (Throwable e) {
                                    Logger.logError();
                                }
                                break;
                            case 3:
                                try {
                                    // A value that is not a valid int throws
                                    // NumberFormatException, which is logged, and nothing is
                                    // written.
                                    putIntChecked(prefs, key, Integer.parseInt(value));
                                } catch (Throwable e) {
                                    Logger.logError();
                                }
                                break;
                            case 4:
                                try {
                                    long longValue = Long.parseLong(value);
                                    if (checkType(prefs, key, 4)) {
                                        prefs.putLong(key, longValue);
                                    }
                                } catch (Throwable e) {
                                    Logger.logError();
                                }
                                break;
                            case 5:
                                try {
                                    float floatValue = Float.parseFloat(value);
                                    if (checkType(prefs, key, 5)) {
                                        prefs.putFloat(key, floatValue);
                                    }
                                } catch (Throwable e) {
                                    Logger.logError();
                                }
                                break;
                            case 6:
                                try {
                                    // parseBoolean never throws: any text other than true, in any
                                    // case, stores false.
                                    boolean booleanValue = Boolean.parseBoolean(value);
                                    if (checkType(prefs, key, 6)) {
                                        prefs.putBoolean(key, booleanValue);
                                    }
                                } catch (Throwable e) {
                                    Logger.logError();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Throwable e) {
                    Logger.logError();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the provider on every call, so no store is cached here.
     */
    private static Preferences getStorage(String name) {
        return ServiceRegistry.getService(PrefsProvider.class).getNamedStorage(name);
    }

    public static String getString(String key) {
        try {
            Preferences prefs = getStorage("kc_com");
            // A missing key reads as null.
            return prefs.getString(key, null);
        } catch (Throwable e) {
            Logger.logError();
            return null;
        }
    }

    // Type codes: 1 string, 3 int, 4 long, 5 float, 6 boolean.
    private static boolean checkType(Preferences prefs, String key, int type) {
        // A key that is not present yet accepts any type.
        if (!prefs.contains(key)) {
            return true;
        } else {
            try {
                // The typed getter throws ClassCastException when the stored value has another
                // type, and that is the only exception caught here. Any other exception reaches
                // the caller, and an unknown type code passes.
                switch (type) {
                    case 1:
                        prefs.getString(key, null);
                        break;
                    case 3:
                        prefs.getInt(key, 0);
                        break;
                    case 4:
                        prefs.getLong(key, 0L);
                        break;
                    case 5:
                        prefs.getFloat(key, 0.0F);
                        break;
                    case 6:
                        prefs.getBoolean(key, false);
                }

                return true;
            } catch (ClassCastException e) {
                Logger.logError();
                return false;
            }
        }
    }
}
