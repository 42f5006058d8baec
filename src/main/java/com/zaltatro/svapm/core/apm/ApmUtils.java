/*
 * Helpers for percentage sampling and for URL-encoding report values.
 */
package com.zaltatro.svapm.core.apm;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class ApmUtils {

    /**
     * 传入的参数应该是0-100之间的百分比
     */
    public static boolean randomPick(float pickupPercent) {
        // Values at or below 0 never pick and values at or above 100 always pick. A value of 5
        // picks when nextFloat is below 0.05, about one call in twenty.
        if (pickupPercent <= 0) {
            return false;
        } else if (pickupPercent >= 100) {
            return true;
        }
        Random r = new Random();
        return r.nextFloat() < (pickupPercent / 100);
    }

    public static String urlEncode(String param) {
        String returnParam = "";
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        try {
            // URLEncoder writes spaces as '+', which is replaced here by %20, so "Pixel 7" becomes
            // "Pixel%207". A literal '+' is already encoded as %2B, so it is unaffected.
            return URLEncoder.encode(param, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            returnParam = null;
        }
        return returnParam;
    }

    public static boolean isDisabled() {
        return false;
    }
}
