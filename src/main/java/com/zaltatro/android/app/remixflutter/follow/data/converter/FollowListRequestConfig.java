/*
 * Builds a MyFollowListResult from the reply for the user's own follow list. status and error_code
 * are copied first, then the data object fills a DataBean with the total and paging values, and
 * each element of lists becomes a UserInfo added to that bean. A JSONException is logged instead
 * of thrown, so the caller gets whatever had been filled before the failing read.
 */
package com.zaltatro.android.app.remixflutter.follow.data.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.zaltatro.android.app.remixflutter.follow.data.MyFollowListResult;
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
 * 我的关注列表
 */
public class FollowListRequestConfig extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, MyFollowListResult>() {
            @Override
            public MyFollowListResult convert(ResponseBody value) throws IOException {
                return parse(value);
            }

            public MyFollowListResult parse(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                MyFollowListResult result = new MyFollowListResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    result.status = jsonObj.optInt("status");
                    result.error_code = jsonObj.optInt("error_code");

                    // A missing or non-object data key throws here, after status and error_code
                    // are already set, so result.data remains unset.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");
                    if(DebugLog.isDebug){
                        DebugLog.debug("FollowProtocolV2", jsonObject.toString());
                    }
                    // The DataBean is assigned before getInt reads total, so a reply without a
                    // numeric total keeps an attached bean with default values. page, pagesize,
                    // list_ver and next_page fall back to 0 when absent.
                    result.data = new MyFollowListResult.DataBean();
                    result.data.setTotal(jsonObject.getInt("total"));
                    result.data.setList_ver(jsonObject.optInt("list_ver"));
                    result.data.setPage(jsonObject.optInt("page"));
                    result.data.setPagesize(jsonObject.optInt("pagesize"));
                    result.data.setNextpage(jsonObject.optInt("next_page"));

                    JSONArray jsonArr = jsonObject.optJSONArray("lists");

                    // An absent or empty lists array adds no users and is not treated as an error.
                    if(jsonArr != null && jsonArr.length() > 0){
                        UserInfo userInfo = null;
                        JSONObject jsonObject1 = null;
                        for (int i = 0, size = jsonArr.length(); i < size; i++) {
                            // A non-object element throws and stops the loop, but users already
                            // added remain. For example, with three entries where the second is a
                            // number, only the first is kept.
                            jsonObject1 = jsonArr.getJSONObject(i);
                            userInfo = new UserInfo();
                            userInfo.setUserid(jsonObject1.optLong("userid"));
                            userInfo.setNickname(jsonObject1.optString("nickname"));
                            userInfo.setPic(jsonObject1.optString("pic"));
                            userInfo.setSource(jsonObject1.optInt("source"));
                            // Unlike the fans converters, each entry also carries status and
                            // singerid, and both become 0 when the key is absent.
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
