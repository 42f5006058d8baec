/*
 * Persists SIM order-check state in the Preferences store that PrefsProvider supplies. Simple
 * setters write card type, fetch time, phone number, operator, data flag and request id, while
 * results are turned into JSON, encrypted with CryptoUtil and stored as strings. parseResult
 * reverses toJson. loadResult and loadResults read stored results back, and loadResults keeps only
 * those fetched in the current calendar month, newest first. Each static method calls getStore, so
 * ServiceRegistry must already hold a PrefsProvider, and failures in toJson or parseResult become
 * null rather than exceptions.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class SimCache {
    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully built object. loadResults is the only instance method.
     */
    private static volatile SimCache instance = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public static SimCache getInstance() {
        if (instance == null) {
            synchronized (SimCache.class) {
                if (instance == null) {
                    instance = new SimCache();
                }
            }
        }

        return instance;
    }

    private SimCache() {
    }

    public static void setCardType(int cardType) {
        getStore().putInt(ConfigKeys.CacheKeys.cardType, cardType);
    }

    public static void setFetchTime(long fetchTime) {
        getStore().putLong(ConfigKeys.CacheKeys.fetchTime, fetchTime);
    }

    public static void setPhoneNumber(String phoneNum) {
        getStore().putString(ConfigKeys.CacheKeys.phoneNumber, phoneNum);
    }

    /**
     * If toJson fails it returns null, and that null is stored, replacing any earlier result; a
     * failing store write is swallowed.
     */
    public static void saveResult(OrderCheckResult2 state) {
        try {
            String json = toJson(state);
            getStore().putString(ConfigKeys.CacheKeys.result, json);
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * The basic fields are always reset (fetch time 0, card type -1, phone number and request id
     * null). With deleteFiles true, the first, second, last and current result strings are also
     * nulled, each in its own try so one failure does not stop the others.
     */
    public static void clear(boolean deleteFiles) {
        setFetchTime(0L);
        setCardType(-1);
        setPhoneNumber((String) null);
        if (deleteFiles) {
            try {
                getStore().putString(ConfigKeys.CacheKeys.firstResult, (String) null);
                getStore().putString(ConfigKeys.CacheKeys.secondResult, (String) null);
            } catch (Throwable e) {
                ;
            }

            try {
                getStore().putString(ConfigKeys.CacheKeys.lastResult, (String) null);
            } catch (Throwable e) {
                ;
            }

            try {
                getStore().putString(ConfigKeys.CacheKeys.result, (String) null);
            } catch (Throwable e) {
                ;
            }
        }

        setRequestId((String) null);
    }

    public static long getRetryInterval() {
        // Falls back to 1800 when no value is stored.
        return getStore().getLong(ConfigKeys.CacheKeys.retryInterval, 1800L);
    }

    /**
     * Decrypts and then parses. Any thrown failure yields null, so callers treat corrupt and
     * missing entries alike.
     */
    static OrderCheckResult2 parseResult(String content) {
        try {
            String decrypted = CryptoUtil.decrypt(content);
            JSONObject json = new JSONObject(decrypted);
            OrderCheckResult2 result = new OrderCheckResult2();
            result.errorCode = json.optInt("errorCode");
            result.subErrCode = json.optInt("subErrCode");
            result.isKingCard = json.optBoolean("isKingCard");
            result.freeType = json.optInt("freeType");
            result.requestType = json.optInt("requestType");
            result.requestParamType = json.optInt("requestParamType", 0);
            // A loaded result is marked by 10 (SimOrderManager reads >= 10) once, however often it is saved.
            if (result.requestParamType < 10) {
                result.requestParamType += 10;
            }
            result.requestParamValue = json.optString("requestParamValue");
            result.requestParamValue = json.optString("requestParamValue");
            result.requestParamValue = json.optString("requestParamValue");
            result.networkCode = json.optInt("networkCode", 0);
            result.otherData = json.optString("otherData");
            result.phoneNum = json.optString("phoneNum");
            result.imsi = json.optString("imsi");
            result.fetchTime = json.optLong("fetchTime");
            // detailInfo and phoneGetResult are built only when the JSON holds the matching
            // object; otherwise they stay null.
            JSONObject detailJson = json.optJSONObject("detailInfo");
            if (detailJson != null) {
                if (result.detailInfo == null) {
                    result.detailInfo = new DetailInfo();
                }

                result.detailInfo.result = detailJson.optInt("result");
                result.detailInfo.productIdentity = detailJson.optInt("productIdentity");
                result.detailInfo.stateTag = detailJson.optString("stateTag");
                result.detailInfo.stateTime = detailJson.optString("stateTime");
                result.detailInfo.message = detailJson.optString("message");
            }

            JSONObject phoneJson = json.optJSONObject("phoneGetResult");
            if (phoneJson != null) {
                if (result.phoneGetResult == null) {
                    // OrderDetail is an inner class, so it is created through the result instance.
                    result.phoneGetResult = result.new OrderDetail();
                }

                // The phoneGetResult fields are read from JSON keys that differ from their names
                // (code from "errCode", flag from "networkCode", freeType from "detailSource",
                // subCode from "subErrCode", requestParam from "ipAddr", requestType from "imsi").
                // These pairs must stay in step with toJson.
                result.phoneGetResult.code = phoneJson.optInt("errCode");
                result.phoneGetResult.flag = phoneJson.optInt("networkCode");
                result.phoneGetResult.freeType = phoneJson.optInt("detailSource");
                result.phoneGetResult.subCode = phoneJson.optInt("subErrCode");
                result.phoneGetResult.requestParam = phoneJson.optString("ipAddr");
                result.phoneGetResult.requestType = phoneJson.optString("imsi");
            }

            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setOperator(int operator) {
        getStore().putInt(ConfigKeys.CacheKeys.operator, operator);
    }

    public static boolean isSameMonth(long timestamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        // Calendar field 1 is YEAR and field 2 is MONTH, so this checks the same year and month in
        // the default time zone. Example: a timestamp from the same month of last year fails
        // because the years differ.
        return then.get(1) == now.get(1) && then.get(2) == now.get(2);
    }

    /**
     * Returns the encrypted JSON text, and null children are left out. org.json drops keys whose
     * value is null and optString returns "" for a missing key, so a null phoneNum comes back from
     * parseResult as "".
     */
    static String toJson(OrderCheckResult2 state) {
        try {
            JSONObject json = new JSONObject();
            json.put("errorCode", state.errorCode);
            json.put("subErrCode", state.subErrCode);
            json.put("isKingCard", state.isKingCard);
            json.put("freeType", state.freeType);
            json.put("requestType", state.requestType);
            json.put("requestParamType", state.requestParamType);
            json.put("requestParamValue", state.requestParamValue);
            json.put("networkCode", state.networkCode);
            json.put("otherData", state.otherData);
            json.put("phoneNum", state.phoneNum);
            json.put("imsi", state.imsi);
            json.put("fetchTime", state.fetchTime);
            JSONObject child;
            if (state.detailInfo != null) {
                child = new JSONObject();
                child.put("result", state.detailInfo.result);
                child.put("productIdentity", state.detailInfo.productIdentity);
                child.put("stateTag", state.detailInfo.stateTag);
                child.put("stateTime", state.detailInfo.stateTime);
                child.put("message", state.detailInfo.message);
                json.put("detailInfo", child);
            }

            if (state.phoneGetResult != null) {
                child = new JSONObject();
                child.put("errCode", state.phoneGetResult.code);
                child.put("networkCode", state.phoneGetResult.flag);
                child.put("detailSource", state.phoneGetResult.freeType);
                child.put("subErrCode", state.phoneGetResult.subCode);
                child.put("ipAddr", state.phoneGetResult.requestParam);
                child.put("imsi", state.phoneGetResult.requestType);
                json.put("phoneGetResult", child);
            }

            return CryptoUtil.encrypt(json.toString());
        } catch (Throwable e) {
            return null;
        }
    }

    public static Preferences getStore() {
        // The preferences are looked up on every call, never cached.
        return ServiceRegistry.get(PrefsProvider.class).getPreferences();
    }

    public static void setDataFlag(int flag) {
        getStore().putInt(ConfigKeys.CacheKeys.dataFlag, flag);
    }

    public static void setRequestId(String id) {
        getStore().putString(ConfigKeys.CacheKeys.requestId, id);
    }

    // true while the given fetch time is still inside the configured validity period
    public static boolean isExpired(long fetchTime) {
        // The period comes from expireSeconds if it is non-zero, else from defaultExpireSeconds
        // (86400 when unset), else 604800. Example: with neither set, seconds is 86400, so a fetch
        // 2 hours ago gives 7,200,000 ms < 86,400,000 and the method returns true.
        long seconds = getStore().getLong(ConfigKeys.CacheKeys.expireSeconds, 0L);
        if (seconds == 0L) {
            seconds = getStore().getLong(ConfigKeys.CacheKeys.defaultExpireSeconds, 86400L);
        }

        if (seconds == 0L) {
            seconds = 604800L;
        }

        // A fetchTime in the future gives a negative difference, which also returns true.
        return System.currentTimeMillis() - fetchTime < seconds * 1000L;
    }

    public static long getSavedInfoId() {
        // Returns -1 when nothing was saved.
        return getStore().getLong(ConfigKeys.CacheKeys.savedInfoId, -1L);
    }

    public static OrderCheckResult2 loadResult() {
        String content = getStore().getValue(ConfigKeys.CacheKeys.result);
        // An empty or missing entry gives null without calling parseResult.
        return TextUtils.isEmpty(content) ? null : parseResult(content);
    }

    /**
     * Either slot may be missing or corrupt; parseResult then returns null and that slot is
     * skipped. Results fetched outside the current month are dropped.
     */
    public final List<OrderCheckResult2> loadResults() {
        List<OrderCheckResult2> results = new ArrayList<OrderCheckResult2>();
        try {
            String firstContent = getStore().getValue(ConfigKeys.CacheKeys.firstResult);
            String secondContent = getStore().getValue(ConfigKeys.CacheKeys.secondResult);
            OrderCheckResult2 first = parseResult(firstContent);
            OrderCheckResult2 second = parseResult(secondContent);
            if (first != null && isSameMonth(first.fetchTime)) {
                results.add(first);
            }

            if (second != null && isSameMonth(second.fetchTime)) {
                results.add(second);
            }

            // A single result needs no sort. Example: fetch times 100 and 200 sort as 200, then
            // 100; equal times keep their order because Collections.sort is stable.
            if (results.size() > 1) {
                // newest first
                Collections.sort(results, new Comparator<OrderCheckResult2>() {
                    @Override
                    public final int compare(OrderCheckResult2 o1, OrderCheckResult2 o2) {
                        if (o1.fetchTime > o2.fetchTime) {
                            return -1;
                        }
                        if (o1.fetchTime < o2.fetchTime) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        } catch (Throwable e) {
        }

        // On any failure the list holds whatever was added before it, possibly nothing.
        return results;
    }
}
