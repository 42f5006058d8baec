package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

import org.json.JSONObject;

import c.Call;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Asks the account server (setting check_code_url) which check a refused sign-in needs: a page to
 * open (a slider, "url") or a picture code ("key" of the picture). Blocking; null when the server
 * could not be reached or refused.
 */
public class CheckCodeProtocol {
    static final ConfigKey CHECK_CODE_URL = new ConfigKey("check_code_url");

    /** The check that the server chose. */
    public static class CheckCodeInfo {
        /** What the check is for, as the caller named it ("LoginCheckCode"). */
        public String type;
        /** The sign-in's refusal code that asked for the check. */
        public String errorCode;
        /** The page of a slider check; empty for a picture code. */
        public String url;
        /** The key of the picture code that the server issued; empty when the dialog makes its own. */
        public String key;
    }

    interface CheckCodeService {
        @POST
        Call<String> query(@QueryMap Map<String, String> params, @Body String body);
    }

    public CheckCodeInfo query(String type, String errorCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("error_code", errorCode);
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            CheckCodeService service = new Retrofit.Builder().b("CHECK_CODE")
                    .a(NetworkUtils.getKeyValuesOrDefault(CHECK_CODE_URL,
                            "https://login.user.example/v1/get_check_code"))
                    .build().create(CheckCodeService.class);
            String answer = service.query(params, text).execute().body();
            return parse(answer, type, errorCode);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    static CheckCodeInfo parse(String answer, String type, String errorCode) throws Exception {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        JSONObject root = new JSONObject(answer);
        if (root.optInt("status") != 1) {
            return null;
        }
        JSONObject data = root.optJSONObject("data");
        CheckCodeInfo info = new CheckCodeInfo();
        info.type = type;
        info.errorCode = errorCode;
        info.url = data == null ? "" : data.optString("url");
        info.key = data == null ? "" : data.optString("key");
        return info;
    }
}
