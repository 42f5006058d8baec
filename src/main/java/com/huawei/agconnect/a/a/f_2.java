/*
 * Resolves a configuration value from the package's string resources, under the name "agc_"
 * followed by the encoded SHA-256 digest of the key's UTF-8 bytes. Every failure along the way
 * returns the caller's default: an empty derived name, an unknown identifier, or a resource that
 * does not load.
 */
package com.huawei.agconnect.a.a;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
class f_2 implements b_2 {
    private final Context context;
    private final String packageName;

    static {
        SdkLoadIndicator_4.trigger();
    }

    f_2(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getString(String key, String defValue) {
        String fixedKey = toResourceName(key);
        // The derived name is empty only when UTF-8 or SHA-256 is unavailable.
        if (TextUtils.isEmpty(fixedKey)) {
            return defValue;
        }
        int id = this.context.getResources().getIdentifier(fixedKey, "string", this.packageName);
        // getIdentifier returns 0 when the package has no string resource with that name.
        if (id == 0) {
            return defValue;
        }
        try {
            return this.context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }

    // String resource name: "agc_" followed by the encoded SHA-256 of the key
    private static String toResourceName(String key) {
        try {
            return new StringBuilder().append("agc_").append(c_2.toHex(sha256(key.getBytes("UTF-8")))).toString();
        } catch (UnsupportedEncodingException e) {
            // Returning "" turns either failure into the default in getString.
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static byte[] sha256(byte[] source) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(source);
    }
}
