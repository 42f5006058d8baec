/*
 * Requests the signed-in user's coupon task list from a configurable endpoint and turns the JSON
 * reply into a CouponTask model. fetchTasks builds a service for each call, gathers the query
 * parameters (including the task type from CouponTaskManager and the requested position), signs
 * them with the app key, and hands the caller's callback to the resulting call. The raw response
 * body reaches the caller, and parseCouponTask is a separate static step that works on that body
 * text. Besides building the model, the parser adds every metric type it reads to the shared
 * CouponTaskManager.taskIds collection.
 */
package com.zaltatro.framework.tasksys.api;

import android.text.TextUtils;

import c.Call;
import c.Callback;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.MetricsParser;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponTaskApi {
    /**
     * Without a valid user it returns before building anything, so the callback is never invoked
     * and the caller gets no signal at all.
     */
    public void fetchTasks(int position, c.d_2<okhttp3.ResponseBody> callback) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        // A fresh service is built per request, and its URL is read from config with a built-in
        // fallback.
        CouponTaskApi.CouponTaskService service = new Retrofit.Builder()
                .b("coupon_task")
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.COUPON_TASKS_URL, "https://vipuser.musicapp.example/v1/mcoupon/tasks"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(CouponTaskApi.CouponTaskService.class);
        // Every value is turned into a string. The user id and the login account name (sent as the
        // client token) come from UserPrefs, and the task type comes from CouponTaskManager.
        Map<String, String> params = ApiParams.create().putCommonParams().putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("clientappid", String.valueOf(DisplayUtils.getAppId()))
                .putParam("clientver", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())))
                .putParam("taskver", String.valueOf(CouponTaskManager.getInstance().getTaskType()))
                .putParam("clienttoken", UserPrefs.getLoginAccountName())
                .putParam("position", String.valueOf(position))
                .getParams();
        // The signature is computed over the map as it is at this point, so any parameter added
        // after this line would not be covered by it.
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        c.b_2<okhttp3.ResponseBody> call = service.requestTasks(params);
        call.a(callback);
    }

    /**
     * Returns null for empty text or malformed JSON. Otherwise it returns a CouponTask that always
     * carries the error code and status. Data is attached only when status is 1, a "data" object
     * exists and its "list" is non-empty. For example, {"status":0,"error_code":20} gives
     * errorCode 20, status 0 and no data.
     */
    public static CouponTask parseCouponTask(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            CouponTask result = new CouponTask();
            JSONObject obj = new JSONObject(body);
            // optInt yields 0 for missing keys, so a reply without "status" is handled like a
            // failed status.
            int errorCode = obj.optInt("error_code");
            int status = obj.optInt("status");
            result.setErrorCode(errorCode);
            result.setStatus(status);
            if (status != 1) {
                return result;
            }
            JSONObject jsonObject = obj.optJSONObject("data");
            if (jsonObject == null) {
                return result;
            }
            JSONArray array = jsonObject.optJSONArray("list");
            // limit_per_day is read here but stored only when the list has entries.
            int limit_per_day = jsonObject.optInt("limit_per_day");
            if (array != null && array.length() > 0) {
                List<CouponTask.SimpleTask> datas = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    CouponTask.SimpleTask simpleTask = new CouponTask.SimpleTask();
                    JSONObject task = array.optJSONObject(i);
                    // Missing fields fall back to 0 or "" through the opt getters.
                    simpleTask.setTaskId(task.optInt("task_id"));
                    simpleTask.setTaskAction(task.optString("task_action"));
                    simpleTask.setTaskName(task.optString("task_name"));
                    simpleTask.setCompleteLimit(task.optInt("complete_limit"));
                    simpleTask.setStatus(task.optInt("status"));

                    JSONArray arrayMetrics = task.optJSONArray("metrics");
                    if (arrayMetrics != null) {
                        List<CouponTask.Metrics> metricsList = new ArrayList<>();
                        for (int i2 = 0; i2 < arrayMetrics.length(); i2++) {
                            CouponTask.Metrics metrics = new CouponTask.Metrics<>();
                            JSONObject objectMetrics = arrayMetrics.optJSONObject(i2);
                            // Entries that are not JSON objects are skipped, so metricsList can be
                            // shorter than the metrics array.
                            if (objectMetrics == null) {
                                continue;
                            }
                            metrics.setMetricsName(objectMetrics.optString("name"));
                            metrics.setMetricsValue(objectMetrics.optInt("value"));
                            int type = objectMetrics.optInt("type");
                            metrics.setMetricsType(type);
                            metrics.setMetricsJsonArray(objectMetrics.optJSONArray("extend"));
                            // MetricsParser receives the metric's type together with its whole
                            // JSON object, not just the "extend" array.
                            metrics.setMetricsExtend(MetricsParser.parseExtend(metrics.getMetricsType(), objectMetrics));
                            metricsList.add(metrics);
                            // The contains check keeps a type that is already present from being
                            // added again, so taskIds gathers distinct metric types across all
                            // parses.
                            if (!CouponTaskManager.taskIds.contains(type)) {
                                CouponTaskManager.taskIds.add(type);
                            }
                        }
                        simpleTask.setMetrics(metricsList);
                    }
                    datas.add(simpleTask);
                }
                CouponTask.CouponTaskData couponTaskData = new CouponTask.CouponTaskData();
                couponTaskData.setList(datas);
                couponTaskData.setLimitPerDay(limit_per_day);
                result.setData(couponTaskData);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private interface CouponTaskService {
        @GET
        c.b_2<okhttp3.ResponseBody> requestTasks(@QueryMap Map<String, String> params);
    }
}
