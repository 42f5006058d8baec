/*
 * Fetches a remote config entry and turns its JSON reply into a ConfigResponse. fetchConfigWith
 * expands a relative path against a fixed base URL, builds a ConfigApi client with
 * ResponseConverterFactory as its body converter, and issues one of two GET calls depending on
 * forceFetch. The converter reads status, err_code and data from the body. The fetcher returns
 * that parsed result, or a fresh ConfigResponse with status 0 when no body comes back or an
 * IOException is thrown.
 */
package com.zaltatro.android.app.jump;

import android.text.TextUtils;
import android.webkit.URLUtil;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.util.ImageUrlUtil;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
    public ConfigResponse fetchConfig(String url) {
        // Plain fetch, without the extra query parameter that a forced fetch adds.
        return fetchConfigWith(url, false);
    }

    public ConfigResponse fetchConfigWith(String url, boolean forceFetch) {
        // Only a null or empty URL yields null. Every other failure returns a non-null
        // ConfigResponse whose isSuccess is false.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // A path such as config gets the base plus a slash, and /config gets the base directly, so
        // both end up as the same full URL.
        if (!URLUtil.isNetworkUrl(url)) {
            if (url.startsWith("/")) {
                url = "https://api.example/v2" + url;
            } else {
                url = "https://api.example/v2/" + url;
            }
        }

        // A new client is built on every call, so no client state carries over between fetches.
        ConfigApi configApi = new t.a_2()
                .b("kugou")
                .a(new ResponseConverterFactory().createFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault((ConfigKey) null, url))
                .a()
                .b()

                .a(ConfigApi.class);
        // Status defaults to 0 here, so this object reports failure unless it is replaced by the
        // converted body below.
        ConfigResponse result = new ConfigResponse();
        try {
            s<ConfigResponse> response;
            if (forceFetch) {
                // A forced fetch sends su=1 as a query parameter through the QueryMap method. A
                // LinkedHashMap keeps entries in insertion order.
                HashMap<String, String> params = new LinkedHashMap<>();
                params.put("su", "1");
                response = configApi.fetchConfigWithParams(params).a();
            } else {
                response = configApi.fetchConfig().a();
            }

            // The result is replaced only when c() is true and d() is non-null. Otherwise the
            // status-0 default from above is returned.
            if (response.c()) {
                if (response.d() != null) {
                    result = response.d();
                    if (result.isSuccess()) {
                        return result;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ResponseConverterFactory extends f_2.a_2 {

        /**
         * Returns a new instance rather than the one it is called on.
         */
        public ResponseConverterFactory createFactory() {
            return new ResponseConverterFactory();
        }

        @Override
        public f_2<ResponseBody, ConfigResponse> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2() {
                @Override
                public Object a(Object value) throws IOException {
                    return parseResponse((ResponseBody) value);
                }

                // Example: {"status":1,"data":"x"} gives status 1, errCode 0 and data
                // ImageUrlUtil.convert("x"). {"status":0,"err_code":5} gives status 0, errCode 5
                // and data null. An empty body leaves all three fields at their defaults.
                public ConfigResponse parseResponse(ResponseBody body) throws IOException {
                    String json = body.string();
                    ConfigResponse result = new ConfigResponse();
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getInt throws when status is missing or not convertible to int. The
                            // catch then leaves status at 0, so the result counts as a failure.
                            result.status = jsonObject.getInt("status");
                            result.errCode = jsonObject.optInt("err_code");
                            // On failure, data is never read and stays null, which tells it apart
                            // from a successful reply with no data, where data is "".
                            if (!result.isSuccess()) {
                                return result;
                            }
                            // optString yields "" when data is absent, and that empty value skips
                            // the image URL conversion.
                            result.data = jsonObject.optString("data");
                            if (!TextUtils.isEmpty(result.data)) {
                                result.data = ImageUrlUtil.convert(result.data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                }
            };
        }
    }

    /**
     * Neither GET carries a path. The second method differs only in appending the given map as
     * query parameters.
     */
    public interface ConfigApi {
        @retrofit2.http.GET
        c.b_2<ConfigResponse> fetchConfig();

        @retrofit2.http.GET
        c.b_2<ConfigResponse> fetchConfigWithParams(@QueryMap Map<String, String> params);
    }
}
