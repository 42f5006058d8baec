/*
 * Loads the promotion task list page by page, merges the pages into one JSON reply, and parses
 * that reply into TaskConfig or CouponTask models. fetchTaskPage sends a signed GET and checks
 * each reply with parseTaskList. While the reported total exceeds the items requested so far, it
 * stores the page's items in the shared pages list and calls itself for the next page from inside
 * the response callback. When the last page arrives, the items of every page are written into that
 * reply's data.tasks, and the combined text goes to onSuccess. parseCouponTaskList and
 * parseSimpleTask turn such a reply into CouponTask models and add each condition type to
 * CouponTaskManager.taskIds.
 */
package com.zaltatro.framework.tasksys.api;

import android.text.TextUtils;

import c.Call;
import c.Callback;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.MetricsParser;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.entity.TaskConfig;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListApi {
    /**
     * Starts a full run at page 1 with 15 items per page and series type 1. A new empty pages list
     * is passed so that each run gathers only its own items.
     */
    public void fetchTaskList(int bstatus, final TaskListApi.TaskListCallback callback) {
        fetchTaskPage(true, 1, 1, 15, 1, bstatus, callback, new ArrayList<JSONArray>());
    }

    /**
     * The pages list belongs to a single paging run and grows as each page arrives. With fetchAll
     * false, only one page is fetched and its reply text goes out unchanged. If the user stops
     * being valid partway through a run, the next page's call returns here, and neither callback
     * method is invoked.
     */
    public void fetchTaskPage(final boolean fetchAll, final int position, final int page, final int size, final int seriesType, final int bstatus, final TaskListApi.TaskListCallback callback, final List<JSONArray> pages) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        TaskListService service = new Retrofit.Builder()
                .b("coupon_task")
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.PROMOTION_TASKS_URL, "https://promotionvip.musicapp.example/v1/tasks"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(TaskListService.class);
        // tenantid is fixed at 1, and page and size tell the server which slice of tasks to
        // return.
        Map<String, String> params = ApiParams.create().putCommonParams().putParamObject("tenantid", 1)
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("apiversion", String.valueOf(CouponTaskManager.getInstance().getTaskType()))
                .putParam("token", UserPrefs.getLoginAccountName())
                .putParam("position", String.valueOf(position))
                .putParam("bstatus", String.valueOf(bstatus))
                .putParam("page", String.valueOf(page))
                .putParam("size", String.valueOf(size))
                .putParam("seriestype", String.valueOf(seriesType))
                .getParams();
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        Call<ResponseBody> call = service.requestTaskList(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.c() && (response.d() != null)) {
                    try {
                        // The bytes are decoded with the platform default charset.
                        String body = new String(response.d().bytes());
                        TaskConfig taskConfig = TaskListApi.parseTaskList(body);
                        // Version holds the reply's status and is reset to 0 when "data" is
                        // missing. A null config or a version of 0 ends the run with onFailure.
                        if ((taskConfig == null) || (taskConfig.getVersion() == 0)) {
                            if (callback != null) {
                                callback.onFailure(call, new Exception("info error"));
                            }
                            return;
                        }
                        // 返回数据超过限制大小，执行分页请求数据
                        if ((fetchAll) && (taskConfig.getBucket().getCode() > size * page)) {
                            JSONArray tmpArray = taskConfig.getBucket().getItems();
                            pages.add(tmpArray);
                            // Each further page is a new request issued from inside this callback,
                            // reusing the same callback and pages list.
                            fetchTaskPage(true, position, page + 1, size, seriesType, bstatus, callback, pages);
                        } else {
                            //将返回的数据分页array和所有分页array合并
                            JSONArray tmpArray = taskConfig.getBucket().getItems();
                            pages.add(tmpArray);
                            //组合数据结构
                            JSONObject object = new JSONObject(body);
                            JSONObject data = object.getJSONObject("data");
                            JSONArray items = new JSONArray();
                            // Pages are merged in the order they were requested. A page with no
                            // tasks array adds nothing, and entries that are not objects are
                            // dropped. The merged items come from parseTaskList, so they already
                            // have play_page_video tasks filtered out when short video mode is
                            // unsupported. The raw body sent when fetchAll is false is not
                            // filtered this way.
                            for (int i = 0; i < pages.size(); i++) {
                                JSONArray tmpArray2 = pages.get(i);
                                int len = tmpArray2 == null ? 0 : tmpArray2.length();
                                for (int j = 0; j < len; j++) {
                                    JSONObject taskItem = tmpArray2.optJSONObject(j);
                                    if (taskItem != null) {
                                        items.put(taskItem);
                                    }
                                }
                            }
                            data.put("tasks",items);
                            object.put("data", data);
                            if (DebugLog.isDebug) {
                                DebugLog.print("jd-log", "merge finish:" + body + " \nhah:" + object.toString());
                            }
                            //数据合并后，返回完整数据给客户端
                            if (callback != null) {
                                callback.onSuccess(fetchAll ? object.toString() : body);
                            }
                        }
                        return;

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                        return;
                    }
                }
                // Any reply that does not pass the check at the top of onResponse ends with this
                // generic failure.
                if (callback != null) {
                    callback.onFailure(call, new Exception("response fail"));
                }
            }
        });
    }

    /**
     * Returns null only for empty text. Malformed JSON is logged, and the TaskConfig built so far
     * is returned instead of null.
     */
    public static TaskConfig parseTaskList(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        TaskConfig taskConfig = new TaskConfig();
        try {
            JSONObject object = new JSONObject(content);
            int errcode = object.optInt("errcode");
            int status = object.optInt("status");
            // errcode is stored through setInterval and status through setVersion. fetchTaskPage
            // reads the version as its success marker.
            taskConfig.setInterval(errcode);
            taskConfig.setVersion(status);
            if (status != 1) {
                return taskConfig;
            }
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                taskConfig.setVersion(0);
                return taskConfig;
            }
            TaskConfig.TaskDetail taskDetail = new TaskConfig.TaskDetail();
            // total_count is kept through setCode, and fetchTaskPage compares it with size times
            // page to decide whether to fetch another page.
            taskDetail.setCode(data.optInt("total_count"));
            JSONArray tasks = data.optJSONArray("tasks");
            // 不支持短视频模式时，过滤掉播放页视频任务
            if ((tasks != null) && (!SvModeUtils.isSupportSvMode())) {
                // Only in this mode are entries that are not objects dropped as well. When short
                // video mode is supported, the array is kept as it is, and a missing "tasks"
                // leaves the items null.
                JSONArray filtered = new JSONArray();
                int length = tasks.length();
                for (int i = 0; i < length; i++) {
                    JSONObject task = tasks.optJSONObject(i);
                    if ((task != null) && (!"play_page_video".equals(task.optString("action_type")))) {
                        filtered.put(task);
                    }
                }
                tasks = filtered;
            }
            taskDetail.setItems(tasks);
            taskConfig.setBucket(taskDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskConfig;
    }

    /**
     * Reads the same reply format as parseTaskList, but into CouponTask. Empty text or a
     * JSONException gives null. A status other than 1 gives a result holding only the error code
     * and status. On success the data is always set, with an empty list when "tasks" is absent.
     */
    public static CouponTask parseCouponTaskList(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            CouponTask result = new CouponTask();
            JSONObject obj = new JSONObject(content);
            int errorCode = obj.optInt("errcode");
            int status = obj.optInt("status");
            result.setErrorCode(errorCode);
            result.setStatus(status);
            if (status != 1) {
                return result;
            }
            JSONObject jsonObject = obj.getJSONObject("data");
            if (jsonObject == null) {
                return result;
            }
            result.setTotalCount(jsonObject.optInt("total_count"));
            JSONArray taskArray = jsonObject.optJSONArray("tasks");
            List<CouponTask.SimpleTask> datas = new ArrayList<>();
            if (taskArray != null) {
                for (int i = 0; i < taskArray.length(); i++) {
                    CouponTask.SimpleTask simpleTask;
                    // 解析task
                    simpleTask = parseSimpleTask(taskArray.optJSONObject(i));
                    datas.add(simpleTask);
                }
            }
            CouponTask.CouponTaskData couponTaskData = new CouponTask.CouponTaskData();
            couponTaskData.setList(datas);
            result.setData(couponTaskData);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps promotion field names onto SimpleTask: action_type becomes the task action, day_limit
     * the complete limit, action_url the jump type, and conditions the metrics. task_type is read
     * as an int and stored as its string, so a missing or non-numeric value becomes "0". A null
     * object gives an empty SimpleTask.
     */
    public static CouponTask.SimpleTask parseSimpleTask(JSONObject taskJson) {
        CouponTask.SimpleTask simpleTask = new CouponTask.SimpleTask();
        if (taskJson == null) {
            return simpleTask;
        }
        simpleTask.setTaskId(taskJson.optInt("task_id"));
        simpleTask.setTaskType(String.valueOf(taskJson.optInt("task_type")));
        simpleTask.setTaskAction(taskJson.optString("action_type"));
        simpleTask.setTaskName(taskJson.optString("task_name"));
        simpleTask.setCompleteLimit(taskJson.optInt("day_limit"));
        simpleTask.setStatus(taskJson.optInt("status"));
        simpleTask.setButtonName(taskJson.optString("button_name"));
        simpleTask.setTaskIcon(taskJson.optString("task_icon"));
        simpleTask.setJumpType(taskJson.optString("action_url"));
        simpleTask.setTaskDesc(taskJson.optString("task_desc"));
        simpleTask.setStartTime(taskJson.optString("start_tm"));
        simpleTask.setEndTime(taskJson.optString("end_tm"));
        simpleTask.setTotalLimit(taskJson.optInt("total_limit"));
        simpleTask.setAwardGoods(taskJson.optInt("award_goods"));
        simpleTask.setTicketType(taskJson.optInt("ticket_type"));
        simpleTask.setTicketQuota(taskJson.optInt("ticket_quota"));
        simpleTask.setAwardQuota(taskJson.optInt("award_quota"));
        simpleTask.setPosition(taskJson.optInt("position"));
        simpleTask.setSeriesType(taskJson.optInt("series_type"));

        JSONArray arrayMetrics = taskJson.optJSONArray("conditions");
        if (arrayMetrics != null) {
            List<CouponTask.Metrics> metricsList = new ArrayList<>();
            for (int i2 = 0; i2 < arrayMetrics.length(); i2++) {
                CouponTask.Metrics metrics = new CouponTask.Metrics<>();
                JSONObject objectMetrics = arrayMetrics.optJSONObject(i2);
                if (objectMetrics == null) {
                    continue;
                }
                // The metric name comes from action_id. TaskOrderApi.buildOrderBody uses these
                // names as the keys of the conditions it sends.
                metrics.setMetricsName(objectMetrics.optString("action_id"));
                metrics.setMetricsValue(objectMetrics.optInt("value"));
                int type = objectMetrics.optInt("type");
                metrics.setMetricsType(type);
                metrics.setMetricsJsonArray(objectMetrics.optJSONArray("extend"));
                metrics.setMetricsExtend(MetricsParser.parseExtend(metrics.getMetricsType(), objectMetrics));
                metricsList.add(metrics);
                // This is the same shared collection that CouponTaskApi.parseCouponTask fills, and
                // a type already present is not added again.
                if (!CouponTaskManager.taskIds.contains(type)) {
                    CouponTaskManager.taskIds.add(type);
                }
            }
            simpleTask.setMetrics(metricsList);
        }
        return simpleTask;
    }

    /**
     * A paging run ends in at most one call to this interface. onFailure receives the call for the
     * page that failed, and onSuccess receives either the merged text or the single page's raw
     * body.
     */
    public interface TaskListCallback {
        void onFailure(Call<ResponseBody> call, Throwable throwable);

        void onSuccess(String body);
    }

    /**
     * Every list request carries this fixed routing header.
     */
    private interface TaskListService {
        @Headers(value = "x-router:promotionvip.musicapp.example")
        @GET
        Call<ResponseBody> requestTaskList(@QueryMap Map<String, String> params);
    }
}
