/*
 * Holds helpers for the quick-login handshake. putRsaUserToken runs on the account-owning side and
 * writes an RSA-encrypted JSON of errormsg, userid and token into a result object under
 * rsaUserToken. The requesting side reads it back through decryptRsaUserToken. putRsaUserToken and
 * showQuickLoginHint both act only when the URI starts with the innertest prefix and the given
 * userId equals the current valid user id. isInnerTestDisabled and shouldShowQuickLoginSwitch
 * return constants as written.
 */
package com.zaltatro.android.innertest;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 一键快速登录 -> 封装共用类
 */
public class QuickLoginHelper {

    // 是否关闭内测快登
    public static boolean isInnerTestDisabled() {
        // Always false, so the early-return guards in the other methods never fire.
        return false;
    }

    /**
     * textId must name a TextView in the activity's current layout. The hint is visible only when
     * the URI and user match and the stored preference allows inner-test login.
     */
    public static void showQuickLoginHint(final Activity activity, int textId, String prefix, String uri, String userId) {
        if (QuickLoginHelper.isInnerTestDisabled()) {
            return;
        }
        boolean isQuickLogin = QuickLoginHelper.RsaCipher.isInnerTestLoginUri(uri, userId) && PreferenceStore.isInnerTestAllowLogin();
        TextView tvQuickLogin = (TextView) activity.findViewById(textId);
        tvQuickLogin.setText(prefix + "将获取您的登录秘钥");
        tvQuickLogin.setVisibility(isQuickLogin ? View.VISIBLE : View.GONE);
        DebugLog.log("QuickLogin", "isInnerTestQuickLogin(mLoginUri, mLoginUserId): " + isQuickLogin);
    }

    // token 加密
    public static void putRsaUserToken(JSONObject resultJsonObj, String loginUri, String loginUserId, String token) {
        if (QuickLoginHelper.isInnerTestDisabled()) {
            return;
        }

        // JSON or encryption exceptions are swallowed, which leaves resultJsonObj without an
        // rsaUserToken key.
        try {
            boolean isInnerTest = QuickLoginHelper.RsaCipher.isInnerTestLoginUri(loginUri, loginUserId);
            if (!isInnerTest) {
                return;
            }

            // When allowed, the payload carries the current user id, which the check above made
            // equal to loginUserId, plus the token. Otherwise it carries only errormsg, which
            // handleLoginResult on the receiving side shows as an error.
            if (PreferenceStore.isInnerTestAllowLogin()) {
                // region 本地直接调用加密
                // 拼接成rsa校验格式的字符串
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errormsg", "");
                jsonObject.put("userid", UserPrefs.getValidUserId());
                jsonObject.put("token", token);
                // rsaEncrypt returns "" on failure, and that value is still stored under
                // rsaUserToken.
                String rsaData = RsaCipher.rsaEncrypt(jsonObject.toString());

                resultJsonObj.put("rsaUserToken", rsaData);

                DebugLog.log("QuickLogin", "内测版登录() rsaToken: " + rsaData);
                // endregion
            } else {
                // region 未开启内测登录
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errormsg", "酷狗正式版没有开启允许内测版登录开关");
                String rsaData = RsaCipher.rsaEncrypt(jsonObject.toString());
                resultJsonObj.put("rsaUserToken", rsaData);
                DebugLog.log("QuickLogin", "内测版登录() rsaToken: " + rsaData);
                // endregion
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // token 解密，登录方调用
    public static String decryptRsaUserToken(String rsaData) {
        // Returns "" for empty input or any decryption failure.
        return RsaCipher.rsaDecrypt(rsaData);
    }

    // 是否允许内测快登登录，外部调用
    public static boolean shouldShowQuickLoginSwitch(Activity activity, boolean isChina) {
        // Always false, regardless of its arguments.
        return false;
    }

    private static class RsaCipher {
        // uri 为内测快登 uri 且 userId 为当前登录用户时返回 true
        static boolean isInnerTestLoginUri(String uri, String userId) {
            // The comparison is string equality against String.valueOf of the current valid user
            // id, so the caller's userId must be formatted identically.
            boolean isInnerTestLogin = !TextUtils.isEmpty(uri) && uri.startsWith("innertest://start.quicklogin.innertest") && !TextUtils.isEmpty(userId)
                    && userId.equals(String.valueOf(UserPrefs.getValidUserId()));
            return isInnerTestLogin;
        }

        // RSA公钥分段加密，返回base64
        static String rsaEncrypt(String srcString) {
            // Empty input skips encryption and returns "".
            if (!TextUtils.isEmpty(srcString)) {
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    // A base64 public key, parsed as an X.509 encoded key spec.
                    String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzJIb9+ByNoGQU7zh0TF5+FMeTlh7RM+BB4tCsIoZ4+71vqzsex/o8+dZ2mi9TM9MnwZ/tGRJH2jPEC+r0Z9a3LI+hNrOwsTHO4meR0Oew3GYA2yhTr/6RgiKJSIxfTiC/1YqB1UhkURWVS0ZbIP6wVCkMXlw7XTVfojHVIuXu+wIDAQAB";
                    byte[] decodedKey = Base64.decode(key.getBytes(), Base64.DEFAULT);
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
                    PublicKey publicKey = keyFactory.generatePublic(keySpec);
                    Cipher cipher = Cipher.getInstance("RSA");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    // Input is encrypted in chunks of at most 117 bytes, each producing one
                    // ciphertext block. rsaDecrypt reads 128-byte blocks, so this key's blocks
                    // must be 128 bytes.
                    final int MAX_ENCRYPT_BLOCK = 117;// 单次加密块大小
                    byte[] cache;
                    // The length is counted in bytes from the default charset, not in characters,
                    // and rsaDecrypt decodes the output as UTF-8.
                    int inputLen = srcString.getBytes().length;
                    int offSet = 0;
                    byte[] cache2;
                    int i = 0;
                    // 对数据分段加密
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (inputLen - offSet > 0) {
                        if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                            cache = cipher.doFinal(srcString.getBytes(), offSet, MAX_ENCRYPT_BLOCK);
                        } else {
                            cache = cipher.doFinal(srcString.getBytes(), offSet, inputLen - offSet);
                        }
                        out.write(cache, 0, cache.length);
                        i++;
                        // The offset is recomputed from the chunk count. For a 300-byte input the
                        // offsets are 0, 117 and 234, the chunks are 117, 117 and 66 bytes, and
                        // the loop stops at 351.
                        offSet = i * MAX_ENCRYPT_BLOCK;
                    }
                    cache2 = out.toByteArray();
                    out.close();
                    // Base64.DEFAULT inserts line breaks, which Base64.decode in rsaDecrypt
                    // accepts.
                    return new String(Base64.encode(cache2, Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        // RSA解密，传入base64解密
        static String rsaDecrypt(String encryData) {
            if (!TextUtils.isEmpty(encryData)) {
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    String key = "";
                    byte[] decodedKey = Base64.decode(key.getBytes(), Base64.DEFAULT);
                    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodedKey);
                    PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
                    Cipher cipher = Cipher.getInstance("RSA");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    // The base64 text is decoded first, then split into 128-byte blocks that
                    // mirror the encrypt side, and each block is decrypted separately.
                    byte[] decodedData = Base64.decode(encryData, Base64.DEFAULT);
                    final int MAX_DECRYPT_BLOCK = 128;// 单次解密块大小
                    byte[] cache;
                    int inputLen = decodedData.length;
                    int offSet = 0;
                    byte[] cache2;
                    int i = 0;
                    // 对数据分段解密
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (inputLen - offSet > 0) {
                        if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                            cache = cipher.doFinal(decodedData, offSet, MAX_DECRYPT_BLOCK);
                        } else {
                            cache = cipher.doFinal(decodedData, offSet, inputLen - offSet);
                        }
                        out.write(cache, 0, cache.length);
                        i++;
                        offSet = i * MAX_DECRYPT_BLOCK;
                    }
                    cache2 = out.toByteArray();
                    out.close();
                    // The joined plaintext blocks are decoded as UTF-8 to rebuild the original
                    // JSON string.
                    return new String(cache2, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }
}
