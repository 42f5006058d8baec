/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** The host's key-value store for plug-ins. */
public interface IPreferenceService {
    String getString(String key, String def);

    long getLong(String key, long def);

    void putString(String key, String value);

    void putLong(String key, long value);

    void putInt(String key, int value);
}
