/*
 * Records client events per integer type in two named preference stores, keyed by the type as a
 * decimal string: counters go to "actionStats" as "ms&count[&size];" segments and texts go to
 * "stringStats" as "ms|text$" segments. Appends and single-entry removals first pass isEnabled,
 * which reads a config mode and a JSON map of per-type "validTime,isInstant" entries kept by
 * updateCcrConfig and saveConfigMap. The work then runs as a Runnable on one lazily made Handler.
 * getReports and getActionList parse the stores into EventRecord lists for upload, and the clear
 * and remove methods drop stored entries afterwards.
 */
package talvarix.internal;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CcrService implements TaskService {
    // 没有配置时默认开启的事件
    private static final List<Integer> DEFAULT_ENABLED_IDS;

    // 没有配置时默认即时上报的事件
    private static final List<Integer> DEFAULT_INSTANT_IDS;

    static {
        SdkLoadIndicator_58.trigger();
        // isEnabled consults this list only when the config mode is neither 1 nor -1 and the
        // stored JSON map has no key for the type.
        DEFAULT_ENABLED_IDS = new ArrayList<Integer>() {
            {
                add(410008);
                add(410009);
            }
        };
        // isInstantReport consults this list only when the stored JSON map has no key for the
        // type. A listed type is instant only if its second field is 1.
        DEFAULT_INSTANT_IDS = new ArrayList<Integer>() {
            {
                add(410008);
                add(410009);
            }
        };
    }

    /**
     * Both stores key entries by the type in decimal, so 410008 becomes "410008". The parse
     * methods turn the key back into a number with Integer.valueOf.
     */
    static String keyOf(int i) {
        return String.valueOf(i);
    }

    private static Preferences getActionStats() {
        return ServiceRegistry.get(PrefsProvider.class).getNamedPreferences("actionStats");
    }

    private static Preferences getStringStats() {
        return ServiceRegistry.get(PrefsProvider.class).getNamedPreferences("stringStats");
    }

    /**
     * Turns each "ms|text$ms|text$" value into one EventRecord per well-formed segment, with the
     * key as type, the stamp cut to whole seconds and the text as the only value. Non-String
     * values, and values whose first "$" is absent or at index 0, are skipped. A parse failure
     * drops the rest of that key's segments but keeps those already added. Example: key "7"
     * holding "5000|a$6000|b$" yields (7, 5, [a]) and (7, 6, [b]).
     */
    private static ArrayList<EventRecord> parseStringStats(Preferences preferences) {
        String[] split;
        ArrayList<EventRecord> arrayList = new ArrayList<EventRecord>();
        Map<String, ?> all = preferences.getAll();
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                try {
                    String str = entry.getKey();
                    Object value = entry.getValue();
                    if (value != null) {
                        if (value instanceof String) {
                            String str2 = (String) value;
                            if (str2.indexOf("$") <= 0) {
                                continue;
                            }
                            int intValue = Integer.valueOf(str).intValue();
                            if ((split = str2.split("\\$")) != null && split.length > 0) {
                                for (String str3 : split) {
                                    String[] split2 = str3.split("\\|");
                                    // A segment with no "|" or with more than one is skipped, so a
                                    // text that itself contains "|" is never reported.
                                    if (split2 != null && split2.length == 2) {
                                        long longValue = Long.valueOf(split2[0]).longValue();
                                        String str4 = split2[1];
                                        EventRecord eventRecord = new EventRecord();
                                        eventRecord.type = intValue;
                                        eventRecord.timestamp = (int) (longValue / 1000);
                                        eventRecord.values = new ArrayList();
                                        eventRecord.values.add(str4);
                                        arrayList.add(eventRecord);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Decides whether an event skips storage and goes straight to EventBatcher. With no readable
     * JSON map, or no key for the type, it falls back to DEFAULT_INSTANT_IDS. With a key present,
     * the value needs at least two comma fields and a second field of 1: "2000,1" is instant,
     * while "2000,0" and "2000" are not. It ignores both the validTime field and the config mode.
     * Any failure yields false.
     */
    static boolean isInstantReport(int i) {
        try {
            KcStore.getInstance();
            String string = KcStore.getString(ConfigKeys.CcrKeys.ignoredCodesKey);
            JSONObject jSONObject = null;
            boolean z = false;
            if (!TextUtils.isEmpty(string)) {
                try {
                    jSONObject = new JSONObject(string);
                    z = jSONObject.has(String.valueOf(i));
                } catch (Throwable t) {
                    Logger.reportError();
                }
            }
            if (!z) {
                return DEFAULT_INSTANT_IDS.contains(i);
            }
            String[] split = jSONObject.optString(String.valueOf(i), "").split(",");
            if (split.length < 2) {
                return false;
            }
            return Integer.valueOf(split[1]).intValue() == 1;
        } catch (Throwable t2) {
            Logger.reportError();
            return false;
        }
    }

    private static boolean isDisabled(int i) {
        return !isEnabled(i);
    }

    /**
     * Feeds every String value of the action store through parseRecords, then keeps only records
     * with a positive count via convertRecords. A null store gives null rather than an empty list.
     * A key that is not an integer is skipped without affecting the other keys.
     */
    private static ArrayList<EventRecord> parseActionStats(Preferences preferences) {
        if (preferences == null) {
            return null;
        }
        ArrayList<StatRecord> statRecords = new ArrayList<StatRecord>();
        Map all = null;
        try {
            all = preferences.getAll();
        } catch (Exception ignored) {
        }
        if (all != null) {
            for (Map.Entry entry : (Iterable<Map.Entry>) all.entrySet()) {
                try {
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        ArrayList<StatRecord> parsed = parseRecords(Integer.valueOf(key), (String) value);
                        statRecords.addAll(parsed);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return convertRecords(statRecords);
    }

    /**
     * Mode 1 enables every type and mode -1 disables every type. Any other mode looks the type up
     * in the stored JSON map and falls back to DEFAULT_ENABLED_IDS when the type is absent or the
     * map cannot be parsed. A listed type stays enabled only while its first field, a millisecond
     * time, is later than now. Once that time has passed the key is removed (unless it is -1) and
     * the map is written back, so this call returns false and later calls use the default list.
     * Example: "2000,1" with now at 5000 is removed and the call returns false.
     */
    private static boolean isEnabled(int i) {
        KcStore.getInstance();
        int i2 = KcStore.getInt(ConfigKeys.CcrKeys.configMode);
        if (i2 == 1) {
            return true;
        }
        if (i2 == -1) {
            return false;
        }
        try {
            KcStore.getInstance();
            String string = KcStore.getString(ConfigKeys.CcrKeys.ignoredCodesKey);
            boolean z = false;
            JSONObject jSONObject = null;
            if (!TextUtils.isEmpty(string)) {
                try {
                    jSONObject = new JSONObject(string);
                    z = jSONObject.has(String.valueOf(i));
                } catch (Throwable t) {
                    Logger.reportError();
                }
            }
            if (!z) {
                return DEFAULT_ENABLED_IDS.contains(i);
            }
            String[] split = jSONObject.optString(String.valueOf(i), "").split(",");
            // An entry with fewer than two fields disables the type and leaves the stored map as
            // it is.
            if (split.length < 2) {
                return false;
            }
            long longValue = Long.valueOf(split[0]).longValue();
            if (longValue > System.currentTimeMillis()) {
                return true;
            }
            if (longValue != -1) {
                jSONObject.remove(String.valueOf(i));
            }
            KcStore.getInstance();
            KcStore.putString(ConfigKeys.CcrKeys.ignoredCodesKey, jSONObject.toString());
            return false;
        } catch (Throwable t2) {
            Logger.reportError();
        }
        return false;
    }

    /**
     * Keeps each text at most once per type: if a segment with the same text exists, its stamp is
     * replaced by now; otherwise a new "now|text$" segment is appended. Instant types go to
     * EventBatcher instead, and a null or empty text stores nothing. The value is written only if
     * it stays within 16384 characters, so a full value is left unchanged. Example:
     * "1000|a$2000|b$" with text "a" at 3000 becomes "3000|a$2000|b$".
     */
    private void appendEntry(Preferences preferences, int i, String str) {
        if (!isDisabled(i)) {
            postTask(new Runnable() {
                public final void run() {
                    try {
                        if (CcrService.isInstantReport(i)) {
                            EventBatcher.report(i, str);
                        } else if (str != null && str.length() > 0) {
                            String key = CcrService.keyOf(i);
                            String string = preferences.getString(key, null);
                            String valueOf = String.valueOf(System.currentTimeMillis());
                            boolean z = true;
                            if (TextUtils.isEmpty(string)) {
                                string = valueOf + "|" + str + "$";
                            } else {
                                z = false;
                                ArrayList<Pair<String, String>> arrayList = new ArrayList<Pair<String, String>>();
                                // Segments are parsed only when "$" occurs past index 0. Otherwise
                                // no match can be found, and the text is appended to the existing
                                // value.
                                if (string.indexOf("$") > 0) {
                                    String[] split = string.split("\\$");
                                    if (split != null && split.length > 0) {
                                        for (String str : split) {
                                            String[] split2 = str.split("\\|");
                                            if (split2 != null && split2.length == 2) {
                                                arrayList.add(new Pair(split2[0], split2[1]));
                                            }
                                        }
                                    }
                                }
                                Iterator it = arrayList.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        Pair pair = (Pair) it.next();
                                        if (((String) pair.second).equals(str)) {
                                            String str2 = (String) pair.first;
                                            String str3 = str;
                                            z = true;
                                            // String.replace swaps the exact old segment in place,
                                            // so only the stamp changes and the segment order is
                                            // kept.
                                            string = string.replace(str2 + "|" + ((String) pair.second) + "$", valueOf + "|" + str3 + "$");
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (!z) {
                                    string = string + valueOf + "|" + str + "$";
                                }
                            }
                            if (string.length() <= 16384) {
                                preferences.putString(key, string);
                            }
                        }
                    } catch (Throwable unused) {
                    }
                }
            });
        }
    }

    /**
     * Keeps only records with a positive count and maps each one to an EventRecord with the stamp
     * in whole seconds. A size of 0 leaves sizes unset; any other size becomes the single element
     * of sizes. Example: (4500 ms, count 1, size 0) becomes (4 s, status 1, no sizes).
     */
    private static ArrayList<EventRecord> convertRecords(ArrayList<StatRecord> arrayList) {
        ArrayList<EventRecord> arrayList2 = new ArrayList<EventRecord>();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            StatRecord statRecord = (StatRecord) it.next();
            if (statRecord.status > 0) {
                EventRecord eventRecord = new EventRecord();
                eventRecord.type = statRecord.type;
                eventRecord.timestamp = (int) (statRecord.timestamp / 1000);
                eventRecord.status = statRecord.status;
                if (statRecord.size != 0) {
                    eventRecord.sizes = new ArrayList();
                    eventRecord.sizes.add(statRecord.size);
                }
                arrayList2.add(eventRecord);
            }
        }
        return arrayList2;
    }

    /**
     * Finds the first segment whose text equals the given text, cuts that exact segment out of the
     * value and writes back only if a match was found. It does not check isInstantReport or any
     * length limit. Example: "1000|a$2000|b$" with text "a" becomes "2000|b$".
     */
    private void removeEntry(Preferences preferences, int i, String str) {
        if (!isDisabled(i)) {
            postTask(new Runnable() {
                public final void run() {
                    try {
                        if (str != null && str.length() > 0) {
                            String key = CcrService.keyOf(i);
                            String string = preferences.getString(key, null);
                            if (!TextUtils.isEmpty(string)) {
                                boolean z = false;
                                ArrayList<Pair<String, String>> arrayList = new ArrayList<Pair<String, String>>();
                                if (string.indexOf("$") > 0) {
                                    String[] split = string.split("\\$");
                                    if (split != null && split.length > 0) {
                                        for (String str : split) {
                                            String[] split2 = str.split("\\|");
                                            if (split2 != null && split2.length == 2) {
                                                arrayList.add(new Pair(split2[0], split2[1]));
                                            }
                                        }
                                    }
                                }
                                Iterator it = arrayList.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        Pair pair = (Pair) it.next();
                                        if (((String) pair.second).equals(str)) {
                                            String str2 = (String) pair.first;
                                            z = true;
                                            string = string.replace(str2 + "|" + ((String) pair.second) + "$", "");
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (z) {
                                    preferences.putString(key, string);
                                }
                            }
                        }
                    } catch (Throwable th) {
                    }
                }
            });
        }
    }

    /**
     * Creates the Handler on the HandlerThread2 looper on first use and posts to it. If creation
     * fails, the handler stays null, this runnable is dropped and the next call tries again.
     * Posted tasks share one looper, so they run one at a time in posting order, and the
     * read-modify-write of a store value in one task does not interleave with another posted task.
     */
    private void postTask(Runnable runnable) {
        if (this.handler == null) {
            try {
                this.handler = new Handler(ServiceRegistry.get(HandlerThread2.class).getLooper());
            } catch (Throwable th) {
            }
        }
        if (this.handler != null) {
            this.handler.post(runnable);
        }
    }


    /**
     * Shared by every posted task and null until postTask manages to create it. The two clear
     * methods read it to decide whether to run inline.
     */
    private Handler handler = null;

    /**
     * 将记录拼接成 时间戳&次数[&值]; 形式的字符串
     */
    public static String encodeRecords(ArrayList<StatRecord> records) {
        // A record becomes "ms&count;", or "ms&count&size;" when size is nonzero. For example,
        // (1000, 1, 5) and (2000, 1, 0) give "1000&1&5;2000&1;", the form parseRecords reads back.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < records.size(); i++) {
            buffer.append(records.get(i).timestamp);
            buffer.append("&");
            buffer.append(records.get(i).status);
            if (records.get(i).size != 0) {
                buffer.append("&");
                buffer.append(records.get(i).size);
            }
            buffer.append(";");
        }
        return buffer.toString();
    }

    /**
     * 我们拿到是一串时间戳和次数的隔离字符串，将此字符串转为ArrayList
     *
     * @param records 实例:1878286646&000&0;
     */
    private static ArrayList<StatRecord> parseRecords(int type, String records) {
        // Walks the string one ";"-terminated segment at a time. A segment without "&" is skipped,
        // a stamp of 0 is replaced by now, and a segment with only one "&" sets no size. A number
        // format error ends the walk and returns the records parsed so far, and text after the
        // last ";" is ignored. Example with type 7: "1000&1&5;2000&1;" gives stamps 1000 and 2000,
        // both with count 1, the first with size 5.
        ArrayList<StatRecord> arrayList = new ArrayList<StatRecord>();
        if (records == null) {
            return arrayList;
        }
        try {
            while (true) {
                int pos = records.indexOf(";");
                if (pos == -1) {
                    return arrayList;
                }
                StatRecord statRecord = new StatRecord();
                String oneRecord = records.substring(0, pos);
                if (oneRecord.indexOf("&") != -1) {
                    statRecord.type = type;
                    statRecord.timestamp = Long.parseLong(oneRecord.substring(0, oneRecord.indexOf("&")));
                    if (statRecord.timestamp == 0) {
                        statRecord.timestamp = System.currentTimeMillis();
                    }
                    oneRecord = oneRecord.substring(oneRecord.indexOf("&") + 1);
                    if (oneRecord.indexOf("&") != -1) {
                        statRecord.status = Integer.parseInt(oneRecord.substring(0, oneRecord.indexOf("&")));
                        statRecord.size = Integer.parseInt(oneRecord.substring(oneRecord.indexOf("&") + 1));
                    } else {
                        statRecord.status = Integer.parseInt(oneRecord);
                    }
                    arrayList.add(statRecord);
                }
                //如果进入了此语句，说明整串的结尾，那么要处理后退出
                if (pos == records.length()) {
                    return arrayList;
                }
                // 去掉已处理的一段，用剩下的部分进行下一次处理
                records = records.substring(pos + 1);
            }
        } catch (Exception ignored) {
        }
        return arrayList;
    }

    @Override
    public final ArrayList<EventRecord> getReports() {
        // Returns null only when the named action store itself is null.
        return parseActionStats(getActionStats());
    }

    @Override
    public final void reportStat(int type) {
        // Counts one occurrence with size 0, which encodeRecords leaves out of the stored segment.
        saveStat(type, 0);
    }

    /**
     * Appends one "now&1[&size];" segment for the type, so repeated reports grow the value instead
     * of raising one counter. Instant types skip storage and go to EventBatcher with a one-element
     * array holding null. The 8192-character limit is checked on the old value before appending,
     * so a stored value can end just above 8192, after which further reports for that type are
     * dropped.
     */
    private void saveStat(final int type, final int size) {
        if (!isDisabled(type)) {
            postTask(new Runnable() {
                public final void run() {
                    try {
                        if (CcrService.isInstantReport(type)) {
                            String[] strArr = new String[1];
                            strArr[0] = null;
                            EventBatcher.report(type, strArr);
                            return;
                        }
                        String key = CcrService.keyOf(type);
                        long currentTimeMillis = System.currentTimeMillis();
                        String stat = CcrService.getActionStats().getString(key, null);
                        if (stat == null || stat.length() <= 8192) {
                            ArrayList<StatRecord> arrayList = new ArrayList<StatRecord>();
                            StatRecord statRecord = new StatRecord();
                            statRecord.type = type;
                            statRecord.timestamp = currentTimeMillis;
                            statRecord.status = 1;
                            statRecord.size = size;
                            arrayList.add(statRecord);
                            String encodeRecords = CcrService.encodeRecords(arrayList);
                            if (encodeRecords != null) {
                                StringBuilder sb = new StringBuilder();
                                if (stat != null) {
                                    sb.append(stat);
                                }
                                sb.append(encodeRecords);
                                CcrService.getActionStats().putString(key, sb.toString());
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }

    @Override
    public final void reportStatValue(int type, int value) {
        // The value goes into the segment's size field, so a value of 0 is stored exactly like
        // reportStat.
        saveStat(type, value);
    }

    @Override
    public final void recordActionText(int type, String text) {
        // Unlike appendAction, every call appends a new "now|text$" segment, even when the same
        // text is already stored. reset is false, so the old value is always extended, and the
        // write is skipped when the result would exceed 16384 characters.
        if (isDisabled(type)) {
            return;
        }
        try {
            // The store is fetched on the calling thread and captured by the posted task.
            final Preferences prefs = getStringStats();
            if (!isDisabled(type)) {
                final boolean reset = false;
                postTask(new Runnable() {
                    public final void run() {
                        try {
                            if (CcrService.isInstantReport(type)) {
                                EventBatcher.report(type, text);
                            } else if (text != null && text.length() > 0) {
                                String key = CcrService.keyOf(type);
                                String string = prefs.getString(key, null);
                                if (string == null || reset) {
                                    string = "";
                                }
                                StringBuilder sb = new StringBuilder();
                                sb.append(string);
                                sb.append(System.currentTimeMillis());
                                sb.append("|");
                                sb.append(text);
                                sb.append("$");
                                if (sb.length() <= 16384) {
                                    prefs.putString(key, sb.toString());
                                }
                            }
                        } catch (Throwable unused) {
                        }
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void updateCcrConfig(List<String> list) {
        // Element 0 must be the config mode as a decimal integer. Each later non-empty element
        // must be a JSON object with an "emids" int array, a "validTime" long and an optional
        // "isInstant" int that defaults to 0. Every listed id maps to "validTime,isInstant", and a
        // later element overwrites an earlier one for the same id. Example:
        // {"emids":[5,6],"validTime":9000,"isInstant":1} maps both 5 and 6 to "9000,1". A bad mode
        // or a bad element is logged and skipped.
        if (list != null && list.size() != 0) {
            try {
                String str = list.get(0);
                try {
                    setConfigMode(Integer.valueOf(str).intValue());
                } catch (Throwable th) {
                    Logger.reportError();
                }
                if (list.size() != 1) {
                    HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
                    for (int i = 1; i < list.size(); i++) {
                        try {
                            if (!TextUtils.isEmpty(list.get(i))) {
                                JSONObject jSONObject = new JSONObject(list.get(i));
                                JSONArray jSONArray = jSONObject.getJSONArray("emids");
                                long j = jSONObject.getLong("validTime");
                                int optInt = jSONObject.optInt("isInstant");
                                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                    hashMap.put(Integer.valueOf(jSONArray.getInt(i2)), "" + j + "," + optInt);
                                }
                            }
                        } catch (Throwable th2) {
                            Logger.reportError("ccrService", th2);
                        }
                    }
                    // Runs only when there is more than one element, and it still runs when every
                    // later element failed, in which case the map is empty and no keys change.
                    saveConfigMap(hashMap);
                }
            } catch (Throwable th3) {
                Logger.reportError("ccrService", th3);
            }
        }
    }

    @Override
    public final void saveConfigMap(Map<Integer, String> map) {
        // Merges into the JSON object stored under ignoredCodesKey: keys missing from the map are
        // kept, and keys in the map take its value. An unreadable stored string is logged and
        // replaced by a new object that holds only the map's entries.
        try {
            KcStore.getInstance();
            String string = KcStore.getString(ConfigKeys.CcrKeys.ignoredCodesKey);
            JSONObject jSONObject = null;
            if (!TextUtils.isEmpty(string)) {
                try {
                    jSONObject = new JSONObject(string);
                } catch (Throwable t) {
                    Logger.reportError();
                }
            }
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                jSONObject.put("" + entry.getKey(), entry.getValue());
            }
            KcStore.getInstance();
            KcStore.putString(ConfigKeys.CcrKeys.ignoredCodesKey, jSONObject.toString());
        } catch (Throwable t) {
            Logger.reportError();
        }
    }

    @Override
    public final int getConfigMode() {
        KcStore.getInstance();
        return KcStore.getInt(ConfigKeys.CcrKeys.configMode);
    }

    @Override
    public final void appendItem(int type) {
        // appendItem and removeItem use the fixed text "1", so a type holds at most one such
        // segment, and its stamp records the last append.
        appendAction(type, "1");
    }

    @Override
    public final void appendAction(final int type, final String subtype) {
        appendEntry(getStringStats(), type, subtype);
    }

    @Override
    public final void removeItem(int type) {
        removeAction(type, "1");
    }

    @Override
    public final void removeAction(int type, String subtype) {
        removeEntry(getStringStats(), type, subtype);
    }

    @Override
    public final void clearStringStats() {
        // Posting keeps the clear behind earlier posted writes. When no handler could be made, the
        // clear runs inline on the calling thread instead.
        Runnable clear = new Runnable() {
            public final void run() {
                CcrService.getStringStats().clear();
            }
        };
        postTask(clear);
        if (this.handler == null) {
            clear.run();
        }
    }

    @Override
    public final void clearActionStats() {
        Runnable clear = new Runnable() {
            public final void run() {
                CcrService.getActionStats().clear();
            }
        };
        postTask(clear);
        if (this.handler == null) {
            clear.run();
        }
    }

    @Override
    public final void removeActionStat(int type) {
        // Runs on the calling thread rather than through postTask and skips the enabled check. It
        // removes every stored record of that type at once.
        getActionStats().remove(String.valueOf(type));
    }

    @Override
    public final void removeStringStat(int type) {
        // Like removeActionStat, this drops the whole text value for the type right away.
        getStringStats().remove(String.valueOf(type));
    }

    @Override
    public final void setConfigMode(int mode) {
        KcStore.getInstance();
        KcStore.putInt(ConfigKeys.CcrKeys.configMode, mode);
        if (mode == -1) {
            KcStore.getInstance();
            KcStore.putString(ConfigKeys.CcrKeys.ignoredCodesKey, null);
        }
    }

    @Override
    public final ArrayList<EventRecord> getActionList() {
        // Each stored text becomes its own record, without count or size fields.
        return parseStringStats(getStringStats());
    }
}
