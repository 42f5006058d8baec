/*
 * Builds an OtherFollowListResult from a reply listing the users that another user follows. The
 * top-level status and error_code are copied, the data object fills a DataBean with the total and
 * paging values, and each element of lists becomes a UserInfo added to that bean. A JSONException
 * is logged, and the caller receives whatever was filled before it.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.OtherFollowListResult;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户的关注列表
 */
public class OtherFollowListRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, OtherFollowListResult>() {
            @Override
            public OtherFollowListResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public OtherFollowListResult parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                OtherFollowListResult result = new OtherFollowListResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");

                    // Missing or non-object data throws at this point. status and error_code stay
                    // set, and result.data is left unset.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if(DebugLog.isDebug){
                        DebugLog.debug("FollowProtocolV2", jsonObject.toString());
                    }
                    // The bean is attached ahead of the getInt call on total, so a reply lacking a
                    // numeric total still yields a bean with default values. list_ver, page,
                    // pagesize and next_page each fall back to 0 when absent.
                    result.data = new OtherFollowListResult.DataBean();
                    result.data.setTotal(jsonObject.getInt("total"));
                    result.data.setList_ver(jsonObject.optInt("list_ver"));
                    result.data.setPage(jsonObject.optInt("page"));
                    result.data.setPagesize(jsonObject.optInt("pagesize"));
                    result.data.setNextpage(jsonObject.optInt("next_page"));

                    JSONArray jsonArr = jsonObject.optJSONArray("lists");

                    // No users are added when lists is absent or empty, and the parse still
                    // succeeds.
                    if(jsonArr != null && jsonArr.length() > 0){
                        UserInfo userInfo = null;
                        JSONObject jsonObject1 = null;
                        for (int i = 0, size = jsonArr.length(); i < size; i++) {
                            // A non-object element throws and stops the loop, and users added
                            // before it remain. For example, with entries [{..}, {..}, null], two
                            // users are kept.
                            jsonObject1 = jsonArr.getJSONObject(i);
                            userInfo = new UserInfo();
                            userInfo.setUserid(jsonObject1.optLong("userid"));
                            userInfo.setNickname(jsonObject1.optString("nickname"));
                            userInfo.setPic(jsonObject1.optString("pic"));
                            userInfo.setSource(jsonObject1.optInt("source"));
                            // status and singerid are read per entry here and default to 0 when
                            // missing, which the fans converters do not do.
                            userInfo.setStatus(jsonObject1.optInt("status",0));
                            userInfo.setSingerid(jsonObject1.optInt("singerid",0));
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
