/*
 * Turns a ChannelRequest into a signed HTTP call against request.url: a GET when method is 0, or a
 * JSON POST when method is 1, with optional extra headers. normalRequest decodes the reply through
 * ApiConverterFactory into a FlutterChannelResponse. normalRawRequest adds no converter and hands
 * back the raw ResponseBody. Both start from the same common parameter set and merge in the
 * caller's URL parameters. For POSTs whose url parameter names the user-center host, both add
 * encrypted pk and params fields before signing. RemixService declares eight call shapes:
 * converted or raw, GET or POST, each with or without a header map.
 */
package com.zaltatro.android.app.remixflutter.channel.api;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.remixflutter.channel.ChannelRequest;
import com.zaltatro.android.app.remixflutter.channel.FlutterChannelResponse;
import com.zaltatro.android.app.remixflutter.channel.api.converter.ApiConverterFactory;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

public class RemixApi {

  /**
   * Any method value other than 0 or 1 falls through the switch and returns null instead of an
   * Observable, so callers must handle null.
   */
  public static Observable<FlutterChannelResponse> normalRequest(ChannelRequest request) {

    DebugLog.debug("RemixService", "normalRequest " + request.toString());

    Retrofit client = new Retrofit.Builder()
        .b("remix")
        .a(new String[]{request.url})
        .addConverterFactory(ApiConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).a()
        .b();

    // These common parameters go on every call, and plat is fixed at 1. Caller URL parameters are
    // added to the same ApiParams afterwards.
    ApiParams apiParams = ApiParams.create().putClientVer().putClientTime()
        .putMid().putAppId().putParamObject("plat",1)
        .putUuid().putDfid();

    if(request.signParams.getUrlParams() != null){
      for (Map.Entry<String, Object> entry : request.signParams.getUrlParams().entrySet()) {
        apiParams.putParamObject(entry.getKey(),entry.getValue());
      }
    }

    // header stays null when the request carries none, which selects the service method without
    // @HeaderMap. A non-null but empty map still takes the header variant.
    HashMap<String, String> header = null;
    if(request.header != null){
      header = new HashMap<>();
      for (Map.Entry<String, String> entry : request.header.entrySet()) {
        header.put(entry.getKey(),entry.getValue());
      }
    }

    RemixService service = client.create(RemixService.class);


    // Reads back the time stored by putClientTime, so the POST signature and the encrypted pk
    // block share one timestamp. A missing or unparsable value becomes 0.
    long clienttime = StringUtils.parseLongOrDefault(apiParams.getParams().get("clienttime"), 0);

    switch (request.method){
      case 0:
        Map<String, String> params = apiParams.signDefault().getParams();
        if(header != null){
          return service.getRemixWithParams(header, params);
        }
        return service.getRemix(params);
      case 1:

        JSONObject bodyParams = new JSONObject();
        try {
          if(request.signParams.getBodyParams() != null) {
            // The caller's body map is the starting point; without one, the body starts as an
            // empty JSON object.
            bodyParams = new JSONObject(request.signParams.getBodyParams());
          }
          if(request.signParams.getUrlParams() != null) {
            // The url entry is cast to String. A non-string value throws ClassCastException, which
            // the catch below absorbs, so the request goes out without the user-center fields.
            String url = (String) request.signParams.getUrlParams().get("url");
            Object t_userId = request.signParams.getBodyParams() != null
                ? request.signParams.getBodyParams().get("t_userid") : null;
            // In the user-center branch, a fresh key is generated per request. pk holds that key
            // and clienttime, encrypted with the configured user-center key. params holds token
            // and t_userid, encrypted with the fresh key, so params can only be read with the key
            // carried inside pk. userid is added unencrypted.
            if (url != null && url.contains("usercenter.example")) {
              String key = PasswordCrypto.generateKey();
              JSONObject pk = new JSONObject();
              pk.put("clienttime", clienttime);
              pk.put("key", key);
              bodyParams.put("pk", ParamEncryptor.encrypt(pk.toString(),
                  ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_ENCRYPT_KEY)));
              JSONObject bodyBlock = new JSONObject();
              bodyBlock.put("token", UserPrefs.getLoginAccountName());
              bodyBlock.put("t_userid", t_userId);
              bodyParams.put("userid", UserPrefs.getValidUserId());
              bodyParams.put("params", PasswordCrypto.encrypt(bodyBlock.toString(), key));
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }

        // Signing must follow every body change above. The signed string and the sent body both
        // come from the final bodyParams, and the signature uses the same clienttime as pk.
        params = apiParams.signWithExtraAndTime(bodyParams.toString(),clienttime).getParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyParams.toString());
        if(header != null){
          return service.postRemixWithParams(header,params, body);
        }
        return service.postRemix(params,body);
    }
    return null;
  }

  /**
   * Follows normalRequest step for step but returns the undecoded ResponseBody. It also returns
   * null for a method other than 0 or 1.
   */
  public static Observable<ResponseBody> normalRawRequest(ChannelRequest request) {

    DebugLog.debug("RemixService", "normalRequest " + request.toString());

    // No converter factory is added, so Retrofit's built-in handling passes ResponseBody through
    // as is.
    Retrofit client = new Retrofit.Builder()
        .b("remix")
        .a(new String[]{request.url})
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).a()
        .b();

    ApiParams apiParams = ApiParams.create().putClientVer().putClientTime()
        .putMid().putAppId().putParamObject("plat",1)
        .putUuid().putDfid();

    if(request.signParams.getUrlParams() != null){
      for (Map.Entry<String, Object> entry : request.signParams.getUrlParams().entrySet()) {
        apiParams.putParamObject(entry.getKey(),entry.getValue());
      }
    }

    HashMap<String, String> header = null;
    if(request.header != null){
      header = new HashMap<>();
      for (Map.Entry<String, String> entry : request.header.entrySet()) {
        header.put(entry.getKey(),entry.getValue());
      }
    }

    RemixService service = client.create(RemixService.class);


    long clienttime = StringUtils.parseLongOrDefault(apiParams.getParams().get("clienttime"), 0);

    switch (request.method){
      case 0:
        Map<String, String> params = apiParams.signDefault().getParams();
        if(header != null){
          return service.getRawRemixWithParams(header, params);
        }
        return service.getRawRemix(params);
      case 1:

        JSONObject bodyParams = new JSONObject();
        try {
          if(request.signParams.getBodyParams() != null) {
            bodyParams = new JSONObject(request.signParams.getBodyParams());
          }
          if(request.signParams.getUrlParams() != null) {
            String url = (String) request.signParams.getUrlParams().get("url");
            Object t_userId = request.signParams.getBodyParams() != null
                ? request.signParams.getBodyParams().get("t_userid") : null;
            if (url != null && url.contains("usercenter.example")) {
              String key = PasswordCrypto.generateKey();
              JSONObject pk = new JSONObject();
              pk.put("clienttime", clienttime);
              pk.put("key", key);
              bodyParams.put("pk", ParamEncryptor.encrypt(pk.toString(),
                  ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_ENCRYPT_KEY)));
              JSONObject bodyBlock = new JSONObject();
              bodyBlock.put("token", UserPrefs.getLoginAccountName());
              bodyBlock.put("t_userid", t_userId);
              bodyParams.put("userid", UserPrefs.getValidUserId());
              bodyParams.put("params", PasswordCrypto.encrypt(bodyBlock.toString(), key));
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }

        // As in normalRequest, the signature is taken over the finished body string. Moving this
        // line above the user-center fields would sign a different body from the one sent.
        params = apiParams.signWithExtraAndTime(bodyParams.toString(),clienttime).getParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyParams.toString());
        if(header != null){
          return service.postRawRemixWithParams(header,params, body);
        }
        return service.postRawRemix(params,body);
    }
    return null;
  }


  interface RemixService {
    @GET
    Observable<FlutterChannelResponse> getRemixWithParams(
        @HeaderMap Map<String, String> map, @QueryMap Map<String, String> params
    );
    @GET
    Observable<FlutterChannelResponse> getRemix(
        @QueryMap Map<String, String> params
    );
    @POST
    Observable<FlutterChannelResponse> postRemixWithParams(
        @HeaderMap Map<String, String> map, @QueryMap Map<String, String> params, @Body RequestBody body
    );
    @POST
    Observable<FlutterChannelResponse> postRemix(
        @QueryMap Map<String, String> params, @Body RequestBody body
    );
    @GET
    Observable<ResponseBody> getRawRemixWithParams(
        @HeaderMap Map<String, String> map, @QueryMap Map<String, String> params
    );
    @GET
    Observable<ResponseBody> getRawRemix(
        @QueryMap Map<String, String> params
    );
    @POST
    Observable<ResponseBody> postRawRemixWithParams(
        @HeaderMap Map<String, String> map,@QueryMap Map<String, String> params, @Body RequestBody body
    );
    @POST
    Observable<ResponseBody> postRawRemix(
        @QueryMap Map<String, String> params, @Body RequestBody body
    );
  }
}
