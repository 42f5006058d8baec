package com.zaltatro.common.network;

import android.text.TextUtils;

import com.zaltatro.android.voicehelper.api.DownloadListener2;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * General networking utilities: parameter signing, file download,
 * statistics record building.
 */
public class NetworkUtils {

    /**
     * Sign parameters with the given signature key.
     * <p>
     * The sign process:
     * 1. Sort keys of the map by lexicographic order
     * 2. Concatenate each key directly followed by its value
     * 3. Append sign key, then md5
     *
     * @param params   the request parameter map
     * @param signKey the signature key to append before MD5
     * @return the md5 hex string of the signed parameters
     */
    public static String signParams(Map<String, ?> params, String signKey) {
        // Preconditions: params must be non-null and signKey non-empty.
        AppUtils.checkNotNull(params);
        AppUtils.assertTrue(!TextUtils.isEmpty(signKey));
        Set<String> keys = params.keySet();
        String[] keyArray = keys.toArray(new String[keys.size()]);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String key : keyArray) {
            // There is no "=" between key and value, unlike joinSortedParams. For example {a:1,
            // b:2} with key K gives "a1b2K".
            sb.append(key).append(params.get(key));
        }
        sb.append(signKey);
        if (DebugLog.isDebug) {
            // the sign key itself is left out of the log
            DebugLog.info("zlx", "PrivateUtils sign: " + sb.substring(0, sb.length() - signKey.length()));
        }
        // The charset is fixed to UTF-8, so non-ASCII values hash the same on any device.
        return new Md5Utils().getMd5(sb.toString(), "UTF-8");
    }

    /**
     * Retrieve config values from ConfigManager, falling back to a default value
     * if none exist.
     */
    public static String[] getKeyValuesOrDefault(ConfigKey configKey, String defaultValue) {
        String[] result = getConfigValues(configKey);
        // A null or empty result is replaced by a one-element array holding defaultValue.
        return (result != null && result.length != 0) ? result : new String[]{defaultValue};
    }

    /** The configured URLs of a key, or the default one alone. */
    public static String[] getUrls(ConfigKey configKey, String defaultUrl) { return getKeyValuesOrDefault(configKey, defaultUrl); }
    public static String[] resolveUrls(ConfigKey configKey, String defaultUrl) { return getKeyValuesOrDefault(configKey, defaultUrl); }
    public static String[] getServerUrls(ConfigKey configKey, String defaultUrl) { return getKeyValuesOrDefault(configKey, defaultUrl); }
    /** The URLs that the request builder fails over between. */
    public static String[] createInterceptor(ConfigKey configKey, String defaultUrl) { return getKeyValuesOrDefault(configKey, defaultUrl); }

    /** The configured URL of a key, or the default. */
    public static String getUrl(ConfigKey key, String defaultUrl) { return getConfigOrDefault(key, defaultUrl); }
    public static String getConfigUrl(ConfigKey key, String defaultUrl) { return getConfigOrDefault(key, defaultUrl); }
    public static String getUrlOrDefault(ConfigKey key, String defaultUrl) { return getConfigOrDefault(key, defaultUrl); }
    public static String buildUrl(ConfigKey key, String defaultUrl) { return getConfigOrDefault(key, defaultUrl); }
    public static String resolveUrl(ConfigKey key, String defaultUrl) { return getConfigOrDefault(key, defaultUrl); }

    /** MD5(signKey + sorted key=value pairs + body + signKey). */
    public static String buildSignature(String signKey, Map<String, String> params, String body) {
        return signUrlWithSuffix(signKey, params, body);
    }

    @Deprecated
    public static String[] getConfigValues(ConfigKey configKey) {
        return ConfigManager.getInstance().getStringArray(configKey);
    }

    /**
     * Build an ApmRecord (response stat) from an API response.
     * Checks HTTP status code and classifies errors:
     * - E3: non-200/206 status code
     * - E2: 200/206 status with null body
     */
    public static ApmRecord buildResponseStat(c.s<?> response) {
        int httpCode = response.a();
        String errorCode = "";
        String errorType = "";
        // 206 (partial content) counts as success, just like 200.
        if (httpCode != 200 && httpCode != 206) {
            errorType = "E3";
            errorCode = "" + httpCode;
        } else if (response.d() == null) {
            errorType = "E2";
            errorCode = "" + httpCode;
        }
        ApmRecord stat = new ApmRecord();
        stat.setErrorType(errorType);
        stat.setErrorCode(errorCode);
        stat.setHttpCode(httpCode);
        return stat;
    }

    /**
     * Build an ApmRecord (error stat) from a throwable.
     * Classifies the error using ApmErrorParser with the exception code,
     * and stores diagnostic information on the stat object.
     */
    /**
     * The same record for an answer of the short-named library: E3 when it was no success, E2 when
     * its body is missing (its HTTP code isn't known here).
     */
    public static ApmRecord buildResponseStat(http.ApiResponse<?> response) {
        if (response instanceof c.s) {
            return buildResponseStat((c.s<?>) response);
        }
        ApmRecord stat = new ApmRecord();
        if (response == null || !response.isSuccessful()) {
            stat.setErrorType("E3");
        } else if (response.body() == null) {
            stat.setErrorType("E2");
        }
        return stat;
    }

    /** The record of the library's answer, which is both kinds above (its HTTP code is known). */
    public static ApmRecord buildResponseStat(c.Response<?> response) {
        return buildResponseStat((c.s<?>) response);
    }

    public static ApmRecord toApmRecord(c.s<?> response) { return buildResponseStat(response); }
    public static ApmRecord toApmRecord(Throwable throwable) { return buildErrorStat(throwable); }

    public static ApmRecord buildErrorStat(Throwable throwable) {
        int code;
        if (throwable instanceof Error) {
            // Error instances cannot use the Exception-based lookup, so they get this fixed code.
            // A Throwable that is neither an Error nor an Exception fails the cast below.
            code = 1000031;
        } else {
            code = ExceptionCodeUtil.getErrorCode((Exception) throwable);
        }
        ApmRecord stat = ApmErrorParser.createRecord(code, "");
        stat.setExceptionCode(code);
        // getMessage may return null, and null is stored as it is.
        stat.setExceptionMessage(throwable.getMessage());
        stat.setExceptionClass(throwable.getClass().getName());
        return stat;
    }

    /**
     * Hash the sorted parameters wrapped in the given key,
     * see {@link #hashSortedParams(String, Map, String)}.
     */
    public static String signUrl(String urlWithoutParams, Map<String, String> params) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.putAll(params);
        // urlWithoutParams is used as the wrapping key on both sides, and with a null extra
        // nothing is appended. putAll throws on a null params map.
        return hashSortedParams(urlWithoutParams, maps, null);
    }

    public static String signUrlWithSuffix(String signKey, Map<String, String> params, String data) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.putAll(params);
        return hashSortedParams(signKey, maps, data);
    }

    /**
     * Hash sorted parameters with MD5:
     * MD5(signKey + sorted key=value pairs + extra + signKey).
     */
    public static String hashSortedParams(String signKey, Map<String, Object> map, String extra) {
        // A null map returns "". An empty map still hashes signKey + signKey.
        if (map == null || map.size() < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = map.keySet();
        String[] keyArray = keys.toArray(new String[keys.size()]);
        Arrays.sort(keyArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        for (String key : keyArray) {
            sb.append(key).append("=").append(map.get(key));
        }
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        // A null signKey is concatenated as the text "null".
        String keyStr = signKey + sb.toString() + signKey;
        return new Md5Utils().getMd5(keyStr);
    }

    /**
     * Download the file from the response body to the given path.
     * Does not support resume.
     *
     * @param path    the local file path to save downloaded bytes
     * @param resBody the response body
     * @return true if download successful
     */
    public static boolean downloadFile(String path, okhttp3.ResponseBody resBody) {
        return downloadFileWithProgress(path, resBody, null);
    }

    public static boolean downloadFileWithProgress(String path, okhttp3.ResponseBody resBody,
                                                    DownloadListener2 listener) {
        if (resBody == null) {
            return false;
        }
        File file = new File(path);
        InputStream input = null;
        OutputStream output = null;
        try {
            if (!file.exists() && !file.createNewFile()) {
                // IllegalStateException is not caught by the IOException handler, so it reaches
                // the caller. The streams are still closed in finally.
                throw new IllegalStateException(String.format("cannot create new file %s", path));
            }
            byte[] buffer = new byte[4096];
            long total = resBody.contentLength();
            long finish = 0;
            input = resBody.byteStream();
            // FileOutputStream truncates an existing file, so every download starts from byte
            // zero.
            output = new FileOutputStream(file);
            if (listener != null) {
                listener.onStart();
            }
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                finish += len;
                if (listener != null && total > 0) {
                    // This is long arithmetic before the int cast. For example 2048 of 8192 bytes
                    // reports 25.
                    listener.onProgress((int) (finish * 100 / total));
                }
                DebugLog.debug("zlx_download", "file download: " + finish + " of " + total);
            }
            output.flush();
            if (listener != null) {
                // This is called only after all bytes are written and flushed. No listener call
                // reports a failure.
                listener.onDownloaded(file);
            }
            return true;
        } catch (IOException e) {
            // Any IOException returns false, and a partly written file is left on disk.
            return false;
        } finally {
            CursorUtils.closeQuietly(input);
            CursorUtils.closeQuietly(output);
        }
    }

    /**
     * Join a map of parameters into a string "key1=val1key2=val2..." sorted by key,
     * without separators and skipping empty keys.
     *
     * @param params the parameter map (will be sorted by key)
     * @return the joined string, or empty string if params is null/empty
     */
    public static String joinParams(Map<String, ?> params) { return joinSortedParams(params); }

    public static String joinSortedParams(Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();

        for (String key : keys) {
            // Empty keys are skipped. Null values are appended as "null".
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * Sign the given data with the default app secret key from ConfigManager.
     * Equivalent to calling signWithKey(data, "").
     */
    public static String signWithAppKey(String data) {
        return signWithKey(data, "");
    }

    /**
     * Sign the given data with MD5 of [key + data + key].
     * If {@code keyOverride} is empty, the default app secret key is used.
     *
     * @param data        the data to sign
     * @param keyOverride the signing key (or "" to use default app key)
     * @return the MD5 hex string
     */
    public static String signWithKey(String data, String keyOverride) {
        // A null or empty override selects the configured app key. For example data "x" with key
        // "k" hashes "kxk".
        String key = TextUtils.isEmpty(keyOverride)
                ? ConfigManager.getInstance().getString(ConfigKeys.APP_KEY)
                : keyOverride;
        return Md5Utils.md5Hex(key + data + key);
    }

    /**
     * Static helper: get a config value if non-empty, otherwise return default.
     */
    public static String getConfigOrDefault(ConfigKey key, String defaultValue) {
        String value = ConfigManager.getInstance().getString(key);
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    /** The signature of the joined parameters, with the app's key (signWithAppKey). */
    public static String sign(String data) {
        return signWithAppKey(data);
    }
}
