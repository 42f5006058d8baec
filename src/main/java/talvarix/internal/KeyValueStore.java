/*
 * Small persistence contract for ints, strings and boolean flags, where each put reports success
 * as a boolean.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface KeyValueStore {

 int getInt(String key);

 String getString(String key, String defValue);

 boolean putInt(String key, int value);

 boolean putFlag(String key);

 boolean getBoolean(String key);

 boolean putString(String key, String value);
}
