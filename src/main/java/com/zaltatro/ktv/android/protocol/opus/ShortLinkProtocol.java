/*
 * Turns a URL into short-link data with a blocking HTTP call and returns the parsed ShortLinkData,
 * or null on failure. A URL of 1 to 49 characters skips the network and comes back wrapped with
 * status 0. Any other input, including an empty string, is sent with an MD5 signature built from a
 * fixed salt and the URL.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.dto.sing.opus.ShortLinkData;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;

import java.util.Hashtable;

/** 申请短链协议
 */
public class ShortLinkProtocol extends BaseProtocol {

    /**
     * Holds the result of the last network call; every request path sets it, either to the parsed
     * data or to null, before returning it. The no-fetch path leaves it untouched.
     */
    private ShortLinkData shortLink;
    public ShortLinkProtocol(Context c) {
        super(c);
    }

    /**
     * Returns null when there is no response, when the body is missing or empty, or when the JSON
     * fails to parse.
     */
    public ShortLinkData shortenUrl(String url) {
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.shortUrl;
        String urlStr = com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getConfigValue(configKey);

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        final String kg_chainKey = "YOUR_SHARE_SALT";
        // Signature is MD5(salt + lower-cased MD5 hex of the url); it is computed even for short
        // URLs that are never sent.
        String md5 = Md5Utils.getMd5(kg_chainKey + Md5Utils.getMd5(url).toLowerCase());
        String payloadStr;
        byte[] taskReturn;

        // cmid is sent as a fixed 5 on every request.
        params.put("cmid", 5);
        params.put("url", url); //待转化的长链接
        params.put("md5", md5);

        DebugLog.debug("GetUrlShortLinkProtocol","lengthUrl:"+url);
        // Short URLs are returned as they are, without a request
        if (TextUtils.isEmpty(url) || url.length() >= 50) {
            // requestSync returns the Response directly, so the calling thread waits for the
            // server.
            com.zaltatro.ktv.framework.common.http.KtvHttpClient.Response response = httpClient.requestSync(true, configKey, urlStr, params);

            // Response retun
            if (response == null) {
                // No response gives null and leaves shortLink as it was.
                return null;
            }

            // Content return
            taskReturn = response.getBody();
            payloadStr = null;
            try {
                // A null body makes the String constructor throw; the catch leaves payloadStr
                // null, so the check below returns null.
                payloadStr = new String(taskReturn, "UTF-8");
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(payloadStr)) {
                return null;
            }
            try {
                // Gson maps the JSON onto ShortLinkData; malformed JSON sets shortLink to null and
                // logs the exception.
                shortLink = new Gson().fromJson(payloadStr, ShortLinkData.class);
            }catch (Exception e){
                shortLink = null;
                DebugLog.e(e);
            }

        }else{
            // For example, a 12-character URL returns status 0 with data set to that same URL, and
            // no request is made.
            ShortLinkData data = new ShortLinkData();
            data.setStatus(0);
            data.setData(url);
            DebugLog.debug("GetUrlShortLinkProtocol","no fetch");
            return data;
        }
        return shortLink;
    }


}
