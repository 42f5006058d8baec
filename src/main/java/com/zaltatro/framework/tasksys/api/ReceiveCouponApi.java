/*
 * Claims a coupon for a task by POSTing a JSON body that holds the user fields, the task id and
 * the task's metric name/value pairs. Only the common parameters go in the query string. The
 * signature is computed over those parameters plus the exact body text, so the sent body must
 * match the text that was signed. The caller receives an Observable to subscribe to, or null when
 * there is no valid user.
 */
package com.zaltatro.framework.tasksys.api;

import c.s;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class ReceiveCouponApi {
    /**
     * Returns null rather than an Observable when no user is signed in, so callers must check for
     * null before subscribing.
     */
    public Observable<s<ResponseBody>> receiveCoupon(int taskId, List<CouponTask.Metrics> metricsList) {
        if (!UserPrefs.hasValidUser()) {
            return null;
        }
        ReceiveCouponApi.ReceiveCouponService service = new Retrofit.Builder().b("coupon_task")
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.COUPON_RECEIVE_URL, "https://vipuser.musicapp.example/v1/mcoupon/receive"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b()
                .a(ReceiveCouponService.class);
        Map<String, String> params = ApiParams.create().putCommonParams()
                .getParams();
        // The body object is not changed after this point, so the RequestBody and the signature
        // are built from the same serialized text.
        JSONObject object = buildReceiveBody(taskId, metricsList);
        RequestBody rbody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getAppKey(), params, object.toString()));
        return service.postReceive(params, rbody);
    }

    /**
     * Only each metric's name and value are sent; its type and extend data stay local. For
     * example, task 7 with one metric ("play", 3) gives "task_id":7 and
     * "metrics":[{"name":"play","value":3}]. If a JSONException is thrown, the partly filled
     * object is returned anyway.
     */
    private JSONObject buildReceiveBody(int taskId, List<CouponTask.Metrics> metricsList) {
        JSONObject result = new JSONObject();
        try {
            result.put("clientappid", DisplayUtils.getAppId());
            result.put("kugouid", UserPrefs.getValidUserId());
            result.put("clienttoken", UserPrefs.getLoginAccountName());
            result.put("task_id", taskId);
            JSONArray array = new JSONArray();
            for (CouponTask.Metrics metrics : metricsList) {
                JSONObject item = new JSONObject();
                item.put("name", metrics.getMetricsName());
                item.put("value", metrics.getMetricsValue());
                array.put(item);
            }
            result.put("metrics", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.isDebug) {
            // 日志中不输出clienttoken
            DebugLog.print("jd-log", "body task_id:" + taskId + " metrics:" + result.optJSONArray("metrics"));
        }
        return result;
    }

    private interface ReceiveCouponService {
        @POST
        Observable<s<ResponseBody>> postReceive(@QueryMap Map<String, String> params, @Body RequestBody body);
    }
}
