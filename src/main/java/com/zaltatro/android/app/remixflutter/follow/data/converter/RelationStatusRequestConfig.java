/*
 * Turns a relation-status reply into a RelationStatuResultEntity. The body text is parsed, status
 * and error_code are copied, and the relation integer from the data object is stored in a
 * DataBean.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.RelationStatuResultEntity;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationStatusRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, RelationStatuResultEntity>() {
            @Override
            public RelationStatuResultEntity convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public RelationStatuResultEntity parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                RelationStatuResultEntity result = new RelationStatuResultEntity();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");

                    // Throws when data is absent or not an object. status and error_code were
                    // already copied, so they remain while result.data stays unset.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if(DebugLog.isDebug){
                        DebugLog.debug("FollowProtocolV2", jsonObject.toString());
                    }
                    // The bean is attached before getInt reads relation. A missing or non-numeric
                    // relation therefore leaves an attached bean whose relation keeps its default,
                    // and the exception is only logged.
                    result.data = new RelationStatuResultEntity.DataBean();
                    result.data.setRelation(jsonObject.getInt("relation"));

                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
