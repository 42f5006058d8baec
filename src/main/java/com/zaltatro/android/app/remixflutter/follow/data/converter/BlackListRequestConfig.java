/*
 * Turns the raw body of a black-list reply into a FollowProtocolV2.BlackListResult. It reads the
 * whole text, parses it with org.json, and copies status, error_code and data into the result.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.FollowProtocolV2;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, FollowProtocolV2.BlackListResult>() {
            @Override
            public FollowProtocolV2.BlackListResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public FollowProtocolV2.BlackListResult parse(ResponseBody responseBody) throws IOException {
                // string() reads the whole body at once. An IOException here escapes to the
                // caller, because only JSONException is caught below.
                String json = responseBody.string();
                FollowProtocolV2.BlackListResult result = new FollowProtocolV2.BlackListResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");
                    result.data =jsonObj.optString("data");

                } catch (JSONException e) {
                    // Unparseable text is only logged, and the new result comes back without the
                    // three fields being set.
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
