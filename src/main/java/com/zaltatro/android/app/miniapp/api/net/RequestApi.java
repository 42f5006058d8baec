/*
 * Serves the mini app's request call by reading url, header, data, method and dataType from the JS
 * parameters. It rejects a missing or non-whitelisted url, then picks one of the three
 * RequestService methods by method and, for POST, by the Content-Type header. The chosen call gets
 * an anonymous handler that folds the reply body, status and headers into one JSON object for
 * callbackSuccessJsonObj. Every failure reports code 40100 through jsCallback.
 */
package com.zaltatro.android.app.miniapp.api.net;

import android.content.Context;
import android.text.TextUtils;

import c.b_2;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;
import c.s;
import c.t;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestApi extends BaseApi {

    private static final String PARAM_url = "url";
    private static final String PARAM_header = "header";
    private static final String PARAM_data = "data";
    private static final String PARAM_method = "method";
    private static final String PARAM_dataType = "dataType";
    private static final String PARAM_contentType = "Content-Type";

    private static final String KEY_request = "request";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    public RequestApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        // Only the one JS name request is routed here, so invoke never looks at its api argument.
        return new String[]{KEY_request};
    }

    @Override
    public void invoke(String api, JSONObject paramJson, final IJSCallback jsCallback) {
        final String url = paramJson.optString(PARAM_url);
        JSONObject header = paramJson.optJSONObject(PARAM_header);
        String data = paramJson.optString(PARAM_data);
        // The GET fallback applies only when method is absent; an explicit empty string reaches
        // the emptiness check below and fails.
        String method = paramJson.optString(PARAM_method, METHOD_GET);
        // Only the exact, lower-case value json makes the handler parse the body; any other value
        // leaves it as a raw string in the result.
        final String dataType = paramJson.optString(PARAM_dataType, "json");

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            String msg = String.format("请求失败，请检查参数 url: %s, method: %s", url, method);
            if (DebugLog.isDebug) {
                DebugLog.logWarn("kg_miniapp", msg);
            }
            jsCallback.onFail(msg, 40100);
            return;
        }

        // Checked before the service is built, so a rejected url never gets as far as request
        // setup.
        if (!MiniAppUtil.isUrlInWhiteList(url)) {
            jsCallback.onFail("请求url不在白名单", 40100);
            return;
        }

        // build net
        RequestService retrofit = new t.a_2()
                .b("MiniAppNet")
                .a(new String[]{"http://www.music.example/"})
                .a(((retrofit2.converter.gson.GsonConverterFactory) null).create())
                .b()
                .a(RequestService.class);

        // Each branch below either assigns call or reports failure and returns, so call is always
        // set when the handler is attached.
        b_2<ResponseBody> call;
        // This one map supplies the request headers for all three request kinds and the
        // Content-Type lookup for POST.
        Map<String, String> headerMap = JsonHelper.toStringMap(header);

        if (METHOD_GET.equalsIgnoreCase(method)) {
            // For GET, the map JsonHelper derives from data is bound with @QueryMap, so its
            // entries travel as query parameters on the url.
            call = retrofit.get(url, headerMap, JsonHelper.toStringMap(JsonHelper.parseJsonOrEmpty(data)));
        } else if (METHOD_POST.equalsIgnoreCase(method)) {
            // The lookup uses an exact, case-sensitive map key, so a header written as
            // content-type in lower case is rejected here.
            if (!headerMap.containsKey(PARAM_contentType)) {
                jsCallback.onFail("header 缺少必要字段" + PARAM_contentType, 40100);
                return;
            }
            String contentType = headerMap.get(PARAM_contentType);
            if (TextUtils.isEmpty(contentType)) {
                jsCallback.onFail(PARAM_contentType + " 为空", 40100);
                return;
            }

            // Matched with contains, so a value such as application/json; charset=utf-8 still
            // takes this branch, and the raw data string is sent unchanged as the body with that
            // media type.
            if (contentType.contains("application/json")) {
                call = retrofit.postJson(url, headerMap, RequestBody.create(MediaType.parse(contentType), data));
            } else if (contentType.contains("application/x-www-form-urlencoded")) {
                // Form data goes through the same data-to-map conversion as GET and, like get, is
                // bound with @QueryMap.
                call = retrofit.postForm(url, headerMap, JsonHelper.toStringMap(JsonHelper.parseJsonOrEmpty(data)));
            } else {
                jsCallback.onFail(PARAM_contentType + " 值不正确", 40100);
                return;
            }
        } else {
            jsCallback.onFail("method 参数非法", 40100);
            return;
        }

        // The first overload receives a reply and builds {data, statusCode, header}; the second
        // receives a Throwable and only reports 请求失败.
        call.a(new c.d_2<ResponseBody>() {

            @Override
            public void a(b_2<ResponseBody> call, s<ResponseBody> response) {
                try {
                    String result;
                    ResponseBody body = response.d();
                    if (body == null) {
                        // A null body yields an empty string, which with dataType json fails to
                        // parse as a JSONObject and ends in 解析错误.
                        result = "";
                    } else {
                        result = new String(body.bytes());
                    }
                    Set<Map.Entry<String, List<String>>> entries = response.e().toMultimap().entrySet();
                    JSONObject headerJson = new JSONObject();
                    try {
                        for (Map.Entry<String, List<String>> entry : entries) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Multi-valued headers are joined with ';' and the trailing separator
                            // is trimmed, e.g. two values a=1 and b=2 become "a=1;b=2".
                            for (String h : entry.getValue()) {
                                stringBuilder.append(h).append(";");
                            }
                            if (stringBuilder.length() > 0) {
                                stringBuilder = stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                            }
                            headerJson.put(entry.getKey(), stringBuilder.toString());
                        }
                    } catch (JSONException e) {
                        DebugLog.printException(e);
                    }

                    JSONObject resultJson = new JSONObject();

                    // new JSONObject(result) throws for any body that is not a JSON object, a JSON
                    // array included, so such replies reach the outer catch.
                    resultJson.put("data", "json".equals(dataType) ? new JSONObject(result) : result);
                    resultJson.put("statusCode", response.a());
                    resultJson.put("header", headerJson);
                    callbackSuccessJsonObj(resultJson, jsCallback);
                } catch (Exception e) {
                    jsCallback.onFail("解析错误", 40100);
                }
            }

            @Override
            public void a(b_2<ResponseBody> call, Throwable t) {
                jsCallback.onFail("请求失败", 40100);
            }
        });
    }

    public interface RequestService {

        @GET(value = "")
        b_2<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> header, @retrofit2.http.QueryMap Map<String, String> paramMap);

        @POST(value = "")
        b_2<ResponseBody> postJson(@Url String url, @HeaderMap Map<String, String> header, @retrofit2.http.Body RequestBody body);

        @POST(value = "")
        b_2<ResponseBody> postForm(@Url String url, @HeaderMap Map<String, String> header, @retrofit2.http.QueryMap Map<String, String> paramMap);
    }
}
