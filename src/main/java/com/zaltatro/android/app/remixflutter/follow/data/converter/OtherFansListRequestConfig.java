/*
 * Builds an OtherFansListrResult from a reply listing another user's fans. It copies status and
 * error_code, fills a DataBean from the data object with the total and paging fields, and appends
 * one UserInfo for each element of lists. Parsing stops at the first JSONException, which is
 * logged, and the partly built result is returned.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.OtherFansListrResult;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFansListRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, OtherFansListrResult>() {
            @Override
            public OtherFansListrResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public OtherFansListrResult parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                OtherFansListrResult result = new OtherFansListrResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");

                    // Throws when data is missing or not an object. The two top-level fields are
                    // already copied, but result.data stays unset.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if (DebugLog.isDebug) {
                        DebugLog.debug("FollowProtocolV2 MyFansListResult convert", jsonObject.toString());
                    }
                    // Assigning the bean before getInt reads total means a missing or non-numeric
                    // total leaves an attached bean with defaults only. The remaining opt reads
                    // yield 0 for missing keys.
                    result.data = new OtherFansListrResult.DataBean();
                    result.data.setTotal(jsonObject.getInt("total"));
                    result.data.setList_ver(jsonObject.optInt("list_ver"));
                    result.data.setPage(jsonObject.optInt("page"));
                    result.data.setPagesize(jsonObject.optInt("pagesize"));
                    result.data.setNextpage(jsonObject.optInt("next_page"));

                    JSONArray jsonArr = jsonObject.optJSONArray("lists");
                    // An absent lists key and an empty array both leave the bean without users.
                    if(jsonArr != null && jsonArr.length() > 0){
                        UserInfo userInfo = null;
                        JSONObject jsonObject1 = null;
                        for (int i = 0, size = jsonArr.length(); i < size; i++) {
                            // A non-object element throws, ending the loop with only the earlier
                            // users kept. For example, entries [{..}, "x"] yield one user.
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
