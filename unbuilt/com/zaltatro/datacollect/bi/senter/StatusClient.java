/*
 * Sends a signed GET that carries the id as parameter s to a status endpoint and copies the
 * status, error code and, on success, the data from the JSON reply into a Response2.
 */
package com.zaltatro.datacollect.bi.senter;

import android.text.TextUtils;

import com.zaltatro.datacollect.net.HttpRequest;
import com.zaltatro.datacollect.net.RequestSigner;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态查询客户端
 */

public class StatusClient {

    /**
     * @return 返回查询结果
     */
    public Response2 fetchStatus(String mid) {
        // For a null or empty mid the default Response2 comes back with status 0, so isSuccess is
        // false; on a JSON error, fields read before the failure are kept.
        Response2 response = new Response2();
        if (!TextUtils.isEmpty(mid)) {
            String GET_URL = "http://stat.example/v2/gen";
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("s", mid);
            // The parameters are signed with the current Unix time in seconds.
            String rspResult = HttpRequest.get(GET_URL, RequestSigner.signParams(params, FlowZoneUtils.APP_ID, FlowZoneUtils.APP_KEY, System.currentTimeMillis() / 1000, true), null);
            try {
                JSONObject jsonObj = new JSONObject(rspResult);
                response.status = jsonObj.getInt("status");
                response.errorCode = jsonObj.getInt("errcode");
                if (response.isSuccess()) {
                    response.data = jsonObj.getString("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return response;
    }
    
    public static class Response2 {

        public int status;

        public int errorCode;

        public String data;

        public boolean isSuccess() {
            return status == 1;
        }
    }
}
