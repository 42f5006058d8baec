/*
 * Reads and writes SDK settings through the host's preference service, all through static methods
 * even though a singleton accessor exists. saveConfig clears nine fixed solution keys, then stores
 * each item encoded with ProtoCodec and StringCodec under the key prefix plus its code. loadConfig
 * reverses that chain for one code and rebuilds an AdapterSolution from the header and its value
 * map. The remaining getters read a timestamp or interval; all but getLastSyncTime fall back to a
 * fixed default when the read throws.
 */
package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IPreferenceService;

@SdkMark(code=58)
public class ConfigStore {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ConfigStore instance;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the two cached key strings on the first call only, then looks up the preference
     * service again on every call.
     */
    public static IPreferenceService getPrefService() {
        if (cacheBaseKey == null) {
            cacheBaseKey = LogPrefix.buildPrefix(GourdEnv.getInstance().getHostContext());
        }
        if (cacheKey == null) {
            cacheKey = cacheBaseKey + ConfigKeys.PrefKeys.prefServiceSuffix;
        }
        return GourdEnv.getInstance().getService(IPreferenceService.class);
    }

    private static String cacheBaseKey = null;
    private static String cacheKey = null;

    /**
     * Does nothing when the holder or its item list is null. Keys for codes outside the nine
     * cleared ones keep any older value until overwritten. Null items and items that fail to
     * encode are skipped, and the holder count is written last under the version key.
     */
    public static void saveConfig(ItemListHolder holder) {
        if (holder == null || holder.items == null) {
            return;
        }
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1022", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1033", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1006", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1007", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1008", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1003", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1004", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1005", null);
        getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + "1001", null);
        for (PacketHeader item : holder.items) {
            if (item != null) {
                byte[] bytes = ProtoCodec.encode(item);
                if (bytes != null) {
                    String encoded = StringCodec.encode(bytes);
                    getPrefService().putString(ConfigKeys.PrefKeys.keyPrefix + item.code, encoded);
                }
            }
        }
        getPrefService().putInt(ConfigKeys.PrefKeys.configVersionKey, holder.count);
    }

    /**
     * Returns null when the key is missing, a decode step yields nothing, or anything throws; a
     * null map entry, for example, throws and makes the whole call return null.
     */
    public static AdapterSolution loadConfig(int type) {
        try {
            String encoded = getPrefService().getString(ConfigKeys.PrefKeys.keyPrefix + type, null);
            if (encoded == null) {
                return null;
            }
            byte[] raw = StringCodec.decode(encoded);
            if (raw == null || raw.length == 0) {
                return null;
            }
            PacketHeader decoded = ProtoCodec.decode(raw, new PacketHeader());
            if (decoded == null) {
                return null;
            }
            ValueMapMessage mapData = ProtoCodec.decode(decoded.payload, new ValueMapMessage());
            if (mapData == null || mapData.values == null) {
                return null;
            }
            Map<String, AdapterSolution.SolutionParam> resultMap = new HashMap<>();
            for (String key : mapData.values.keySet()) {
                KindLabel entry = mapData.values.get(key);
                int mappedCode = -1;
                // Any nonzero level counts as valid. Example: kind 3 with level 0 maps to 2102275
                // and with level 2 to 2102276, while kinds outside 1 to 6 map to -1.
                boolean isValid = entry.level != 0;
                int typeCode = entry.kind;
                // Each kind maps to a pair of solution codes, chosen by the level flag.
                switch (typeCode) {
                    case 1:
                        mappedCode = isValid ? 2102274 : 2102273;
                        break;
                    case 2:
                        mappedCode = isValid ? 2102278 : 2102277;
                        break;
                    case 3:
                        mappedCode = isValid ? 2102276 : 2102275;
                        break;
                    case 4:
                        mappedCode = isValid ? 2102280 : 2102279;
                        break;
                    case 5:
                        mappedCode = isValid ? 2102288 : 2102281;
                        break;
                    case 6:
                        mappedCode = isValid ? 2102290 : 2102289;
                        break;
                    default:
                        mappedCode = -1;
                        break;
                }
                String description = entry.label;
                // Each parameter keeps the key it had in the stored map and carries the mapped
                // code with the entry's label.
                resultMap.put(key, new AdapterSolution.SolutionParam(mappedCode, description));
            }
            // The header's code, size, level and count fill the solution alongside the parameter
            // map.
            AdapterSolution solution = new AdapterSolution(decoded.code, decoded.size, decoded.level, decoded.count, resultMap);
            return solution;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void setTimestamp(int typeKey, long ts) {
        // Each type key gets its own timestamp entry under the timestamp prefix.
        getPrefService().putLong(ConfigKeys.PrefKeys.timestampPrefix + typeKey, ts);
    }

    public static long getLastReportTime() {
        try {
            // Returns 0 when the value was never set or on any error, which makes the time elapsed
            // since it equal the current epoch time.
            return getPrefService().getLong(ConfigKeys.ItemInfo.lastReportTimeKey, 0L);
        } catch (Throwable t) {
            return 0L;
        }
    }

    public static long getRetryInterval() {
        try {
            // The default is 24 hours, 86,400,000 ms, and the same value is returned on error.
            return getPrefService().getLong(ConfigKeys.PrefKeys.retryIntervalKey, 24L * 60 * 60 * 1000);
        } catch (Throwable t) {
            return 24L * 60 * 60 * 1000;
        }
    }

    public static long getLastSyncTime() {
        // Unlike the other getters, any error from the preference service propagates to the caller
        // here.
        return getPrefService().getLong(ConfigKeys.PrefKeys.lastSyncTimeKey, 0L);
    }

    public static long getUpdateInterval() {
        try {
            // The default is 12 hours, 43,200,000 ms.
            return getPrefService().getLong(ConfigKeys.PrefKeys.updateIntervalKey, 12L * 60 * 60 * 1000);
        } catch (Throwable t) {
            return 12L * 60 * 60 * 1000;
        }
    }

    public static long getWeeklyInterval() {
        try {
            // The default is 7 days, 604,800,000 ms.
            return getPrefService().getLong(ConfigKeys.PrefKeys.weeklyIntervalKey, 7L * 24 * 60 * 60 * 1000);
        } catch (Throwable t) {
            return 7L * 24 * 60 * 60 * 1000;
        }
    }

    public static long getDailyInterval() {
        try {
            // The default is 24 hours, 86,400,000 ms, the same as the retry interval.
            return getPrefService().getLong(ConfigKeys.PrefKeys.dailyIntervalKey, 24L * 60 * 60 * 1000);
        } catch (Throwable t) {
            return 24L * 60 * 60 * 1000;
        }
    }
}
