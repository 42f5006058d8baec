/*
 * Sends two young-mode account requests: one changes a user's teenager status and the other reads
 * it. Each call builds its own Retrofit service with a Gson converter and a base address from
 * NetworkUtils, which has a built-in fallback. The JSON body carries the user id, src 2 and a
 * field p holding the clienttime and token header, encrypted by ParamEncryptor with a configured
 * key. The same clienttime and token also go into the query map, which ApiParams signs over the
 * exact body string, and the service's Observable is returned.
 */
package com.zaltatro.common.youngmode;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.youngmode.EditYoungModeResponse;
import com.zaltatro.common.youngmode.GetYoungModeResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class YoungModeRepository {

    public rx.Observable<EditYoungModeResponse> editYoungMode(long userId, String pwd, String status, int time) {
        if (time < 0) {
            // Any negative duration is sent as -1; zero and positive values pass through
            // unchanged.
            time = -1;
        }

        YoungModeService service = new t.a_2().b("YoungModeProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.YOUNG_MODE_EDIT_URL,
                        "http://relation.user.musicapp.example/v1/edit_teenager_status"))
                .a(i.a())
                .a()
                .b()
                .a(YoungModeService.class);

        // Seconds since the epoch, as a string; the same value goes into the encrypted header and
        // the query map.
        String clientTime = System.currentTimeMillis() / 1000 + "";
        // Without a valid login the token is "-".
        String token = UserPrefs.hasValidUser() ? UserPrefs.getLoginAccountName() : "-";

        JSONObject header = new JSONObject();
        try {
            header.put("clienttime", clientTime);
            header.put("token", token);
        } catch (JSONException e) {
            // A failed put is only printed; the request is still built without that field.
            e.printStackTrace();
        }

        String hJson = header.toString();

        JSONObject body = new JSONObject();
        try {
            // Every field is sent as a string except src, an integer; String.valueOf turns a null
            // pwd or status into "null".
            body.put("userid", String.valueOf(userId));
            body.put("password", String.valueOf(pwd));
            body.put("action", String.valueOf(status));
            body.put("expired", String.valueOf(time));
            body.put("src", 2);
            body.put("p", ParamEncryptor.encrypt(hJson, ConfigManager.getInstance().getString(ConfigKeys.YOUNG_MODE_ENCRYPT_KEY)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature covers this exact string, and the same string becomes the body, so the two
        // always match.
        String bJson = body.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), bJson);

        // Besides clienttime, token and plat=1, the builder calls take the parameter names appid,
        // clientver, mid, uuid and dfid; signWithSuffix signs with the body string as suffix.
        Map<String, String> param = ApiParams.create().putParam("clienttime", clientTime)
                .putParam("token", token)
                .putParam("plat", "1")
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMidAlt("mid")
                .putUuid("uuid")
                .putDfid("dfid")
                .signWithSuffix(bJson)
                .getParams();

        return service.editStatus(param, requestBody);
    }

    public rx.Observable<GetYoungModeResponse> getYoungMode(long userId) {

        // Built the same way as in editYoungMode, but with the address for reading the status.
        YoungModeService service = new t.a_2().b("YoungModeProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.YOUNG_MODE_GET_URL,
                        "http://relation.user.musicapp.example/v1/get_teenager_status"))
                .a(i.a())
                .a()
                .b()
                .a(YoungModeService.class);

        String clientTime = System.currentTimeMillis() / 1000 + "";
        String token = UserPrefs.hasValidUser() ? UserPrefs.getLoginAccountName() : "-";

        JSONObject header = new JSONObject();
        try {
            header.put("clienttime", clientTime);
            header.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String hJson = header.toString();

        // Only the user id, src and the encrypted header are sent; reading the status needs no
        // password.
        JSONObject body = new JSONObject();
        try {
            body.put("userid", String.valueOf(userId));
            body.put("src", 2);
            body.put("p", ParamEncryptor.encrypt(hJson, ConfigManager.getInstance().getString(ConfigKeys.YOUNG_MODE_ENCRYPT_KEY)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String bJson = body.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), bJson);

        Map<String, String> param = ApiParams.create().putParam("clienttime", clientTime)
                .putParam("token", token)
                .putParam("plat", "1")
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMidAlt("mid")
                .putUuid("uuid")
                .putDfid("dfid")
                .signWithSuffix(bJson)
                .getParams();

        return service.getStatus(param, requestBody);
    }

    interface YoungModeService {
        @POST
        Observable<EditYoungModeResponse> editStatus(@retrofit2.http.QueryMap Map<String, String> param, @retrofit2.http.Body RequestBody body);

        @POST
        Observable<GetYoungModeResponse> getStatus(@retrofit2.http.QueryMap Map<String, String> param, @retrofit2.http.Body RequestBody body);
    }
}
