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
    private final Context do__2;
    private final String if__2;

    static {
        SdkLoadIndicator_4.trigger();
    }

    f_2(Context context, String packageName) {
        this.do__2 = context;
        this.if__2 = packageName;
    }

    @Override
    public String do__2(String key, String defValue) {
        String fixedKey = do__3(key);
        if (TextUtils.isEmpty(fixedKey)) {
            return defValue;
        }
        int id = this.do__2.getResources().getIdentifier(fixedKey, "string", this.if__2);
        // getIdentifier returns 0 when no such resource exists.
        if (id == 0) {
            return defValue;
        }
        try {
            return this.do__2.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }

    // String resource name: "agc_" followed by the encoded SHA-256 of the key
    private static String do__3(String key) {
        try {
            return new StringBuilder().append("agc_").append(c_2.toHex(do__4(key.getBytes("UTF-8")))).toString();
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static byte[] do__4(byte[] source) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(source);
    }
}
