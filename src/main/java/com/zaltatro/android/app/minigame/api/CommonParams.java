/*
 * Builds the signed parameter set for paged mini-game requests and can also render it as a URL
 * query string. buildQueryString calls buildCommonParams, so each string is rebuilt and re-signed
 * from scratch.
 */
package com.zaltatro.android.app.minigame.api;

import android.os.Build;

import com.zaltatro.common.network.ApiParams;

import java.util.Iterator;
import java.util.Map;

public class CommonParams {
    /**
     * signDefault comes after every put, so a parameter added after it would not be covered by the
     * signature; os_ver is the device API level and page is the caller's page number.
     */
    public static Map<String, String> buildCommonParams(int page) {
        return ApiParams.create()
                .putUid("userid")
                .putToken("token")
                .putAppId("appid")
                .putClientVer("clientver")
                .putClientTime("clienttime")
                .putMid("mid")
                .putDfid("dfid")

                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .putParamObject("api_ver", 2)
                .putParamObject("page", page)

                .signDefault()
                .getParams();
    }

    public static String buildQueryString(int page) {
        Map<String, String> commonParams = buildCommonParams(page);
        // A null or empty map yields an empty string, which also keeps the unconditional
        // iterator.next() below from throwing NoSuchElementException.
        if (commonParams == null || commonParams.isEmpty()) {
            return "";
        }

        String key;
        Iterator<String> iterator = commonParams.keySet().iterator();
        StringBuilder builder = new StringBuilder();

        // The first pair is written without a separator and each later pair is prefixed with '&',
        // so {a=1, b=2} gives "a=1&b=2". Pairs follow the map's key iteration order, values are
        // appended as they are, and a null value becomes "null".
        key = iterator.next();
        String value2Add = String.valueOf(commonParams.get(key));

        builder.append(key).append('=').append(value2Add);
        while (iterator.hasNext()) {
            builder.append('&');
            key = iterator.next();
            value2Add = String.valueOf(commonParams.get(key));
            builder.append(key).append('=').append(value2Add);
        }

        return builder.toString();
    }
}
