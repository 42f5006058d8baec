package com.zaltatro.android.musiczone.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import c.b_2;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.s;
import c.t;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;

/**
 * The music zone's requests. Each goes to the first of the given urls and, on an I/O failure, on to
 * the next (through the app's Retrofit client, c.t); "request" and "createCall" send the params as a
 * query (GET), "post" sends them as a form, and a body is sent as JSON with the params in the query.
 * The observable forms run the call when subscribed and emit the body of a 2xx answer, else an error.
 */
public class MusicZoneHttp {

    /** The app key that MusicZoneParams signs the music zone's params with. */
    public static final String APP_KEY = "musiczone";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    interface Api {
        @GET
        b_2<ResponseBody> get(@QueryMap Map<String, ?> query);

        @POST
        @FormUrlEncoded
        b_2<ResponseBody> postForm(@FieldMap Map<String, ?> fields);

        @POST
        b_2<ResponseBody> postBody(@QueryMap Map<String, ?> query, @Body RequestBody body);
    }

    private static Api api(String[] urls, String tag) {
        return new t.a_2().b(tag).a(urls).b().a(Api.class);
    }

    private static Map<String, ?> orEmpty(Map<String, ?> params) {
        return params == null ? Collections.<String, Object>emptyMap() : params;
    }

    /** GET call: params in the query. */
    public static b_2<ResponseBody> createCall(String[] urls, Map<String, ?> params, String tag) {
        return api(urls, tag).get(orEmpty(params));
    }

    /** GET call of params already signed with appKey (see MusicZoneParams.applyParams). */
    public static b_2<ResponseBody> createCall(String[] urls, Map<String, ?> params, String appKey, String tag) {
        return createCall(urls, params, tag);
    }

    /** The app key that the calls of createRequest sign with unless another is given. */
    public static final String DEFAULT_CONFIG = APP_KEY;

    /** GET call (as createCall) to the url that the config key holds. */
    public static b_2<ResponseBody> createRequest(com.zaltatro.common.config.ConfigKey urlKey, Map<String, ?> params, String appKey, String tag) {
        return createRequestWithUrls(new String[]{com.zaltatro.common.config.ConfigManager.getInstance().getString(urlKey)},
                params, appKey, tag);
    }

    /** GET call (as createCall) to the first of the urls that answers. */
    public static b_2<ResponseBody> createRequestWithUrls(String[] urls, Map<String, ?> params, String appKey, String tag) {
        return createCall(urls, params, appKey, tag);
    }

    /** GET as an observable of the answer's body. */
    public static Observable<ResponseBody> request(String[] urls, Map<String, ?> params, String tag) {
        return observe(createCall(urls, params, tag));
    }

    /** GET as an observable of the answer's JSON read into type. */
    public static <T> Observable<T> request(String url, Map<String, ?> params, String tag, final Class<T> type) {
        return request(new String[]{url}, params, tag).map(new rx.functions.Func1<ResponseBody, T>() {
            @Override
            public T call(ResponseBody body) {
                try {
                    return GSON.fromJson(body.string(), type);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    body.close();
                }
            }
        });
    }

    /** POST call: params as a form. */
    public static b_2<ResponseBody> post(String[] urls, Map<String, ?> params, String tag) {
        return api(urls, tag).postForm(orEmpty(params));
    }

    /** POST of params as a form, as an observable of the answer's body. */
    public static Observable<ResponseBody> postAsync(String[] urls, Map<String, ?> params, String tag) {
        return observe(post(urls, params, tag));
    }

    /** POST call: params in the query, body as JSON. */
    public static b_2<ResponseBody> postWithBody(String[] urls, Map<String, ?> params, Object body, String tag) {
        String json = body == null ? "{}" : body instanceof String ? (String) body : GSON.toJson(body);
        return api(urls, tag).postBody(orEmpty(params), RequestBody.create(JSON, json));
    }

    /** POST of a JSON body, as an observable of the answer's body. */
    public static Observable<ResponseBody> post(String[] urls, Map<String, ?> params, Map<String, ?> body, String tag) {
        return observe(postWithBody(urls, params, body, tag));
    }

    private static Observable<ResponseBody> observe(final b_2<ResponseBody> call) {
        return Observable.create(new Observable.OnSubscribe<ResponseBody>() {
            @Override
            public void call(Subscriber<? super ResponseBody> subscriber) {
                try {
                    s<ResponseBody> response = call.a();
                    if (!response.c()) {
                        throw new IOException("HTTP " + response.a() + " " + response.b());
                    }
                    subscriber.onNext(response.d());
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
