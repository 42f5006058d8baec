/*
 * Bridges the task web page and native code through static entry points that take JSON strings or
 * a WebViewBridge plus a JavaScript callback name. requestCouponTask posts a task order on an IO
 * thread, and handleCouponResponse or handleCouponError answers the page by loading
 * "javascript:callback(json)". loadTaskValue sends the TaskCache task JSON, merged by
 * buildTaskJson with today's metrics from TaskMetricsDao. When the cache is absent or not allowed,
 * it first forces a CouponTaskManager fetch. The signing entry points turn the page's get/post
 * parameters into signed common parameters. saveTaskList, getTaskInfo and getTaskState write and
 * read the limited-time tasks that LimitTimeTaskDao stores for the signed-in user.
 */
package com.zaltatro.framework.tasksys;

import android.text.TextUtils;

import c.s;

import com.google.gson.Gson;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.JsonUtils;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.entity.TaskOrderResult;
import com.zaltatro.framework.tasksys.limittime.LimitTimeTaskDao;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsDao;
import com.zaltatro.framework.tasksys.api.TaskListApi;
import com.zaltatro.framework.tasksys.api.TaskOrderApi;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskSysJsBridge {

    /**
     * Runs as a chain: load today's metrics, then post the order; both steps run on the io
     * scheduler, and the page is answered from inside the posting step. The success action does
     * nothing. Anything thrown in either step reaches the error action, which reports it to the
     * page through handleCouponError.
     */
    public static void requestCouponTask(final int seriesType, final WebViewBridge webView, final int taskId, final String callback) {
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return loadMetrics(o);
            }

            public List<CouponTask.Metrics> loadMetrics(Object o) {
                // An empty list from the table is posted as is; only null falls back to the
                // in-memory task definition, and if no task has this id, null is posted.
                List<CouponTask.Metrics> metricsList = TaskMetricsDao.queryMetricsList(seriesType, UserPrefs.getValidUserId(), taskId, DateUtils2.getTodayStartTime());
                if (metricsList == null) {
                    List<CouponTask.SimpleTask> tasks = CouponTaskManager.getInstance().getAllTasks();
                    for (CouponTask.SimpleTask task : tasks) {
                        if (task.getTaskId() == taskId) {
                            //声明一个新空集合把所有的metrics重置数值为0 进行请求
                            metricsList = new ArrayList<CouponTask.Metrics>();
                            for (CouponTask.Metrics metrics : task.getMetrics()) {
                                CouponTask.Metrics m = new CouponTask.Metrics();
                                // Each metric named by the task definition is sent with a count of
                                // 0, since nothing was recorded for today.
                                m.setMetricsValue(0);
                                m.setMetricsName(metrics.getMetricsName());
                                metricsList.add(m);
                            }
                            break;
                        }
                    }
                }
                return metricsList;
            }

        }).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return submitOrder((List<CouponTask.Metrics>) o);
            }

            public Object submitOrder(List<CouponTask.Metrics> metricsList) {
                s<ResponseBody> resp = new TaskOrderApi().postTaskOrder(taskId, metricsList);
                handleCouponResponse(resp, seriesType, taskId, webView, callback);
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                ApmRecord errorStat = NetworkUtils.buildErrorStat(throwable);
                handleCouponError(seriesType, errorStat, taskId, webView, callback);
            }

        });

    }

    private static void handleCouponResponse(s<ResponseBody> response, final int seriesType, final int taskId, WebViewBridge webView, String callback) {
        // The status is read with org.json first, and only status 1 triggers the Gson parse and
        // markTaskDone. A body that is not JSON leaves the status at 0 and also yields a null
        // jsonObject below, so the page gets no callback.
        if (response != null && response.c() && response.d() != null) {
            try {
                String jsonStr = new String(response.d().bytes());
                //是不是完成任务成功了  当请求成功之后返回status字段为1时表示领取成功
                TaskOrderResult taskOrderResult = null;
                int statusCode = 0;
                try {
                    JSONObject data = new JSONObject(jsonStr);
                    statusCode = data.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusCode == 1) {
                    taskOrderResult = new Gson().fromJson(jsonStr, TaskOrderResult.class);
                    CouponTaskManager.getInstance().markTaskDone(taskId);
                }
                if (taskOrderResult != null && taskOrderResult.getData() != null) {
                    int awardGoods = taskOrderResult.getData().getAward_goods();
                    taskOrderResult.getData().getTicket_type();
                    // award_goods 1 refreshes the account and 0 flags TaskSysManager for a
                    // refresh; other values do neither.
                    if (awardGoods == 1) {
                        AccountUtils.refreshAccount(false);
                    } else if (awardGoods == 0) {
                        TaskSysManager.getInstance().setNeedRefresh(true);
                    }
                }

                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // The whole response is returned to the page with task_id and series_type
                    // added to data, which is created when absent. Example:
                    // {"status":1,"data":{"award_goods":0}} for task 5, series 1 becomes
                    // {"status":1,"data":{"award_goods":0,"task_id":5,"series_type":1}}.
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        data.put("task_id", taskId);
                        data.put("series_type", seriesType);
                    } else {
                        data = new JSONObject();
                        data.put("task_id", taskId);
                        data.put("series_type", seriesType);
                        jsonObject.put("data", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "reveiveCoupon jsonStr:" + jsonObject);
                }
                if (webView != null && jsonObject != null) {
                    webView.loadUrl("javascript:" + callback + "(" + jsonObject.toString() + ")");
                }

            } catch (IOException e) {
                e.printStackTrace();
                handleCouponError(seriesType, NetworkUtils.buildErrorStat(e), taskId, webView, callback);
            }
        } else {
            // Responses that fail the checks above are reported with a stat built from the
            // response itself.
            ApmRecord errorStat = NetworkUtils.buildResponseStat(response);
            handleCouponError(seriesType, errorStat, taskId, webView, callback);
        }
    }

    /**
     * Sends {"domain":..,"error_code":..,"status":0,"data":{"task_id":..,"series_type":..}} to the
     * page; a null stat sends nothing.
     */
    private static void handleCouponError(int seriesType, ApmRecord errorStat, int taskId, WebViewBridge webView, String callback) {
        if (errorStat != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("domain", errorStat.getDomain());
                jsonObject.put("error_code", errorStat.getErrorCode());
                jsonObject.put("status", 0);
                JSONObject data = new JSONObject();
                data.put("task_id", taskId);
                data.put("series_type", seriesType);
                jsonObject.put("data", data);
                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "throwable reveiveCoupon jsonStr:" + jsonObject.toString());
                }
                if (webView != null) {
                    webView.loadUrl("javascript:" + callback + "(" + jsonObject.toString() + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * envJson looks like {"get":{...},"post":...}. Every get value becomes text through
     * String.valueOf, so 3 becomes "3" and a JSON null becomes "null". The common parameters
     * overwrite get keys of the same name. Malformed envJson returns null.
     */
    public static String signedRequest(String envJson) {
        try {
            JSONObject envObj = new JSONObject(envJson);
            JSONObject getObj = envObj.optJSONObject("get");
            HashMap<String, String> params = new HashMap<>();
            if (getObj != null) {
                Iterator<String> keys = getObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = getObj.has(key) ? String.valueOf(getObj.opt(key)) : null;
                    params.put(key, value);
                }
            }

            String post;
            if (envObj.has("post")) {
                post = envObj.opt("post").toString();
                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "postParam:" + post);
                }
            } else {
                post = null;
            }


            Map<String, String> signParams = ApiParams
                    .create()
                    .putCommonParams()
                    .getParams();
            String url = DisplayUtils.getSignKey();
            params.putAll(signParams);
            // The signature covers the merged get and common parameters plus the post text. The
            // returned object carries only the common parameters and the signature, with status 1,
            // or status 0 when the map cannot be converted.
            String signValue = NetworkUtils.signUrlWithSuffix(url, params, post);
            signParams.put("signature", signValue);

            JSONObject ret = JsonUtils.mapToJsonObjectOrNull(signParams);
            if (ret == null) {
                ret = new JSONObject();
                ret.put("status", 0);
            } else {
                ret.put("status", 1);
            }
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用带 userid 的参数集合进行签名
     */
    public static String signedRequestForUser(String envJson) {
        try {
            JSONObject envObj = new JSONObject(envJson);
            JSONObject getObj = envObj.optJSONObject("get");
            HashMap<String, String> params = new HashMap<>();
            if (getObj != null) {
                Iterator<String> keys = getObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = getObj.has(key) ? String.valueOf(getObj.opt(key)) : null;
                    params.put(key, value);
                }
            }

            String post;
            if (envObj.has("post")) {
                post = envObj.opt("post").toString();
                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "postParam:" + post);
                }
            } else {
                post = null;
            }


            // Same flow as signedRequest, but the signed set adds only the user id under the key
            // "userid", the app id, client version and client time.
            Map<String, String> signParams = ApiParams
                    .create()
                    .putUid("userid")
                    .putAppId()
                    .putClientVer()
                    .putClientTime()
                    .getParams();
            String url = "YOUR_SIGN_KEY";
            params.putAll(signParams);
            String signValue = NetworkUtils.signUrlWithSuffix(url, params, post);
            signParams.put("signature", signValue);

            JSONObject ret = JsonUtils.mapToJsonObjectOrNull(signParams);
            if (ret == null) {
                ret = new JSONObject();
                ret.put("status", 0);
            } else {
                ret.put("status", 1);
            }
            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按 type 字段分发：2 使用带 userid 的签名，其余使用通用签名
     */
    public static String dispatchRequest(String envJson) {
        try {
            JSONObject envObj = new JSONObject(envJson);
            // A missing type counts as 1, and any value other than 2 takes the common path.
            // envJson is parsed here and again in the chosen method; malformed input returns "",
            // not the null the inner methods return.
            int type = envObj.optInt("type", 1);
            if (type == 2) {
                return signedRequestForUser(envJson);

            } else {
                return signedRequest(envJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 调用js 提供数据
     * 缓存为空或不使用缓存时 先同步一次
     */
    public static void loadTaskValue(final WebViewBridge webView, final String callback, boolean isUseCache) {
        final String taskValue = TaskCache.getCachedJson();
        if (DebugLog.DEBUG) {
            DebugLog.trace("zzm-log", "taskValue:" + taskValue + " isUseCache:" + isUseCache + " cb:" + callback);
        }
        //缓存不为空 并且用户允许使用缓存
        if (taskValue != null && isUseCache) {
            callJsWithTaskJson(webView, callback, taskValue);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //刷新 异步调用js
                    CouponTaskManager.getInstance().fetchTaskListWithCallback(1, true,
                            new CouponTaskManager.EmptyTaskCallback() {
                                @Override
                                public void onEmptyTask() {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.trace("zzm-log", "进入h5，任务是空的，重新获取");
                                    }
                                    final String taskValue = TaskCache.getCachedJson();
                                    callJsWithTaskJson(webView, callback, taskValue);
                                }
                            });
                }
            });
        }
    }

    /**
     * 将Json格式任务传给js
     */
    private static void callJsWithTaskJson(final WebViewBridge webView, final String callback, final String taskValue) {
        // Builds the JSON on the io scheduler and loads the callback on the Android main thread.
        rx.Observable.just(taskValue).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return buildJson((String) o);
            }

            public String buildJson(String s) {
                String strJson = buildTaskJson(s);
                return strJson;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                deliver((String) o);
            }

            public void deliver(String jsonStr) {
                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "taskSysFlexWebUtil jsonStr:" + jsonStr + "   cb:" + callback);
                }
                if (webView != null) {
                    webView.loadUrl("javascript:" + callback + "(" + jsonStr + ")");
                }
            }
        });
    }

    /**
     * 处理任务  包含常驻任务与一次性任务
     */
    private static String buildTaskJson(String taskValue) {
        // Output shape:
        // {"tasks":[...],"result":[...],"task_limits":n,"reward_task_count":n,"limit_time_result":[...]}.
        // Series 1 metrics fill "result" and series 2 fill "limit_time_result". A missing data
        // object gives an empty tasks array and zeros. Cached text that is not JSON throws before
        // anything is put, so "{}" is returned.
        HashMap<Integer, CouponTask.SimpleTask> taskMap = TaskMetricsDao.queryTaskMap(1, UserPrefs.getValidUserId(), DateUtils2.getTodayStartTime());
        JSONObject object = new JSONObject();
        JSONArray tasks = null;
        int task_limits = 0;
        int reward_task_count = 0;
        try {
            if (taskValue != null) {
                JSONObject json = new JSONObject(taskValue);
                JSONObject dataObject = json.optJSONObject("data");
                if (dataObject != null) {
                    tasks = dataObject.optJSONArray("tasks");
                    task_limits = dataObject.optInt("task_limits");
                    reward_task_count = dataObject.optInt("reward_task_count");
                }
            }
            if (tasks != null) {
                object.put("tasks", tasks);
            } else {
                object.put("tasks", new JSONArray());
            }
            putTaskMap(object, "result", taskMap);
            object.put("task_limits", task_limits);
            object.put("reward_task_count", reward_task_count);
            HashMap<Integer, CouponTask.SimpleTask> timeTaskMap = TaskMetricsDao.queryTaskMap(2, UserPrefs.getValidUserId(), DateUtils2.getTodayStartTime());
            putTaskMap(object, "limit_time_result", timeTaskMap);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Each entry becomes {"task_id":id,"conditions":[{"action_id":n,"count":v}]}, in HashMap
     * iteration order. Example: metric "12" with value 3 gives {"action_id":12,"count":3}. A
     * non-numeric metric name is logged and its condition keeps only "count". A null map adds no
     * key at all.
     */
    private static void putTaskMap(JSONObject object, String key, HashMap<Integer, CouponTask.SimpleTask> taskMap) {
        if (taskMap == null) {
            return;
        }
        JSONArray taskarr = new JSONArray();
        Iterator<Map.Entry<Integer, CouponTask.SimpleTask>> iterator = null;
        try {
            iterator = taskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, CouponTask.SimpleTask> entry = iterator.next();
                int task_id = entry.getKey();
                JSONObject taskObj = new JSONObject();
                taskObj.put("task_id", task_id);
                JSONArray condition_arr = new JSONArray();
                List<CouponTask.Metrics> metricsList = entry.getValue().getMetrics();
                for (CouponTask.Metrics metrics : metricsList) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action_id", Integer.valueOf(metrics.getMetricsName()));
                    } catch (NumberFormatException e) {
                        DebugLog.e(e);
                    }
                    obj.put("count", metrics.getMetricsValue());
                    condition_arr.put(obj);
                }
                taskObj.put("conditions", condition_arr);
                taskarr.put(taskObj);
            }
            object.put(key,taskarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsStr 保存限时任务
     */
    public static void saveTaskList(String jsStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsStr);
            JSONArray jsonArray = jsonObject.optJSONArray("taskInfo");
            // Each task in taskInfo is stored under the user, task id, series type and end time
            // with its raw JSON. The parsed tasks are then merged into the pending list. If an
            // exception jumps out partway, rows already inserted stay and the in-memory merge is
            // skipped.
            if (jsonArray == null || jsonArray.length() <= 0) {
                return;
            }
            List<CouponTask.SimpleTask> tasks = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                CouponTask.SimpleTask task = TaskListApi.parseSimpleTask(object);
                tasks.add(task);
                LimitTimeTaskDao.insertTaskValue(UserPrefs.getValidUserId(), task.getTaskId(), task.getSeriesType(), task.getEndTime(), object.toString());
            }
            CouponTaskManager.getInstance().addPendingTasks(tasks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The limited-time tasks that the page saved (saveTaskList) and that have not ended, for the
     * signed-in user, in the form the page saves them: {"taskInfo":[task, ...]}.
     */
    public static String getTaskInfo(String jsStr) {
        // jsStr is not read; stored rows that are not JSON are logged and left out, and a null
        // result from the table gives an empty array.
        JSONArray tasks = new JSONArray();
        List<String> values = LimitTimeTaskDao.queryValues(UserPrefs.getValidUserId());
        if (values != null) {
            for (String value : values) {
                try {
                    tasks.put(new JSONObject(value));
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("taskInfo", tasks);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return result.toString();
    }

    /**
     * The status of the saved task that jsStr names by its "task_id", as {"task_id":id,"status":s}
     * (2 once done); "" when no such task is saved or jsStr is no JSON object.
     */
    public static String getTaskState(String jsStr) {
        try {
            // A missing task_id searches for id 0, and the first stored row with that id wins; any
            // stored row that is not JSON ends the whole search with "".
            int taskId = new JSONObject(jsStr).optInt("task_id");
            List<String> values = LimitTimeTaskDao.queryValues(UserPrefs.getValidUserId());
            if (values != null) {
                for (String value : values) {
                    JSONObject task = new JSONObject(value);
                    if (task.optInt("task_id") == taskId) {
                        JSONObject result = new JSONObject();
                        result.put("task_id", taskId);
                        result.put("status", task.optInt("status"));
                        return result.toString();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return "";
    }
}
