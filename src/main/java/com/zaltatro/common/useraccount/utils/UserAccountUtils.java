package com.zaltatro.common.useraccount.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the account requests and screens: the app's version as the servers want it, the
 * request parameters as JSON or as a query string, the request key, and the checks and texts of
 * the user's nickname, password, gender and birthday.
 */
public final class UserAccountUtils {

    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    private UserAccountUtils() {
    }

    // ---- the app's version

    /** The app's version code, which the servers take as "clientver". */
    public static int getClientVersion(Context context) {
        return DisplayUtils.getVersionCode(context);
    }

    public static int getVersionCode(Context context) { return getClientVersion(context); }
    public static int getClientVer(Context context) { return getClientVersion(context); }
    public static int getAppVersion(Context context) { return getClientVersion(context); }
    public static int getVersion(Context context) { return getClientVersion(context); }
    public static int getTvValue(Context context) { return getClientVersion(context); }
    public static int getAccountType(Context context) { return getClientVersion(context); }

    public static String getVersionName(Context context) {
        return DisplayUtils.getVersionName(context);
    }

    // ---- parameters

    /** The parameters as the text of a JSON object. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String mapToJson(Map params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    @SuppressWarnings("rawtypes")
    public static String toJsonString(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String toJson(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String encode(Map params) { return mapToJson(params); }
    public static String encode(JSONObject json) { return json == null ? "{}" : json.toString(); }
    @SuppressWarnings("rawtypes")
    public static String joinParams(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String toParamString(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String buildParams(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String encodeParams(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String hashParams(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String buildParamString(Map params) { return mapToJson(params); }
    @SuppressWarnings("rawtypes")
    public static String buildQuery(Map params) { return mapToJson(params); }

    /** The parameters as a query string, "a=1&b=2", each value URL-encoded in UTF-8. */
    @SuppressWarnings("rawtypes")
    public static String mapToQueryString(Map params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=');
                Object value = entry.getValue();
                try {
                    sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("rawtypes")
    public static String toQueryString(Map params) { return mapToQueryString(params); }

    // ---- the request key

    /** The key of a request: the MD5 (lower-case hex) of appid, secret, client version and client time, joined. */
    public static String generateKey(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return Md5Utils.md5(String.valueOf(appId) + secret + clientVersion + clientTime);
    }

    public static String buildKey(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return generateKey(appId, secret, clientVersion, clientTime);
    }

    public static String getKey(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return generateKey(appId, secret, clientVersion, clientTime);
    }

    public static String getSignKey(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return generateKey(appId, secret, clientVersion, clientTime);
    }

    public static String createSignature(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return generateKey(appId, secret, clientVersion, clientTime);
    }

    public static String createKey(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return generateKey(appId, secret, clientVersion, clientTime);
    }

    // ---- account, nickname and password

    /** An account name as typed, without the spaces that a pasted phone number may carry. */
    public static String normalizeAccount(String account) {
        return account == null ? "" : account.replaceAll("\\s+", "");
    }

    /** A nickname's length: an ASCII character counts half, any other one. */
    public static double getTextLength(CharSequence text) {
        double length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += text.charAt(i) < 128 ? 0.5 : 1;
            }
        }
        return length;
    }

    /**
     * Whether a password holds a character that passwords may not: one outside the printable
     * ASCII ones from '!' to '~' (a space, a Chinese character). With pwdKey above 0 the field
     * holds each character XORed with it, so each is XORed back first.
     */
    public static boolean hasForbiddenChars(CharSequence password, int pwdKey) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (pwdKey > 0) {
                c = (char) (c ^ pwdKey);
            }
            if (c < '!' || c > '~') {
                return true;
            }
        }
        return false;
    }

    public static boolean isWeakPassword(CharSequence password, int pwdKey) {
        return hasForbiddenChars(password, pwdKey);
    }

    // ---- gender and birthday

    /** "男" for gender 1, "女" for 0, else the default. */
    public static String formatAccountName(int gender, String defaultText) {
        if (gender == 1) {
            return "男";
        }
        if (gender == 0) {
            return "女";
        }
        return defaultText;
    }

    /** The date of a "yyyy-MM-dd" birthday, or null. */
    public static Calendar parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(birthday));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The full years between a "yyyy-MM-dd" birthday and a "yyyy-MM-dd" date; 0 if either can't be read. */
    public static int getAge(String currentDate, String birthday) {
        Calendar now = parseBirthday(currentDate);
        Calendar born = parseBirthday(birthday);
        if (now == null || born == null) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** The age today of a "yyyy-MM-dd" birthday, as text; "" if it can't be read. */
    public static String formatAge(int birthdayType, String birthday) {
        if (parseBirthday(birthday) == null) {
            return "";
        }
        String today = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
        return String.valueOf(getAge(today, birthday));
    }

    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /** The star sign of a birthday, or the default when there is none. */
    public static String getConstellation(Calendar birthday, String defaultText) {
        if (birthday == null) {
            return defaultText;
        }
        int month = birthday.get(Calendar.MONTH);
        int day = birthday.get(Calendar.DAY_OF_MONTH);
        return day < SIGN_START_DAY[month] ? SIGNS[month] : SIGNS[month + 1];
    }

    /**
     * The APM record of a failed request: error type "E" + type (1 client, 2 data, 3 HTTP, and so
     * on, as the APM reports number them) and the failure code.
     */
    public static ApmRecord getApmRecord(String errorCode, int type) {
        return new ApmRecord("E" + type, errorCode);
    }

    /**
     * The code a web page gets for a failed payment or load answered with the given SDK or
     * request code: 100000 plus the code's size, as the pages' own codes (100009 cancelled,
     * 100013 unreadable answer) are numbered.
     */
    public static int getErrorCode(int code) {
        return 100000 + Math.abs(code);
    }

    /** As {@link #getErrorCode(int)} for the first number in the text (an error page's body); 100000 without one. */
    public static int getErrorCode(String text) {
        if (text != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{1,9}").matcher(text);
            if (m.find()) {
                return getErrorCode(Integer.parseInt(m.group()));
            }
        }
        return getErrorCode(0);
    }

    /** {@link #getErrorCode(int)} as the text that the pay status call hands the page. */
    public static String getPayErrorCode(int code) {
        return String.valueOf(getErrorCode(code));
    }

    /**
     * The generation of a "yyyy-MM-dd" birthday by half decade ("95后" for 1995 to 1999, "00后" for
     * 2000 to 2004); "" when the birthday or its month ("08") can't be read.
     */
    public static String getMusicAge(String birthday, String birthMonth) {
        if (TextUtils.isEmpty(birthday) || TextUtils.isEmpty(birthMonth) || birthday.length() < 4) {
            return "";
        }
        try {
            int year = Integer.parseInt(birthday.substring(0, 4));
            return String.format(Locale.US, "%02d后", (year % 100) / 5 * 5);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
