/*
 * Asks a user-status service about a comma-free list of user ids given as one string and reports
 * each query and its outcome as trace events. getUserStatus waits for the reply on the calling
 * thread, while buildStatusCall prepares the same signed JSON request for the two async overloads.
 * The Converter parses replies; ids returned with status 127 are dropped from the result, and
 * their saved users are removed by the name found in the map given to the constructor.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.entity.UserStatus;
import com.zaltatro.common.useraccount.entity.UserStatusResult;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.AECaseKey;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusApi2 {

    /**
     * Maps a user id to a user name and is read only by the Converter. The map is stored by
     * reference, so later changes made by the caller are seen.
     */
    private  Map<String, String> userNameMap;

    public UserStatusApi2(Map<String, String> uMap) {
        userNameMap = uMap;
    }

    private interface UserStatusService {
        @retrofit2.http.POST
        c.b_2<UserStatusResult> queryUserStatus(@retrofit2.http.QueryMap Map<String, String> header, @retrofit2.http.Body okhttp3.RequestBody body);
    }


    /**
     * Must be an inner class because the Converter it creates reads userNameMap from this
     * UserStatusApi2.
     */
    public class UserStatusConverter extends c.f_2.a_2 {
        @Override
        public c.f_2<okhttp3.ResponseBody, UserStatusResult> a(Type type, Annotation[] annotations, c.t retrofit) {
            return new Converter();
        }
    }

    class Converter implements c.f_2<okhttp3.ResponseBody, UserStatusResult> {
        @Override
        public UserStatusResult a(okhttp3.ResponseBody responseBody) throws IOException {
            String s = responseBody.string();
            UserStatusResult entity = new UserStatusResult();
            // An empty body returns the entity as created, with no trace event.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt, getString and getJSONObject throw JSONException when a key is
                    // missing or of the wrong type, which sends control to the catch below. Only
                    // status 1 continues; any other status returns at once with errorInfo such as
                    // "errorCode:5" and no list.
                    entity.status = jsonObject.getInt("status");
                    if (entity.status != 1) {
                        entity.errorInfo = "errorCode:" + jsonObject.getInt("error_code");
                        StatisticsReporter.report(new EasyTraceTask(AECaseKey.USER_STATUS_FAIL)
                                .setSvar1(entity.errorInfo));
                        return entity;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("list");
                    List<UserStatus>  list = new ArrayList<>();
                    String tip = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserStatus userStatus = new UserStatus();
                        userStatus.userId = jsonArray.getJSONObject(i).getString("userid");
                        userStatus.status = jsonArray.getJSONObject(i).getInt("status");
                        // Holds the label for the trace string: "0" for an id with status 127, "1"
                        // for a kept one.
                        String status = "1";
                        if (userStatus.status == 127) {
                            status = "0";
                            // The saved user is removed only when the map holds a non-empty name
                            // for the id. The id is left out of the list either way.
                            String uName = userNameMap.get(userStatus.userId);
                            if (!StringUtils.isEmpty(uName)) {
                                LoginHelper.getInstance().removeUserByName2(uName);
                            }
                        } else {
                            list.add(userStatus);
                        }
                        // Example: ids 10 (status 1) and 20 (status 127) give tip "10:1,20:0" and
                        // a list holding only id 10.
                        if (tip.length() == 0) {
                            tip = userStatus.userId + ":" + status;
                        } else {
                            tip += "," + userStatus.userId + ":" + status;
                        }
                    }

                    StatisticsReporter.report(new EasyTraceTask(AECaseKey.USER_STATUS_RESULT)
                            .setSvar1(tip));
                    // The list is assigned only after every entry has parsed, so a JSONException
                    // partway leaves it unassigned even if some users were already removed.
                    entity.userStatusList = list;
                } catch (JSONException e) {
                    entity.errorInfo = "errorMsg:" + e.getMessage();
                    StatisticsReporter.report(new EasyTraceTask(AECaseKey.USER_STATUS_FAIL)
                            .setSvar1(entity.errorInfo));
                    DebugLog.e(e);
                }
            }
            return entity;
        }
    }

    public UserStatusResult getUserStatus(String useridlist) {
        StatisticsReporter.report(new EasyTraceTask(AECaseKey.QUERY_USER_STATUS)
                .setSvar1(useridlist));
        // The client and service are rebuilt on every call, with 1000 ms connect and read
        // timeouts.
        okhttp3.OkHttpClient httpClient = d.ae.a()
                .connectTimeout(1000L, TimeUnit.MILLISECONDS)
                .readTimeout(1000L, TimeUnit.MILLISECONDS)
                .build();
        UserStatusService service = new c.t.a_2()
                .b("ACCOUNT_STATUS")
                .a(httpClient)
                .a(NetworkUtils.getUrls(ConfigKeys.USER_STATUS_URL, "http://userinfo.service.example/v1/get_user_status"))
                .a(new UserStatusConverter())
                .a().b()
                .a(UserStatusService.class);
        Map<String, String> body = new HashMap<String, String>();
        body.put("plat", "1");
        body.put("useridlist", useridlist);
        String json = new Gson().toJson(body);
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        // The signature covers the query map and the exact json string sent as the body, so the
        // body must be built first and left unchanged afterwards.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, json));
        try {
            // Returns null when resp.c() fails, the body is null, or an IOException occurs. Other
            // exceptions propagate to the caller.
            c.s<UserStatusResult> resp = service.queryUserStatus(params, requestBody).a();
            if (!resp.c() || null == resp.d()) {
                return null;
            }
            return resp.d();
        } catch (IOException e) {
            DebugLog.e(e);
        }
        return null;
    }

    public void getUserStatusAsync(String useridlist, c.d_2<UserStatusResult> callback) {
        buildStatusCall(useridlist).a(callback);
    }

    /** The same query, answered to a callback under Retrofit's plain names. */
    public void getUserStatusAsync(String useridlist, c.Callback<UserStatusResult> callback) {
        buildStatusCall(useridlist).enqueue(callback);
    }

    /**
     * Repeats the setup of getUserStatus but returns the call without running it. The
     * QUERY_USER_STATUS event is reported when the call is built, before anything is sent.
     */
    private c.b_2<UserStatusResult> buildStatusCall(String useridlist) {
        StatisticsReporter.report(new EasyTraceTask(AECaseKey.QUERY_USER_STATUS)
                .setSvar1(useridlist));
        okhttp3.OkHttpClient httpClient = d.ae.a()
                .connectTimeout(1000L, TimeUnit.MILLISECONDS)
                .readTimeout(1000L, TimeUnit.MILLISECONDS)
                .build();
        UserStatusService service = new c.t.a_2()
                .b("ACCOUNT_STATUS")
                .a(httpClient)
                .a(NetworkUtils.getUrls(ConfigKeys.USER_STATUS_URL, "http://userinfo.service.example/v1/get_user_status"))
                .a(new UserStatusConverter())
                .a().b()
                .a(UserStatusService.class);
        Map<String, String> body = new HashMap<String, String>();
        body.put("plat", "1");
        body.put("useridlist", useridlist);

        String json = new Gson().toJson(body);
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, json));

        return service.queryUserStatus(params, requestBody);
    }

}
