/*
 * Builds a MyFansListResult from a fans-list reply. The body is read as text, the top-level status
 * and error_code are copied, and the data object fills a DataBean with the total and paging
 * fields. Each entry of lists then becomes a UserInfo appended to that bean. A JSONException stops
 * the parse at the point where it happens and is logged, so the caller still gets the partly
 * filled result.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.MyFansListResult;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, MyFansListResult>() {
            @Override
            public MyFansListResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public MyFansListResult parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                MyFansListResult result = new MyFansListResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");

                    // getJSONObject throws when data is missing or is not an object. status and
                    // error_code were copied before this, so they survive while result.data stays
                    // unset.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if (DebugLog.isDebug) {
                        DebugLog.debug("FollowProtocolV2 MyFansListResult convert", jsonObject.toString());
                    }
                    // The bean is attached before total is read. getInt rejects a missing or
                    // non-numeric total, which leaves an attached bean holding only defaults. The
                    // opt reads that follow give 0 for absent keys.
                    result.data = new MyFansListResult.DataBean();
                    result.data.setTotal(jsonObject.getInt("total"));
                    result.data.setList_ver(jsonObject.optInt("list_ver"));
                    result.data.setPage(jsonObject.optInt("page"));
                    result.data.setPagesize(jsonObject.optInt("pagesize"));
                    result.data.setNextpage(jsonObject.optInt("next_page"));

                    JSONArray jsonArr = jsonObject.optJSONArray("lists");
                    // Skips both an absent lists key and an empty array, so the bean then gets no
                    // users added.
                    if(jsonArr != null && jsonArr.length() > 0){
                        UserInfo userInfo = null;
                        JSONObject jsonObject1 = null;
                        for (int i = 0, size = jsonArr.length(); i < size; i++) {
                            // A non-object entry makes getJSONObject throw and ends the loop,
                            // while users added before it stay. For example, lists of [{..}, 5,
                            // {..}] keeps only the first user.
                            jsonObject1 = jsonArr.getJSONObject(i);
                            userInfo = new UserInfo();
                            userInfo.setUserid(jsonObject1.optLong("userid"));
                            userInfo.setNickname(jsonObject1.optString("nickname"));
                            userInfo.setPic(jsonObject1.optString("pic"));
                            userInfo.setSource(jsonObject1.optInt("source"));
                            result.data.addUserInfo(userInfo);
                        }
                    }

                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                return result;
            }
        };
    }
}
