/*
 * Runs one HTTP call built from what a subclass supplies and turns the reply into a result of type
 * T. execute builds a service for the AudioAdApiService interface from the base url, path
 * segments, cache flag and a string converter. It then sends a GET or POST with the given headers
 * and query map. Every outcome, reply or thrown error, becomes an ApmRecord that is stored and
 * passed to onRecordUpdated. Failure of any kind gives null.
 */
package com.zaltatro.framework.audioad.request;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import c.f_2;
import c.s;
import c.t;

import com.google.gson.Gson;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class AudioAdApiRequest<T> {
    private ApmRecord requestRecord;


    public T execute(){
        try{
            t.a_2 builder = new t.a_2();
            builder.b(getBaseUrl()); //设置域名

            // Strings in and out: response bodies become their raw text, and string bodies become
            // UTF-8 JSON request bodies.
            builder.a(new JsonConverterFactory());
            builder.a(getPathSegments());
            builder.a(isCacheable());
            AudioAdApiService service = builder.a(i.a()).a().b().a(AudioAdApiService.class);
            c.b_2<String> call;
            Map<String,String> headers = getHeaders();
            Map<String,String> queryParam = getQueryParams();
            // Only the exact, case-sensitive string POST sends a body. Null or "post" falls back
            // to GET, and getBody is then never called.
            if ("POST".equals(getMethod())){
                okhttp3.RequestBody body = getBody();
                call = service.post(headers, queryParam, body);
            }else {
                call = service.get(headers, queryParam);
            }

            s<String> response = call.a();
            // The record is built and handed on before c() is checked, so onRecordUpdated also
            // sees replies that yield no result.
            requestRecord = NetworkUtils.buildResponseStat(response);
            onRecordUpdated(requestRecord);

            // A result is made only when c() holds; otherwise the method falls through to null.
            if (response.c()) {

                // 处理返回结果
                Class<T> resultClass = getResultType();
                // For String, the text from d() is returned as is. Any other class is parsed from
                // that text with Gson, which gives null for null input.
                if (resultClass == String.class) {
                    return (T) response.d();
                } else {
                    return new Gson().fromJson(response.d(), resultClass);
                }
            }
        }catch (Throwable t){
            requestRecord = NetworkUtils.buildErrorStat(t);
            onRecordUpdated(requestRecord);

            if (DebugLog.isDebug){
                t.printStackTrace();
            }
        }
        return null;
    }


    public ApmRecord getRequestRecord() {
        return requestRecord;
    }

    /**
     * Hook called with each new record, on both the reply and the error path; it does nothing by
     * default.
     */
    protected void onRecordUpdated(ApmRecord record) {

    }


    // 请求域名
    protected abstract String getBaseUrl();
    // url 的path
    protected abstract String[] getPathSegments();

    /**
     * String.class selects the raw text path in execute; other classes are parsed with Gson.
     */
    protected abstract Class<T> getResultType();

    // 请求头
    protected abstract Map<String, String> getHeaders();
    // 请求 请求方法
    protected abstract String getMethod();
    // 请求 queryParams
    protected abstract Map<String, String> getQueryParams();

    // 请求 body
    protected abstract okhttp3.RequestBody getBody();

    protected abstract boolean isCacheable();

    /**
     * Both methods declare String as the converted type, which is the only type
     * JsonConverterFactory handles.
     */
    interface AudioAdApiService{
        @retrofit2.http.GET
        c.b_2<String> get(
                @HeaderMap Map<String, String> headers,
                @retrofit2.http.QueryMap Map<String, String> queryParams
        );

        @POST
        c.b_2<String> post(
                @HeaderMap Map<String, String> headers,
                @retrofit2.http.QueryMap Map<String, String> queryParams,
                @retrofit2.http.Body okhttp3.RequestBody body
        );

    }

    /**
     * Converts in both directions without parsing JSON. The first a reads the whole response body
     * into a string, and the second wraps a string as an application/json UTF-8 body.
     */
    private static class JsonConverterFactory extends f_2.a_2 {
        @Override
        public f_2<ResponseBody, String> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, String>() {
                @Override
                public String a(ResponseBody value ) throws IOException {
                    return value.string();
                }
            };
        }

        @Override
        public f_2<String, RequestBody> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, t retrofit) {
            return new f_2<String, RequestBody>() {
                @Override
                public RequestBody a(String value) {
                    return RequestBody.create(MediaType.get("application/json; charset=UTF-8"), value);
                }
            };
        }
    }
}
