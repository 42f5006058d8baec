/*
 * Requests the listeners linked to a song and returns them as an Observable of the parsed entity.
 * It builds a JSON body naming the user and song, derives signed query parameters from that exact
 * body text, and posts both together. The body string must therefore not change between signing
 * and sending.
 */
package com.zaltatro.android.app.player.rightpage.related;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 相关听众模块
 */
public class RelatedListenerRepository {

    public Observable<RelatedListenerEntity> loadRelatedListeners(long songId, String hash){
        RelatedListenerService service = new t.a_2()
                .b("playThirdPage")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(new String[]{
                        ConfigManager.getInstance().getString(AppConstants.RELATED_LISTENER_URL),
                        "http://listener.example/v2/now"})
                .a(i.a())
                .a()
                .b().a(RelatedListenerService.class);

        // If a put fails, the exception is printed and the body keeps only the fields added before
        // it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("plat", 0);
            jsonObject.put("userid", UserPrefs.getUserId());
            jsonObject.put("mixsongid", songId);
            // An empty existed_list and a query_base of 0 are sent on every call, so no earlier
            // results are passed in.
            jsonObject.put("existed_list", new JSONArray());
            jsonObject.put("query_base", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyStr = jsonObject.toString();

        // The body string is handed to signWithSuffix, so the query signature depends on it.
        // Reusing bodyStr for the RequestBody keeps the signed text and the sent text identical.
        Map<String, String> params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMid("mid")
                .putDfid("dfid")
                .putClientTime("clienttime")
                .putUuid("uuid")
                .putToken(new String[]{"token"})
                .signWithSuffix(bodyStr)
                .getParams();
        // Labels the raw JSON string with the application/json media type instead of form
        // encoding.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bodyStr);
        return service.requestRelatedListeners(params, body);
    }


    interface RelatedListenerService{

        @POST
        Observable<RelatedListenerEntity> requestRelatedListeners(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);
    }

}
