/*
 * Posts a batch of user ids as a JSON body of the form {"t_userid_list": [...]} and returns an
 * Observable of MusicInfoEntity parsed by Gson. A fresh Retrofit service is built on every call.
 * The query parameters come from ApiParams, signed over the same body string that is sent.
 */
package com.zaltatro.android.app.remixflutter.channel.api;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.common.network.ApiParams;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class MusicInfoApi {

  public static Observable<MusicInfoEntity> fetchMusicInfo(List<String> userids) {
    final MusicInfoApi.MusicInfoService service = new Retrofit.Builder()
        .b("remix")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .a(new String[]{"https://mixes.example/v1/user/batch_get_musician_info"}).a()
        .b()
        .create(MusicInfoApi.MusicInfoService.class);

    // Ids enter the array in list order. An empty list still sends an empty array, and a null list
    // throws in the loop before any request is made.
    JSONArray jsonArray = new JSONArray();
    for (String userid : userids) {
      jsonArray.put(userid);
    }
    JSONObject bodyParams = new JSONObject();
    try {
      bodyParams.put("t_userid_list", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The signature covers bodyParams.toString(), which is called again for the request body
    // below. Any change to bodyParams between the two calls would make the signed text differ from
    // the sent text.
    ApiParams apiParams = ApiParams.create()
        .signWithExtra(bodyParams.toString());
    RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyParams.toString());
    return service.fetchMusicInfo(apiParams.getParams(), body);
  }

  interface MusicInfoService {
    @POST
    Observable<MusicInfoEntity> fetchMusicInfo(
        @QueryMap Map<String, String> params, @Body RequestBody body
    );
  }
}
