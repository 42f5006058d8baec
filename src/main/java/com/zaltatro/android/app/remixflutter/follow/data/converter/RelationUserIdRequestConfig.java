/*
 * Reads a reply about a related user into a RelationUserIdResultEntity through its setters. status
 * and error_code are copied from the top level, and t_userid and t_fans_total from the data object
 * are placed in a DataBean.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.RelationUserIdResultEntity;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationUserIdRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, RelationUserIdResultEntity>() {
            @Override
            public RelationUserIdResultEntity convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public RelationUserIdResultEntity parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                RelationUserIdResultEntity result = new RelationUserIdResultEntity();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.setStatus(jsonObj.optInt("status"));
                    result.setError_code(jsonObj.optInt("error_code"));

                    // A missing or non-object data throws here and leaves the result without a
                    // data bean, though status and error_code are set.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if (DebugLog.isDebug) {
                        DebugLog.debug("FollowProtocolV2", jsonObject.toString());
                    }
                    // Both values are read with optInt, which never throws, so once data parses,
                    // the bean is always attached, with 0 for any absent key.
                    RelationUserIdResultEntity.DataBean dataBean = new RelationUserIdResultEntity.DataBean();
                    dataBean.setT_userid(jsonObject.optInt("t_userid"));
                    dataBean.setT_fans_total(jsonObject.optInt("t_fans_total"));
                    result.setData(dataBean);

                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
