/*
 * Submits a task order for a task id. The JSON body maps each condition's name to its value, and
 * the user, task and device identifiers go into the query string. The signature covers those query
 * parameters plus the body text. The result is the response produced by the call, or null when
 * there is no valid user or an IOException is thrown.
 */
package com.zaltatro.framework.tasksys.api;

import c.Call;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOrderApi {
    public c.s<okhttp3.ResponseBody> postTaskOrder(int taskId, List<CouponTask.Metrics> metricsList) {
        if (!UserPrefs.hasValidUser()) {
            return null;
        }
        TaskOrderApi.TaskOrderService service = new Retrofit.Builder().b("coupon_task")
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.TASK_ORDER_URL, "https://promotionvip.musicapp.example/v1/task_order"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b()
                .a(TaskOrderService.class);
        Map<String, String> params = ApiParams.create().putCommonParams()
                .getParams();
        JSONObject object = buildOrderBody(metricsList);
        RequestBody rbody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        // These parameters are added after the body is built but before signing, so the signature
        // covers them. tenantid matches the fixed value used by TaskListApi.
        params.put("tenantid", "1");
        params.put("userid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("taskid", String.valueOf(taskId));
        params.put("uniqid", PreferenceManager2.getInstance().getUniqueId());
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getAppKey(), params, object.toString()));
        // An IOException is logged and turns into a null return, the same result as when there is
        // no valid user, so callers cannot tell the two cases apart.
        try {
            return service.postOrder(params, rbody)
                    .a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: metrics ("listen", 5) and ("share", 1) give {"conditions":{"listen":5,"share":1}}.
     * Two metrics with the same name leave only the later value. If a JSONException is thrown
     * before "conditions" is set, the body is returned without it.
     */
    private JSONObject buildOrderBody(List<CouponTask.Metrics> metricsList) {
        JSONObject result = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            for (CouponTask.Metrics metrics : metricsList) {
                item.put(metrics.getMetricsName(), metrics.getMetricsValue());
            }
            result.put("conditions", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.isDebug) {
            DebugLog.print("jd-log", "body:" + result.toString());
        }
        return result;
    }

    private interface TaskOrderService {
        @Headers(value = "x-router:promotionvip.musicapp.example")
        @POST
        c.b_2<okhttp3.ResponseBody> postOrder(@QueryMap Map<String, String> params, @Body RequestBody body);
    }
}
