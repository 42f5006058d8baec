/*
 * Holds the session credentials used to sign cscc uploads and converts local time to server time.
 * init creates the single instance, which reads the device id, draws a 32-character nonce and
 * fetches a key through the protocol package's CsccReporter. refresh repeats the fetch with the
 * same nonce. isKeyValid gates uploads on the fetched fields, and getServerTime shifts the clock
 * by the server's values.
 */
package com.zaltatro.svapm.core.statistics.cscc;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.utils.Encoder;
import com.zaltatro.svapm.common.utils.Logger;
import com.zaltatro.svapm.core.statistics.cscc.protocol.CsccReporter;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

public class CryptMgr {

    private static CryptMgr instance;
    public String sessionKey;
    public String signature;
    public String token;
    public String deviceId;
    public String nonce;
    public long serverTime;
    public long localTimeOffset;

    /**
     * Throws until init has run; it never creates the instance itself.
     */
    public static CryptMgr getInstance() {
        if (null == instance) {
            throw new IllegalStateException("you need to call CryptMgr.init first");
        }
        return instance;
    }

    public static void init() {
        if (instance == null) {
            instance = new CryptMgr();
            instance.fetchKey();
        }
    }

    public boolean refresh() {
        if (null == instance) {
            throw new IllegalStateException("you need to call CryptMgr.init first");
        }
        return instance.fetchKey();
    }

    /**
     * Sends the key request up to twice. On success it stores the token, server time, client-time
     * offset and cookie, then signs deviceId + offset + nonce + token as UTF-8. On failure the
     * earlier fields stay and the error code is logged.
     */
    private boolean fetchKey() {
        CsccReporter reporter = new CsccReporter();
        CsccReporter.ReportResult result = reporter.reportEvent(instance.nonce);
        if (result == null || !result.isSuccess()) {
            reporter = new CsccReporter();
            result = reporter.reportEvent(instance.nonce);
        }
        boolean success = false;
        if (result != null && result.isSuccess()) {
            success = true;
            instance.token = result.serverStr;
            instance.serverTime = result.serverTime;
            instance.localTimeOffset = result.clientTime;
            instance.sessionKey = result.cookie;
            String temp = instance.deviceId + instance.localTimeOffset + instance.nonce + instance.token;
            try {
                instance.signature = Encoder.encode(temp.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            String code = result != null ? "" + result.errCode : null;
            Logger.error("BLUE", "gen key failed, errorCode is " + code);
        }
        return success;
    }

    /**
     * True only after a successful fetch has filled every field and a positive server time.
     */
    public boolean isKeyValid() {
        return instance.sessionKey != null
                && instance.token != null
                && instance.serverTime > 0
                && instance.nonce != null;

    }

    private CryptMgr() {
        deviceId = AppEnvironment.getAndroidId();
        nonce = randomString(32);
    }

    /**
     * SecureRandom picks each character from a pool of 36 lowercase letters and digits.
     */
    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        String pool = "1234567890qwertyuiopasdfghjklzxcvbnm";
        Random r = new SecureRandom();
        for (int i = 0; i < length; i++) {
            char rChar = pool.charAt(r.nextInt(pool.length()));
            sb.append(rChar);
        }
        return sb.toString();
    }

    public long getServerTime() {
        return toServerTime(System.currentTimeMillis());
    }

    /**
     * Works in seconds. With offset 990 and serverTime 2000, a local time of 1,000,500 ms gives
     * 1000 - 990 + 2000 = 2010. Before any fetch both are 0, so plain local seconds are returned.
     */
    public long toServerTime(long localTime) {
        if (serverTime <= 0 && localTimeOffset <= 0) {
            return localTime / 1000;
        }
        return (localTime / 1000) - localTimeOffset + serverTime;
    }

}
