/*
 * Parses the reply to an unfollow request into a FollowProtocolV2.UnFollowResult by reading the
 * body text and copying its status, error_code and data values.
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

/**
 * 取消关注
 */
public class UnFollowRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, FollowProtocolV2.UnFollowResult>() {
            @Override
            public FollowProtocolV2.UnFollowResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public FollowProtocolV2.UnFollowResult parse(ResponseBody responseBody) throws IOException {
                // The whole body is read into one string. An IOException is not caught here and
                // propagates to the caller.
                String json = responseBody.string();
                FollowProtocolV2.UnFollowResult result = new FollowProtocolV2.UnFollowResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");
                    // An absent data key gives an empty string through optString, and absent
                    // status or error_code give 0.
                    result.data =jsonObj.optString("data");
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
