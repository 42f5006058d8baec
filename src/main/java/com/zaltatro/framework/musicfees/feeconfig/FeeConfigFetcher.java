/*
 * Fetches the fee configuration over HTTP as raw text. fetchConfigString builds a new Retrofit
 * client on every call, takes its base URL from ConfigManager and installs ConfigConverterFactory
 * so the response body comes back as an unparsed String. It then sends a GET whose query map holds
 * user, client and VIP parameters, and returns the body. Any failure along the way yields null
 * instead of an exception.
 */
package com.zaltatro.framework.musicfees.feeconfig;

import c.a.a.i;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import c.Call;
import c.Converter;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

public class FeeConfigFetcher {
    public static String fetchConfigString() {
        String str = null;
        try {
            // execute() runs the request synchronously, so the calling thread blocks until the
            // response arrives. The VIP type values become strings by being concatenated with an
            // empty string.
            str = new Retrofit.Builder().b("FeeConfig").addConverterFactory(new ConfigConverterFactory()).baseUrl(ConfigManager.getInstance().getConfigValue(ConfigKeys.FEE_CONFIG_URL)).a(i.a()).build().b().a(ConfigApi.class).requestConfig(ApiParams.create().putUid("kugouid").putAppId(new String[]{"clientappid"}).putParam("clienttype", "android").putClientVer(new String[]{"clientver"}).putClientTime("clienttime").putChannelId("channel").putParam("m_type", "" + UserPrefs.getMusicVipType()).putParam("vip_type", "" + UserPrefs.getVipType()).putParam("area_code", UserPrefs.getKey80Value()).putMid("mid").putDeviceId("uuid").getParams()).execute().body();
        } catch (Throwable th) {
        }
        // Null means that building the client, sending the request or converting the response
        // threw. A non-null body is not checked here.
        return str;
    }

    /**
     * All request parameters travel in the query map. The String return type is served by
     * ConfigConverterFactory's response converter.
     */
    interface ConfigApi {
        @GET
        Call<String> requestConfig(@QueryMap Map<String, String> map);
    }

    private static class ConfigConverterFactory extends Converter.Factory {
        private ConfigConverterFactory() {
        }

        @Override
        public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Reads the whole body into one String without parsing it, so validation is left to
            // the caller.
            return new Converter<ResponseBody, String>() {
                public String readBodyString(ResponseBody body) throws IOException {
                    return body.string();
                }

                @Override
                public String convert(ResponseBody body) throws IOException {
                    return readBodyString(body);
                }
            };
        }

        @Override
        public Converter<String, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            // Turns a String into a text/plain request body. The response side above is the one
            // requestConfig uses.
            return new Converter<String, RequestBody>() {
                public RequestBody toRequestBody(String str) throws IOException {
                    return RequestBody.create(MediaType.parse("text/plain"), str);
                }

                @Override
                public RequestBody convert(String str) throws IOException {
                    return toRequestBody(str);
                }
            };
        }
    }
}
