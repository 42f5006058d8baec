/*
 * Posts a user id to a member-group endpoint and returns the parsed reply as an Observable of
 * UserGroupResult. fetchUserGroup collects the parameters, copies them into a form body, derives
 * query parameters from that same form, then hands both to the GroupApi that createApi builds.
 */
package com.zaltatro.android.audiobook.kuqun.pandent;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.kuqunapp.bean.KuqunNetResult;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

public class GetUserIdGroupProtocol {
    /**
     * 根据userId 请求对方的userID 对应的酷群数据
     */

    public static class UserGroupResult extends KuqunNetResult {
        /**
         * When this is null, isNetSucceed reports failure, so callers that check success can read
         * data without a null check.
         */
        public Data data;

        @Override
        public boolean isNetSucceed() {
            return super.isNetSucceed() && data != null;
        }

        public static class Data implements INotObfuscateEntity {
            //点击跳转用的房间id
            public int roomid;
            //大于0表示正在直播
            public int live_mode;
            public String name;
            //头像url
            public String img;
        }


    }

    public static Observable<UserGroupResult> fetchUserGroup(long userId) {
        ApiParams apiParams = ApiParams.create();
        //自己
        if (UserPrefs.getValidUserId() > 0) {
            // The caller's own member id and token are added only when a positive signed-in id
            // exists; otherwise the request carries just uid and is_new.
            apiParams.putParam("memberid", String.valueOf(UserPrefs.getValidUserId()))
                    .putToken();
        }
        Map<String, String> params = apiParams.putParam("uid", String.valueOf(userId)).putParam("is_new", "1").getParams();
        FormBody.Builder builder = new FormBody.Builder();
        //给表单添加参数
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // failing.
                builder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));

            }
        }
        FormBody paramsForm = builder.build();

        // The query parameters are computed from the finished form by putBodyWriter, so the form
        // must be complete before this line and must be sent unchanged as the body.
        Map<String, String> apiParamsDataMap = com.zaltatro.common.network.ApiParams.create().putBodyWriter(paramsForm).getParams();
        return createApi().fetchMemberGroup(apiParamsDataMap,paramsForm);
    }


    private static GroupApi createApi() {
        // The chain is given a tag string, the Gson converter factory and the URL that
        // NetworkUtils.buildUrl returns for the member-group config key and a literal address. A
        // fresh instance is built for every fetch.
        t retrofit = new t.a_2()
                .b("GetUserIdGroupProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.buildUrl(AppConstants.KUQUN_MEMBER_GROUP_URL,
                "http://group.mobile.example/api/v2/liveroom/get_member_group")).a().b();
        return retrofit.b().a(GroupApi.class);
    }


    interface GroupApi {
        @POST
        Observable<GetUserIdGroupProtocol.UserGroupResult> fetchMemberGroup(@QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);
    }
}
