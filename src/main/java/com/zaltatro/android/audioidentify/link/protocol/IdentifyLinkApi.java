/*
 * Builds an HTTP service client each time it is needed and exposes one call for each of its two
 * methods. identifyByUrl posts a JSON body holding a URL and a nocache flag and gets the reply
 * back as text. getClipDomains issues a GET whose result is wrapped in an rx Observable. Each
 * public method runs a fresh builder chain that yields a LinkIdentifyService from the interface
 * class, then invokes one method on it, so nothing is cached or shared between calls.
 */
package com.zaltatro.android.audioidentify.link.protocol;

import c.a.a.i;
import c.b_2;
import retrofit2.http.POST;
import c.f_2;
import c.s;
import c.t;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class IdentifyLinkApi {

    interface LinkIdentifyService {

        /**
         * Both the query map and the body are filled by identifyByUrl, and the String result comes
         * from the inline converter factory defined there.
         */
        @POST
        b_2<String> identifyUrls(
                @retrofit2.http.QueryMap Map<String, String> params,
                @retrofit2.http.Body RequestBody body);

        @retrofit2.http.GET
        Observable<s<IdentifyLinkUrlListEntity>> getClipDomainList();
    }

    public static b_2<String> identifyByUrl(String url, int nocache){

        IdentifyLinkApi.LinkIdentifyService service = new t.a_2()
                .b("LINK_IDENTIFY")
                .a(new f_2.a_2() {
                   @Override
                    public f_2<ResponseBody, String> a(Type type, Annotation[] annotations, t retrofit){
                        return new f_2<ResponseBody, String>() {
                            @Override
                            public String a(ResponseBody value) throws IOException {
                                // ResponseBody.string reads the whole body into memory and closes
                                // it.
                                return value.string();
                            }
                        };
                    }

                    @Override
                    public f_2<byte[], RequestBody> a(Type type,
                                                                        Annotation[] parameterAnnotations,
                                                                        Annotation[] methodAnnotations,
                                                                        t retrofit) {
                        return new f_2<byte[], RequestBody>() {
                            @Override
                            public RequestBody a(byte[] value) throws IOException {
                                RequestBody requestBody = RequestBody.create(MediaType.get("text/plain"),value);
                                return requestBody;
                            }
                        };
                    }
                })
                .a(i.a())
                .a(NetworkUtils.getUrls(AppConstants.IDENTIFY_BY_URL_KEY,"https://radar.example/api/getMulitMusicByUrl"))
        .a().b()
                .a(IdentifyLinkApi.LinkIdentifyService.class);
        // nocache is boxed as an Integer, so Gson writes it as a JSON number. For url "a" and
        // nocache 1 the text has url "a" and nocache 1, with keys in HashMap iteration order.
        Map<String, Object> param = new HashMap<>();
        param.put("url",url);
        param.put("nocache",nocache);
        Gson gson = new Gson();
        String oriparams = gson.toJson(param);

        // The same oriparams string feeds both ApiParams and this UTF-8 JSON body, so the query
        // map and the body come from one serialization.
        RequestBody params = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), oriparams);

       return service.identifyUrls(
               ApiParams.create()
                            .withBody(oriparams)
                            .build(),
                                params
                                        );
    }

    public static Observable<s<IdentifyLinkUrlListEntity>> getClipDomains(){

        // Same chain shape as identifyByUrl, but with Gson conversion, so the reply is parsed into
        // IdentifyLinkUrlListEntity. The service is rebuilt on every call.
        IdentifyLinkApi.LinkIdentifyService service = new t.a_2()
                .b("LINK_IDENTIFY")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrls(AppConstants.CLIP_DOMAIN_KEY, "https://radar.example/api/getClipDomain"))
                .a().b()
                .a(IdentifyLinkApi.LinkIdentifyService.class);
        return service.getClipDomainList();
    }
}
