/*
 * Requests one page of the followed-groups list and turns the JSON reply into a
 * KuqunFollowResponse. fetchFollowPage builds a service client whose body decoder is
 * FollowResponseConverterFactory. It gets signed parameters from buildFollowParams and sends them
 * as GET query parameters, so every reply body passes through parseFollowResponse.
 * buildQueryString renders the same signed parameters as a plain query string.
 */
package com.zaltatro.android.audiobook.kuqun;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.KuqunFollowParser;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class KuqunFollowApi {

    /**
     * Only frm and pageSize vary here, because the page number is fixed at 1. Other pages need
     * buildFollowParams or buildQueryString with an explicit page.
     */
    public static Observable<KuqunFollowResponse> fetchFollowPage(int frm, int pageSize) {
        // The base address comes from NetworkUtils.getUrl under the find-tab key, with a built-in
        // fallback, and a new client is built on every call.
        FollowService followService = new t.a_2().b("AudioBook").a(
                new FollowResponseConverterFactory().create()).a(i.a())
                .a(NetworkUtils.getUrl(
                        AppConstants.KUQUN_FIND_TAB_URL,
                        "http://group.example/api/v2/find/tab")).b().a(FollowService.class);
        Hashtable<String, Object> params = buildFollowParams(frm, 1, pageSize);
        ApiParams apiParams = ApiParams.create();
        // Every key and value is turned into text before ApiParams collects it.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String s = String.valueOf(entry.getKey());
            String v = String.valueOf(entry.getValue());
            apiParams.put(s, v);
        }
        return followService.fetchFollowPage(apiParams.build());
    }

    /**
     * Gathers fixed filter values, paging fields, the user id and the shared common parameters.
     * These go to SecureSignShareUtils.signParams with a constant key and the current time in
     * milliseconds, and the returned table is what callers send.
     */
    public static Hashtable<String, Object> buildFollowParams(int frm, int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("tab_id", String.valueOf(2));
        params.put("sub_tab_id", "0");
        params.put("type", String.valueOf(2));
        params.put("adcode", "0");
        params.put("longitude", "0.0");
        params.put("latitude", "0.0");
        params.put("img_t", "1");
        params.put("cli", "1");
        params.put("pagesize", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.put("frm", String.valueOf(frm));
        // Hashtable refuses null values, so a null user id throws NullPointerException here.
        params.put("userid", UserPrefs.getValidUserId());
        // The common parameters are added after the fixed entries, so any of them with the same
        // name replaces the fixed value.
        params.putAll(KuqunUtils.getCommonParams(true, true, true, true, false));
        Hashtable<String, Object> signatureParams = SecureSignShareUtils.signParams(
                params, null, "SIGN_SECRET_PLACEHOLDER",
                System.currentTimeMillis());
        return signatureParams;
    }

    /**
     * Joins each signed pair as key=value separated by '&', appending values as they are. A table
     * {a=1, b=2} gives a=1&b=2 or b=2&a=1, because Hashtable iteration order is unspecified.
     */
    public static String buildQueryString(int frm, int page, int pageSize) {
        Hashtable<String, Object> params = buildFollowParams(frm, page, pageSize);
        // Keeps keys.next() below from running on an empty table, where it would throw
        // NoSuchElementException.
        if (params == null || params.isEmpty()) {
            return "";
        }
        Iterator<String> keys = params.keySet().iterator();
        StringBuilder queryBuilder = new StringBuilder();
        // 拼第一位
        String firstKey = keys.next();
        String firstValue = String.valueOf(params.get(firstKey));
        queryBuilder.append(firstKey);
        queryBuilder.append('=');
        queryBuilder.append(firstValue);
        while (keys.hasNext()) { // 拼剩余位
            queryBuilder.append('&');
            String key = keys.next();
            String value = String.valueOf(params.get(key));
            queryBuilder.append(key);
            queryBuilder.append('=');
            queryBuilder.append(value);
        }
        return queryBuilder.toString();
    }

    /**
     * Never returns null, and empty input yields a response with status and errcode 0 and no info.
     * Members are parsed only when status is nonzero and a data object holds a non-empty info
     * array. For example, {"status":1,"data":{"info":[]}} keeps status 1 and leaves info null.
     */
    public static KuqunFollowResponse parseFollowResponse(String json) {
        KuqunFollowResponse response = new KuqunFollowResponse();
        if (TextUtils.isEmpty(json)) {
            return response;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            response.setStatus(jsonObject.optInt("status"));
            response.setErrcode(jsonObject.optInt("errcode"));
            JSONObject data = jsonObject.optJSONObject("data");
            if (response.getStatus() != 0 && data != null) {
                JSONArray jsonArray = data.optJSONArray("info");
                if (jsonArray == null || jsonArray.length() == 0) {
                    return response;
                }
                List<MiniChildBean2> info = KuqunFollowParser.parseMembers(jsonArray, true);
                response.setInfo(info);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the response is returned with whatever fields were
            // already set, so callers check status or info instead of catching an exception.
            DebugLog.error(e);
        }
        return response;
    }

    public static class FollowResponseConverterFactory extends c.f_2.a_2 {

        public FollowResponseConverterFactory create() {
            return new FollowResponseConverterFactory();
        }

        /**
         * Ignores the requested type and annotations: every body is read fully as a string and
         * passed to parseFollowResponse.
         */
        @Override
        public c.f_2<ResponseBody, KuqunFollowResponse> a(Type type,
                Annotation[] annotations, t retrofit) {
            return new c.f_2<ResponseBody, KuqunFollowResponse>() {
                @Override
                public KuqunFollowResponse a(ResponseBody value)
                        throws IOException {
                    return parseFollowResponse(value.string());
                }
            };
        }
    }

    /**
     * Each entry of params becomes one query parameter of the GET request.
     */
    public interface FollowService {
        @retrofit2.http.GET
        Observable<KuqunFollowResponse> fetchFollowPage(@QueryMap Map<String, String> params);
    }
}
