/*
 * Parses the reply to a follow request into a FollowProtocolV2.FollowResult by reading the body
 * text and copying its status, error_code and data values.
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
 * 关注
 */
public class FollowRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, FollowProtocolV2.FollowResult>() {
            @Override
            public FollowProtocolV2.FollowResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public FollowProtocolV2.FollowResult parse(ResponseBody responseBody) throws IOException {
                // Reads the entire body as one string. An IOException is not caught here and
                // reaches the caller.
                String json = responseBody.string();
                FollowProtocolV2.FollowResult result = new FollowProtocolV2.FollowResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");
                    // optString gives an empty string when data is absent, and status and
                    // error_code read as 0 in that case.
                    result.data =jsonObj.optString("data");

                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
