/*
 * Provides one shared client for QR-code login: getQRCode asks for a new code and getQRCodeStatus
 * asks about a given code. Each method builds its query map from ApiParams, adds a signature with
 * addSignature, and returns an rx Observable from QRCodeService. Replies are decoded with Gson
 * into LoginResponse wrappers.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.useraccount.entity.LoginResponse;
import com.zaltatro.common.useraccount.entity.QRCode;
import com.zaltatro.common.useraccount.entity.QRCodeStatus;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QRCodeLoginApi {

    private c.t retrofit;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads. The second null check inside the lock keeps two racing first callers from
     * creating two instances.
     */
    private static volatile QRCodeLoginApi instance;

    public static QRCodeLoginApi getInstance() {
        if (instance == null) {
            synchronized (QRCodeLoginApi.class) {
                if (instance == null) {
                    instance = new QRCodeLoginApi();
                }
            }
        }
        return instance;
    }

    private QRCodeLoginApi() {
        // Built once, so every request shares this base URL and the Gson converter.
        retrofit = new c.t.a_2()
                .b("User")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a("https://login.service.example/")
                .b();
    }


    public rx.Observable<LoginResponse<QRCode>> getQRCode() {
        Map<String, String> params = ApiParams.create().putAppId(new String[0]).putClientVer().putClientTime(new String[0]).putMid(new String[0]).putUuid()
                .putParam("type", "1").getParams();
        // addSignature must run after every parameter is in the map, since a value added later
        // would not be covered by the signature.
        addSignature(params);
        return retrofit.a(QRCodeService.class)
                .fetchQRCode(params);
    }

    public rx.Observable<LoginResponse<QRCodeStatus>> getQRCodeStatus(String qrCode) {
        Map<String, String> params = ApiParams.create().putAppId(new String[0]).putClientVer().putClientTime(new String[0])
                .putMid(new String[0]).putUuid().putDfid()
                .putParam("qrcode", qrCode).putParam("plat", "1").getParams();
        addSignature(params);
        return retrofit.a(QRCodeService.class)
                .fetchQRCodeStatus(params);
    }


    interface QRCodeService {
        @retrofit2.http.GET(value = "v1/qrcode")
        public rx.Observable<LoginResponse<QRCode>> fetchQRCode(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/get_userinfo_qrcode")
        public rx.Observable<LoginResponse<QRCodeStatus>> fetchQRCodeStatus(@retrofit2.http.QueryMap Map<String, String> params);
    }


    // The signature is the MD5 of all parameter values, sorted and concatenated.
    private static void addSignature(Map<String, String> params) {
        // Values are gathered before "signature" is put, so the signature is not part of its own
        // input. Keys play no role, so equal values under different keys both count. Example:
        // values "1", "abc" and "10" sort as "1", "10", "abc" and hash the string "110abc".
        Map<String, String> tempParams = new HashMap<>();
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            tempParams.put(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        Collection<String> values = tempParams.values();
        String[] strings = values.toArray(new String[values.size()]);
        Arrays.sort(strings);
        StringBuilder str = new StringBuilder();
        for (String string : strings) {
            str.append(string);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("addSign", "signatureStr: " + str.toString());
        }

        params.put("signature", new Md5Utils().getMd5(str.toString(), "UTF-8"));
    }
}
