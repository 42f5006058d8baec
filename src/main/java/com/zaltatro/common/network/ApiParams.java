package com.zaltatro.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.babu.util.StreamUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.wequick.small.g_2;
import net.wequick.small.h;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent builder for API request parameters with signing.
 */
public final class ApiParams {

    /**
     * This is the one mutable map that every put and sign method writes into. getParams and the
     * sign methods return this same map, so later puts also change what callers already hold.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private ApiParams() {}

    /** Create a new empty ApiParams builder. */
    public static ApiParams create() {
        return new ApiParams();
    }

    /**
     * Sign all accumulated parameters with the configured app key, appending
     * {@code data} to the sorted parameters, and store the result under the
     * "signature" key.
     *
     * @param data string appended after the sorted parameters
     * @return the accumulated parameters
     */
    public Map<String, String> sign(String data) {
        // An empty appKey makes signWithKey use the configured app key, so the result is
        // MD5(appKey + sortedParams + data + appKey).
        return signParams(data, "");
    }

    /**
     * Sign all accumulated parameters with extra data appended after the sorted
     * parameters, wrapped in the given key, and store under "signature".
     *
     * @param extraData  additional string appended after the sorted parameters
     * @param appKey     the signing key, or empty for the configured app key
     * @return the accumulated parameters
     */
    public Map<String, String> signParams(String extraData, String appKey) {
        if (this.params != null) {
            StringBuilder sb = new StringBuilder();
            // The sorted string includes any "signature" key left by an earlier sign call, so
            // signing the same builder twice hashes the old signature into the new one.
            String sorted = NetworkUtils.joinSortedParams(this.params);
            sb.append(sorted);
            sb.append(extraData);
            String md5 = NetworkUtils.signWithKey(sb.toString(), appKey);
            // This is stored after hashing, so a run's own signature is never part of its input.
            params.put("signature", md5);
        }
        return params;
    }

    /** Return the current accumulated parameters (the live map, not a copy). */
    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> build() { return getParams(); }
    public Map<String, String> toMap() { return getParams(); }

    public ApiParams withCommonParams(String... keys) { return putCommonParams(keys); }
    public ApiParams appIdKeys(String... key) { return putAppId(key); }
    public ApiParams putTokenKeys(String... key) { return putToken(key); }
    public ApiParams addClientVer(String... key) { return putClientVer(key); }
    public ApiParams addClientTime(String... key) { return putClientTime(key); }
    public ApiParams addMid(String... key) { return putMid(key); }
    public ApiParams addDfid(String... key) { return putDfid(key); }
    public ApiParams sign() { return signCurrent(); }
    public ApiParams addClientVersion(String... key) { return putClientVer(key); }
    public ApiParams withClientVer(String... key) { return putClientVer(key); }
    public ApiParams putUuidDefault(String... key) { return putUuid(key); }
    public ApiParams clientVerKeys(String... key) { return putClientVer(key); }
    public ApiParams clientTimeKey(String... key) { return putClientTime(key); }
    public ApiParams midKey(String... key) { return putMid(key); }
    public ApiParams dfidKey(String... key) { return putDfid(key); }
    /** The client's id and the time of the request: appid and clienttime. */
    public ApiParams putBaseParams() { return putAppId().putClientTime(); }
    /** The app's version: clientver (or the key given). */
    public ApiParams putVersionParams(String... key) { return putClientVer(key); }
    /** The device: mid (or the key given). */
    public ApiParams putDeviceParams(String... key) { return putMid(key); }
    /** The signed-in user: userid and token. */
    public ApiParams putUserParams(String... key) { return putUid().putToken(); }
    public ApiParams putAppVersion() { return putClientVer(); }
    public ApiParams addAppId(String... key) { return putAppId(key); }
    public ApiParams appId(String... key) { return putAppId(key); }
    public ApiParams withAppId(String... key) { return putAppId(key); }
    public ApiParams withClientTime(String... key) { return putClientTime(key); }
    public ApiParams withMid(String... key) { return putMid(key); }
    public ApiParams withUserId(String... key) { return putUid(key); }
    public ApiParams withToken(String... key) { return putToken(key); }
    public ApiParams addUserId(String... key) { return putUid(key); }
    public ApiParams putUserId(String... key) { return putUid(key); }
    public ApiParams addToken(String... key) { return putToken(key); }
    public ApiParams add(String key, String value) { return putParam(key, value); }
    public ApiParams put(String key, String value) { return putParam(key, value); }
    public ApiParams addSignature() { return signCurrent(); }
    public ApiParams withBody(String body) { return signWithExtra(body); }
    public ApiParams setBody(String body) { return signWithExtra(body); }

    // ==================== put helpers ====================

    private String keyOrDefault(String defaultKey, String... custom) {
        // Only the first custom name is used. A null or empty array keeps the default, and extra
        // names are ignored.
        return (custom != null && custom.length != 0) ? custom[0] : defaultKey;
    }

    /** Put "appid" from ConfigManager. */
    public ApiParams putAppId(String... key) {
        String appId = ConfigManager.getInstance().getString(AppConstants.APP_ID);
        params.put(keyOrDefault("appid", key), appId);
        return this;
    }

    /** Put "token" from login account name. */
    public ApiParams putToken(String... key) {
        String token = UserPrefs.getLoginAccountName();
        params.put(keyOrDefault("token", key), token);
        return this;
    }

    /** Put "clientver" from DisplayUtils. */
    public ApiParams putClientVer(String... key) {
        int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        params.put(keyOrDefault("clientver", key), String.valueOf(clientVer));
        return this;
    }

    /** Put "version" from DisplayUtils. */
    public ApiParams putVersion(String... key) {
        int ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        params.put(keyOrDefault("version", key), String.valueOf(ver));
        return this;
    }

    /** Put "mid" via DisplayUtils.getMid. */
    public ApiParams putMid(String... key) {
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        params.put(keyOrDefault("mid", key), mid);
        return this;
    }

    /** Put "mid" via DisplayUtils.getAlternateMid (alternate MID method). */
    public ApiParams putMidAlt(String... key) {
        String mid = DisplayUtils.getAlternateMid(KGCommonApplication.getContext());
        params.put(keyOrDefault("mid", key), mid);
        return this;
    }

    /** Put "clienttime" as current epoch seconds string. */
    public ApiParams putClientTime(String... key) {
        // Integer division truncates to whole seconds, so 1234567 ms becomes "1234".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put(keyOrDefault("clienttime", key), time);
        return this;
    }

    /** Put "uuid" from PreferenceManager2. */
    public ApiParams putUuid(String... key) {
        String uuid = PreferenceManager2.getInstance().getUuid();
        params.put(keyOrDefault("uuid", key), uuid);
        return this;
    }

    /** Put "area_code " from user prefs. */
    public ApiParams putAreaCode(String... key) {
        String area = UserPrefs.getKey80Value();
        // The default key is used exactly as written, trailing space included, both in the map and
        // in any signing string.
        params.put(keyOrDefault("area_code ", key), area);
        return this;
    }

    /** Put "uid" from UserPrefs. */
    public ApiParams putUid(String... key) {
        long uid = UserPrefs.getUserId();
        params.put(keyOrDefault("uid", key), String.valueOf(uid));
        return this;
    }

    /** Put "dfid" from PreferenceManager2, defaulting to "-" if empty. */
    public ApiParams putDfid(String... key) {
        String dfid = PreferenceManager2.getInstance().getDfid();
        // A null or empty dfid is sent as "-", so the key always carries a non-empty value.
        params.put(keyOrDefault("dfid", key), TextUtils.isEmpty(dfid) ? "-" : dfid);
        return this;
    }

    /** Put "deviceid" from PreferenceManager2. */
    public ApiParams putDeviceId(String... key) {
        // The value comes from getUuid, the same source as putUuid. Only the key name differs.
        String deviceId = PreferenceManager2.getInstance().getUuid();
        params.put(keyOrDefault("deviceid", key), deviceId);
        return this;
    }

    /** Put "channelID" from DisplayUtils. */
    public ApiParams putChannelId(String... key) {
        String channel = DisplayUtils.getChannelId(KGCommonApplication.getContext());
        params.put(keyOrDefault("channelID", key), channel);
        return this;
    }

    /** Put "platform" = "1005". */
    public ApiParams putPlatformCode1005(String... key) {
        params.put(keyOrDefault("platform", key), "1005");
        return this;
    }

    /** Put "platform" = "1". */
    public ApiParams putPlatformCode1(String... key) {
        params.put(keyOrDefault("platform", key), "1");
        return this;
    }

    /** Put "platform" = "0". */
    public ApiParams putPlatformCode0(String... key) {
        params.put(keyOrDefault("platform", key), "0");
        return this;
    }

    /** Put "imei" from DisplayUtils.getImei. */
    public ApiParams putImei(String... key) {
        String imei = DisplayUtils.getImei(KGCommonApplication.getContext());
        params.put(keyOrDefault("imei", key), StringUtils.normalize(imei));
        return this;
    }

    /**
     * Put the common set of request params: clienttime, mid, dfid, uuid, appid, clientver.
     * Uses DisplayUtils for dynamic values. The callers pass no keys: the names stay as above.
     */
    public ApiParams putCommonParams(String... keys) {
        // Here the client time comes from DisplayUtils.getClientTime, not from the system clock
        // used by putClientTime.
        String clientTime = String.valueOf(DisplayUtils.getClientTime());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String dfid = PreferenceManager2.getInstance().getDfid();
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        String uuid = PreferenceManager2.getInstance().getUuid();
        String appId = String.valueOf(DisplayUtils.getAppId());
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));

        putParam("clienttime", clientTime)
                .putParam("mid", mid)
                .putParam("dfid", dfid)
                .putParam("uuid", uuid)
                .putParam("appid", appId)
                .putParam("clientver", clientVer);
        return this;
    }

    /**
     * Compact variant of putCommonParams.
     * Same as {@link #putCommonParams()} but without the uuid.
     */
    public ApiParams putCommonParamsNoUuid() {
        String clientTime = String.valueOf(DisplayUtils.getClientTime());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String dfid = PreferenceManager2.getInstance().getDfid();
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        String appId = String.valueOf(DisplayUtils.getAppId());
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));

        putParam("clienttime", clientTime)
                .putParam("mid", mid)
                .putParam("dfid", dfid)
                .putParam("appid", appId)
                .putParam("clientver", clientVer);
        return this;
    }

    /**
     * Put appid, clientver, clienttime, and a "key" signature param.
     * The key is an MD5 hash of appId + appKey + clientVer + clientTime.
     */
    public ApiParams putAppKey() {
        String appId = ConfigManager.getInstance().getString(AppConstants.APP_ID);
        String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
        int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // The same seconds value feeds both the hash and "clienttime", so the two always match.
        long clientTime = System.currentTimeMillis() / 1000;

        // The parts are joined without separators. For example appId "1", appKey "k", clientVer 10
        // and time 1234 give "1k101234", which is then hashed.
        String sortData = appId + appKey + String.valueOf(clientVer) + String.valueOf(clientTime);

        Md5Utils md5 = new Md5Utils();
        String keyData = md5.getMd5(sortData);

        putParam("appid", appId)
                .putParam("clientver", String.valueOf(clientVer))
                .putParam("clienttime", String.valueOf(clientTime))
                .putParam("key", keyData);
        return this;
    }

    /**
     * Put a single arbitrary string param (generic put).
     */
    public ApiParams putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiParams putParamObject(String key, Object value) {
        // String.valueOf turns null into the text "null", and that text is stored and signed.
        params.put(key, String.valueOf(value));
        return this;
    }

    /**
     * Sign request body bytes along with common parameters.
     *
     * <p>Adds common params (dfid, appid, mid, uuid, clientver, clienttime), then writes
     * the app secret, the sorted key=value string, the body bytes and the app secret
     * again into a signing buffer and MD5-hashes it all to compute the signature.
     *
     * @param signedBodyBytes raw body bytes to include in signature
     * @return this builder for chaining
     */
    public ApiParams putSignedBody(byte[] signedBodyBytes) {
        Context context = KGCommonApplication.getContext();

        // These puts override caller values under the same keys, and they come before sorting, so
        // they are covered by the signature. Unlike putDfid, this dfid has no "-" fallback.
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", Long.toString(DisplayUtils.getAppId()));
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));

        // Build the key=value string from sorted params
        String keyValStr = joinSorted(params);

        // Get the app secret key (used as both prefix and suffix for signing)
        String appSecretStr = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
        // getBytes uses the platform default charset to encode the secret.
        byte[] appSecret = appSecretStr.getBytes();

        // Build the signing buffer: key + keyVal + bodyBytes + key
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        okio.BufferedSink bufferedSink = okio.Okio.buffer(okio.Okio.sink(baos));
        try {
            // The bytes hashed are the secret, the sorted key=value text, the raw body bytes and
            // the secret again. The body is hashed as given, without being re-encoded as text.
            bufferedSink.write(appSecret);
            bufferedSink.writeUtf8(keyValStr);
            bufferedSink.write(signedBodyBytes);
            bufferedSink.write(appSecret);
            // Flush before reading baos so that the hash covers everything written above.
            bufferedSink.flush();

            String signature = Md5Utils.digestHex(baos.toByteArray());
            params.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the request still carries a "signature" key, but its value is
            // empty.
            params.put("signature", "");
        } finally {
            StreamUtils.closeQuietly(bufferedSink);
            StreamUtils.closeQuietly(baos);
        }
        return this;
    }

    /**
     * Sign with common params and an extra body string.
     *
     * <p>Signing algorithm: MD5(appSecret + sortedParams + bodyString + appSecret)
     *
     * @param bodyString the request body string to include in signature
     * @return this builder for chaining
     */
    public ApiParams signWithExtra(String bodyString) {
        if (bodyString == null) {
            bodyString = "";
        }
        Context context = KGCommonApplication.getContext();

        // Store common params
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        // appid is this fixed literal here, not the DisplayUtils value used by putSignedBody and
        // signWithoutTime.
        params.put("appid", "3258");
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));

        // Get all params sorted as joined key=value string
        String sortedParams = joinSorted(params);

        // Sign with app secret around the sorted params + body string
        String signature = signWithAppSecret(sortedParams + bodyString);
        params.put("signature", signature);
        return this;
    }

    /**
     * Sign with common params, an extra body string, and a specific client time.
     *
     * @param bodyString           the request body string
     * @param clienttimeMillis     value stored as "clienttime"
     * @return this builder for chaining
     */
    public ApiParams signWithExtraAndTime(String bodyString, long clienttimeMillis) {
        if (bodyString == null) {
            bodyString = "";
        }
        Context context = KGCommonApplication.getContext();

        // Store common params
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", "3258");
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        // The value is stored exactly as passed. The other sign methods store epoch seconds, so
        // the caller chooses the unit.
        params.put("clienttime", String.valueOf(clienttimeMillis));

        // Get all params sorted as joined key=value string
        String sortedParams = joinSorted(params);

        // Sign
        String signature = signWithAppSecret(sortedParams + bodyString);
        params.put("signature", signature);
        return this;
    }

    /**
     * Sign with common params and an extra body string processed for escape sequences.
     *
     * <p>Only the first matching rule applies: a body containing a literal "\n"
     * sequence is signed unchanged, otherwise a literal "\r" sequence is escaped,
     * otherwise any backslash is stripped.
     *
     * @param bodyString the request body string (may be null)
     * @return this builder for chaining
     */
    public ApiParams signWithIntHash(String bodyString) {
        if (bodyString == null) {
            bodyString = "";
        }
        String processed = bodyString;
        // Only the first matching branch runs, so a body with both a literal "\n" and "\r"
        // sequence never reaches the "\r" branch.
        if (processed.contains("\\n")) {
            processed.replace("\\n", "\\\\n");
        } else if (processed.contains("\\r")) {
            processed = processed.replace("\\r", "\\\\r");
        } else if (processed.contains("\\")) {
            // This removes every backslash, so the text a\b is signed as ab.
            processed = processed.replace("\\", "");
        }

        Context context = KGCommonApplication.getContext();

        // Store common params
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", "3258");
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));

        // Get all params sorted as joined key=value string
        String sortedParams = joinSorted(params);

        // Sign using the alternate salt
        String signature = signWithSalt(sortedParams + processed);
        // This hashes with signWithSalt instead of the app key, and it covers processed, not the
        // raw bodyString.
        params.put("signature", signature);
        return this;
    }

    /**
     * Static method to sign the given parameters map in-place.
     * Adds signature, dfid, appid, mid, uuid, clientver, clienttime.
     *
     * @param paramMap       the mutable map of parameters
     * @param bodyString     the request body string (may be null)
     */
    public static void signMapParams(Map<String, Object> paramMap, String bodyString) {
        if (bodyString == null) {
            bodyString = "";
        }
        Context context = KGCommonApplication.getContext();

        // Values keep their own types in paramMap. appendSorted renders them with String.valueOf,
        // so a Long signs the same as its string form.
        paramMap.put("dfid", PreferenceManager2.getInstance().getDfid());
        paramMap.put("appid", DisplayUtils.getAppId());
        paramMap.put("mid", DisplayUtils.getMid(context));
        paramMap.put("uuid", PreferenceManager2.getInstance().getUuid());
        paramMap.put("clientver", UserAccountUtils.getClientVersion(context));
        paramMap.put("clienttime", System.currentTimeMillis() / 1000);

        String sortedParams = joinSorted(paramMap);
        // The signature is added after sorting and stays in the caller's map.
        paramMap.put("signature", signWithAppSecret(sortedParams + bodyString));
    }

    /**
     * Sign with common params (without clienttime) and an extra body string.
     *
     * @param bodyString the request body string (may be null)
     * @return this builder for chaining
     */
    public ApiParams signWithoutTime(String bodyString) {
        if (bodyString == null) {
            bodyString = "";
        }
        Context context = KGCommonApplication.getContext();

        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", Long.toString(DisplayUtils.getAppId()));
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));

        // Any "clienttime" the caller put earlier is still signed. This method only does not set
        // one itself.
        String sortedParams = joinSorted(params);
        params.put("signature", signWithAppSecret(sortedParams + bodyString));
        return this;
    }

    /**
     * Sign with common params, an extra body string, and additional parameters from a map.
     *
     * @param bodyString    the request body string (may be null)
     * @param additionalParams additional parameters to merge into the signing params
     * @return this builder for chaining
     */
    public ApiParams signWithMap(String bodyString, Map<String, String> additionalParams) {
        if (bodyString == null) {
            bodyString = "";
        }
        Context context = KGCommonApplication.getContext();

        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("appid", Long.toString(DisplayUtils.getAppId()));
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(context)));
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));

        if (additionalParams != null) {
            // These entries are merged after the common params, so a matching key overrides dfid,
            // appid and the rest, and the merged value is what gets signed.
            params.putAll(additionalParams);
        }

        String sortedParams = joinSorted(params);
        params.put("signature", signWithAppSecret(sortedParams + bodyString));
        return this;
    }

    /**
     * Sign all currently accumulated parameters (sorted) without adding any new body string.
     *
     * @return this builder for chaining (permanently modifies internal state with signature)
     */
    public ApiParams signCurrent() {
        // This signs whatever is present, including a "signature" from an earlier call.
        String sortedParams = joinSorted(params);
        params.put("signature", signWithAppSecret(sortedParams));
        return this;
    }

    /**
     * Put dfid with default "-" fallback; same as {@link #putDfid(String...)}.
     */
    public ApiParams putDfidDefault(String... key) {
        return putDfid(key);
    }

    /**
     * Sign with alternate format: MD5(signKey + keyVal + signKey).
     *
     * @param signKey the signing key
     * @return this builder for chaining
     */
    public ApiParams signWrapped(String signKey) {
        String keyVal = joinSorted(params);
        // Nothing separates the parts. A null signKey is concatenated as the text "null".
        String combined = signKey + keyVal + signKey;
        String signature = Md5Utils.md5Hex(combined);
        params.put("signature", signature);
        return this;
    }

    /**
     * Put body from a request body writer. Writes common params and signs.
     *
     * <p>This variant writes the body to a ByteArrayOutputStream, converts it to a
     * string, and then calls {@link #signWithExtra(String)}.
     *
     * @param writer the request body that writes to a sink; may be null
     * @return this builder for chaining
     */
    public ApiParams putBodyWriter(okhttp3.RequestBody writer) {
        // A null writer or a failed write signs an empty body, which is the same as
        // signWithExtra(null).
        String bodyString = "";
        if (writer != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            okio.BufferedSink bufferedSink = okio.Okio.buffer(okio.Okio.sink(baos));
            try {
                writer.writeTo(bufferedSink);
                bufferedSink.flush();
                // toString decodes the bytes with the platform default charset.
                bodyString = baos.toString();
            } catch (IOException e) {
                // On an error bodyString stays "", and partly written bytes are dropped.
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(bufferedSink);
                StreamUtils.closeQuietly(baos);
            }
        }
        signWithExtra(bodyString);
        return this;
    }

    /**
     * Sign request-body bytes along with common parameters.
     *
     * <p>This is a convenience wrapper around {@link #putSignedBody(byte[])}.
     *
     * @param signedBodyBytes the body bytes
     * @return this builder for chaining
     */
    public ApiParams putSignedBodyBytes(byte[] signedBodyBytes) {
        return putSignedBody(signedBodyBytes);
    }

    // ==================== static signing helpers ====================

    /**
     * Sign with app secret key:
     * MD5(appSecret + data + appSecret)
     */
    public static String signWithAppSecret(String data) {
        // The key is read on every call, so a config change applies to the next signature.
        String secretKey = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
        String combined = secretKey + data + secretKey;
        return Md5Utils.md5Hex(combined);
    }

    /**
     * Sign with alternate salt string
     * MD5(salt + data + salt)
     */
    public static String signWithSalt(String data) {
        // The salt is a fixed literal, unlike the configured key read by signWithAppSecret.
        String salt = "YOUR_SIGN_SALT";
        String combined = salt + data + salt;
        return Md5Utils.md5Hex(combined);
    }

    /**
     * Join a map's entries as "key=value" sorted by key, without separators,
     * skipping empty keys.
     */
    public static String joinSorted(Map<String, ?> paramMap) {
        // A null or empty map yields "", so the signature then covers only what the caller
        // appends.
        if (paramMap == null || paramMap.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        appendSorted(paramMap, sb);
        return sb.toString();
    }

    // ==================== private helpers ====================

    /** Append map entries as key=value sorted by key, without separators. */
    private static void appendSorted(Map<String, ?> map, StringBuilder sb) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Natural String order compares UTF-16 code units, so "Z" sorts before "a".
        Collections.sort(keys);
        for (String key : keys) {
            // An empty key is skipped together with its value.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = map.get(key);
            // Pairs are joined without separators. For example {b:"2", a:"1"} gives "a=1b=2", and
            // a null value prints as "null".
            sb.append(key).append("=").append(value);
        }
    }

    /** Sign with the app key from config; orders params by key then appends extra. */
    public static String signMap(Map<String, ?> paramMap, String extra) {
        // A null or empty map returns "" without hashing, even when extra is given.
        if (paramMap != null && !paramMap.isEmpty()) {
            String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
            StringBuilder sb = new StringBuilder();
            sb.append(appKey);
            appendSorted(paramMap, sb);
            // A null or empty extra adds nothing, so the result is MD5-style over appKey + sorted
            // + appKey.
            if (!TextUtils.isEmpty(extra)) {
                sb.append(extra);
            }
            sb.append(appKey);
            return Md5Utils.md5Hex(sb.toString());
        } else {
            return "";
        }
    }

    /**
     * Sign accumulated parameters using {@link #signMap} with an optional extra string.
     *
     * @param extra extra data to append between sorted params and the app key (may be null)
     * @return this builder for chaining
     */
    public ApiParams signWithSuffix(String extra) {
        String signature = signMap(params, extra);
        params.put("signature", signature);
        return this;
    }

    public ApiParams signDefault() {
        // The empty suffix is skipped by signMap, so this signs the params alone.
        return signWithSuffix("");
    }

    // ==================== p parameter generator ====================

    /** Listener for the key/iv pair derived from the random "aes" value. */
    public interface KeyIvListener {
        void onKeyIv(String key, String iv);
    }

    /**
     * Callback used by {@link #generateKeyIv} to deliver the random value and the
     * key/iv pair derived from it.
     */
    public interface KeyIvCallback {
        void onKeyIvGenerated(String aesKey, String key, String iv);
    }

    /**
     * Generate a random 6-char key, build the params JSON with uid/token,
     * encrypt it to produce the "p" parameter.
     *
     * <p>The key and iv passed to the listener are the two halves of the MD5 of
     * the random key.
     *
     * @param keyOrDefault custom key name ("p" by default)
     * @return this builder for chaining
     */
    public ApiParams putEncryptedParams(KeyIvListener listener, String... keyOrDefault) {
        JSONObject jobj = new JSONObject();
        String mKeyStr;
        StringBuilder sb = new StringBuilder();
        // The alphabet has 62 symbols and six are drawn, which gives 62^6 = 56,800,235,584
        // possible values.
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        mKeyStr = new String(sb);
        try {
            // If a put fails, the error is only logged, and the JSON is still encrypted and stored
            // without the missing fields.
            jobj.put("aes", mKeyStr);
            jobj.put("uid", UserPrefs.getUserId());
            jobj.put("token", UserPrefs.getLoginAccountName());
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.debug("lmr", "appendP error with " + e.getMessage());
            } else {
                DebugLog.logException(e);
            }
        }

        // The listener gets only the derived key and iv. The six-character value itself leaves
        // this method only inside the encrypted JSON.
        if (listener != null) {
            // The MD5 hex string has 32 characters. The first 16 become the key and the last 16
            // become the iv.
            String key = new Md5Utils().getMd5(mKeyStr).substring(0, 16);
            String iv = new Md5Utils().getMd5(mKeyStr).substring(16, 32);
            listener.onKeyIv(key, iv);
        }

        // The JSON is encrypted with the configured P_ENCRYPT_KEY, not with the key and iv derived
        // above.
        String pParam = AesEncryptor
                .encrypt(jobj.toString(), ConfigManager.getInstance().getString(ConfigKeys.P_ENCRYPT_KEY));
        // The key defaults to "p", and the first vararg overrides it.
        params.put(keyOrDefault("p", keyOrDefault), pParam);
        return this;
    }

    /**
     * Generate a random 6-char key and deliver it, together with the key/iv pair
     * derived from its MD5, to the callback.
     *
     * @param callback the callback to receive the result
     * @return this builder for chaining
     */
    public ApiParams generateKeyIv(KeyIvCallback callback) {
        StringBuilder sb = new StringBuilder();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        String mKeyStr = new String(sb);

        // With a null callback the value is generated and discarded. The builder is returned
        // unchanged either way.
        if (callback != null) {
            String key = new Md5Utils().getMd5(mKeyStr).substring(0, 16);
            String iv = new Md5Utils().getMd5(mKeyStr).substring(16, 32);
            callback.onKeyIvGenerated(mKeyStr, key, iv);
        }
        return this;
    }

    // ==================== KTV and Plugin convenience methods ====================

    /**
     * Build a ConcurrentSkipListMap for KTV API with standard KTV params.
     * Uses ConfigManager.getInt(ConfigKeys.APP_ID) for appid,
     * UserPrefs for uid/token, PreferenceManager2 for device,
     * DisplayUtil/DisplayUtils for version/channel/mid, 1 for platform,
     * SignUtils.sign() for sign.
     *
     * @return a fully-populated, sorted map ready for HTTP request
     */
    public Map<String, String> buildKtvParams() {
        // build a sorted map
        Map<String, String> sortedParams = new ConcurrentSkipListMap<String, String>(params);

        // merge common KTV params
        int appId = ConfigManager.getInstance().getInt(ConfigKeys.APP_ID);
        String token = UserPrefs.getLoginAccountName();
        String device = PreferenceManager2.getInstance().getUuid();
        long uid = UserPrefs.getUserId();
        String version = String.valueOf(DisplayUtil.getVersion(KGCommonApplication.getContext()));
        String platform = String.valueOf(1);
        String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
        String pluginVersion = String.valueOf(h.b(g_2.ANDROIDKTV));
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String usemkv = String.valueOf(1);

        // These puts override any caller entries with the same keys. The builder's own map is
        // unchanged because sortedParams is a copy. ConcurrentSkipListMap rejects null values, so
        // a null token, device, channel or mid throws NullPointerException.
        sortedParams.put("appid", String.valueOf(appId));
        sortedParams.put("token", token);
        sortedParams.put("pid", String.valueOf(uid));
        sortedParams.put("version", String.valueOf(version));
        sortedParams.put("platform", String.valueOf(platform));
        sortedParams.put("device", device);
        sortedParams.put("channel", channel);
        sortedParams.put("device2", new Md5Utils().getMd5(
                DisplayUtil.getDeviceInfo(KGCommonApplication.getContext()), "utf-8"));
        sortedParams.put("pluginVersion", String.valueOf(pluginVersion));
        sortedParams.put("mid", mid);
        sortedParams.put("usemkv", String.valueOf(usemkv));

        // The signature is computed before "sign" is added, so the sign entry is never part of its
        // own input.
        String signature = SignUtils.sign(sortedParams);
        sortedParams.put("sign", signature);

        return sortedParams;
    }

    /**
     * Build params for plugin API with basic plugin params.
     * Uses ConfigManager.getInt(ConfigKeys.APP_ID) for appid,
     * DisplayUtil for version, pluginVersion, channel.
     *
     * <p>Uses {@link SignUtils#signBasic(Map)} for signing.
     *
     * @return a fully-populated, sorted map ready for HTTP request
     */
    public Map<String, String> buildPluginParams() {
        // The copy throws NullPointerException if params holds any null value. It keeps keys in
        // natural order, and the builder's map is left untouched.
        Map<String, String> sortedParams = new ConcurrentSkipListMap<String, String>(params);

        sortedParams.put("appid", String.valueOf(ConfigManager.getInstance().getInt(ConfigKeys.APP_ID)));
        sortedParams.put("version", String.valueOf(DisplayUtil.getVersion(KGCommonApplication.getContext())));
        sortedParams.put("platform", String.valueOf(1));
        sortedParams.put("pluginVersion", String.valueOf(h.b(
                g_2.ANDROIDKTV)));
        sortedParams.put("channel", DisplayUtils.getChannel(KGCommonApplication.getContext()));
        sortedParams.put("usemkv", String.valueOf(1));

        String signature = SignUtils.signBasic(sortedParams);
        sortedParams.put("sign", signature);

        return sortedParams;
    }
}
