/*
 * Sends one event string to a server as a signed GET request and gathers the reply into a
 * ReportResult. reportEvent puts CryptMgr's deviceId in front of the event, encrypts the text with
 * EncryptUtil, Base64-encodes it, signs it with ParamSigner.withParams and passes the query to
 * HttpClientHelper.get. The response handler writes into the same ReportResult object that
 * reportEvent returns.
 */
package com.zaltatro.svapm.core.statistics.cscc.protocol;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.svapm.callback.TextResponseHandler;
import com.zaltatro.svapm.common.log.LogUtil;
import com.zaltatro.svapm.core.common.net.HttpClientHelper;
import com.zaltatro.svapm.core.common.util.ByteUtil;
import com.zaltatro.svapm.core.common.util.EncryptUtil;
import com.zaltatro.svapm.core.statistics.cscc.CryptMgr;
import com.zaltatro.svapm.core.statistics.cscc.util.AesUtil;
import com.zaltatro.svapm.core.statistics.cscc.util.ParamSigner;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CsccReporter {

    /**
     * Holds the parsed reply. Each field keeps its zero or null default until the response handler
     * writes it.
     */
    public static class ReportResult {
        public int  status;
        public int  errCode;
        public long clientTime;
        public long serverTime;
        public String serverStr;
        public String cookie;

        /**
         * Only status 1 counts as success, so the default 0 of a result that was never filled is a
         * failure.
         */
        public boolean isSuccess() {
            return this.status == 1;
        }
    }

    /**
     * Null or empty data returns an unfilled, unsuccessful result. When encryption yields no bytes
     * the method returns null instead, so callers must handle both cases.
     */
    public ReportResult reportEvent(final String data) {
        final ReportResult result = new ReportResult();
        if (!TextUtils.isEmpty(data)) {
            String appInfo = CryptMgr.getInstance().deviceId;
            // For example, device id "d1" and data "e" give "d1", a tab, then "e".
            String rawData = appInfo + "\t" + data;
            byte[] encodedRawS = EncryptUtil.encrypt("", rawData);
            LogUtil.debug("BLUE", "encodedRawS is " + ByteUtil.bytesToString(encodedRawS));
            if (encodedRawS == null || encodedRawS.length == 0) {
                return null;
            }
            // NO_WRAP keeps the Base64 text on one line for use as a query value.
            String encodedData = Base64.encodeToString(encodedRawS, Base64.NO_WRAP);
            LogUtil.debug("BLUE", encodedData + "");
            if (!TextUtils.isEmpty(encodedData)) {
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("", encodedData);

                // withParams adds the app id, a timestamp in whole seconds and a signature, then
                // URL-encodes the string values in place, so Base64 '+', '/' and '=' reach the
                // query escaped.
                Hashtable<String, Object> signedParams = ParamSigner.withParams(params, "", "",
                        System.currentTimeMillis() / 1000L, true);
                Iterator<Map.Entry<String, Object>> entryIter = signedParams.entrySet().iterator();

                try {
                    StringBuilder urlBuilder = new StringBuilder("");
                    urlBuilder.append("?");
                    // Pairs are joined as key=value, with '&' only between pairs. Their order
                    // follows Hashtable iteration, while the signature was computed over
                    // key-sorted pairs.
                    while (entryIter.hasNext()) {
                        Map.Entry<String, Object> entry = entryIter.next();
                        urlBuilder.append(entry.getKey());
                        urlBuilder.append("=");
                        urlBuilder.append(entry.getValue());
                        if (entryIter.hasNext()) {
                            urlBuilder.append("&");
                        }

                    }

                    HttpClientHelper.get(null, urlBuilder.toString(), null, new TextResponseHandler() {

                                @Override
                                public void onSuccess(int status, Header[] headers, String responseString) {
                                    if (status != 200) {
                                        return;
                                    }
                                    try {
                                        JSONObject jsonResponse = new JSONObject(responseString);

                                        // getInt throws JSONException when a key is missing, so a
                                        // reply without errcode still sets status and skips
                                        // everything after it.
                                        result.status = jsonResponse.getInt("status");
                                        result.errCode = jsonResponse.getInt("errcode");

                                        if (result.isSuccess()) {
                                            // The data field is decrypted with the event text as
                                            // the AES key and the IV derived from the device id;
                                            // decryptDefault returns null if decryption fails.
                                            byte[] decodedData = Base64.decode(jsonResponse.getString("data"), Base64.NO_WRAP);
                                            String decryptedMessage = AesUtil.decryptDefault(data, decodedData);
                                            JSONObject decryptedObj = new JSONObject(decryptedMessage);
                                            result.clientTime = decryptedObj.getLong("clienttime");
                                            result.serverTime = decryptedObj.getLong("servertime");
                                            result.serverStr = decryptedObj.getString("serverstr");
                                            result.cookie = decryptedObj.getString("cookie");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Transport failures are ignored, so the result keeps its
                                // defaults.
                                @Override
                                public void onFailure(int status, Header[] headers, String responseString, Throwable error) {
                                }
                            }

                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
