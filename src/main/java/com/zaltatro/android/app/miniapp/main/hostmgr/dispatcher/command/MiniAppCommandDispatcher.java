/*
 * Turns numeric command ids with Bundle arguments into host actions: hint dialogs, broadcast
 * intents, stack task launches, statistics and APM reports, and callbacks into registered JS event
 * listeners. getHandledIds declares the accepted ids, and each id is served by one of three entry
 * points: handleMessage, handleQuery or handleAsyncQuery. handleMessage and handleQuery always
 * return null, so their work is side effects only; handleAsyncQuery replies through the supplied
 * MiniAppCallback instead. Command 130004 carries a second, nested command id that dispatchCommand
 * routes to web pages, stack tasks or the player. The only state kept between calls is the dialog
 * currently on screen.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.command;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.event.EventListenerApi;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppCache;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterShareCardPage;
import com.zaltatro.android.app.miniapp.main.stack.MiniAppStackController;
import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.CacheHelper;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.widget.MiniAppHintDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FrameworkHolder;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.entity.BiKey;
import com.zaltatro.common.statistics.entity.flexo.FlexoEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理各种命令
 */
public class MiniAppCommandDispatcher extends MessageDispatcher2 {
    /**
     * Last hint dialog created by 130006 or 130018; it is kept so a new one can dismiss it first,
     * leaving at most one of these dialogs visible.
     */
    private MiniAppHintDialog currentDialog;

    @Override
    public int[] getHandledIds() {
        // Every id here is handled in exactly one of handleMessage, handleQuery or
        // handleAsyncQuery; handleAsyncMessage handles none of them.
        return new int[]{130001, 130002, 130003, 130004, 130005, 130006, 130007, 130008, 130009, 130013, 130014, 130016,
                130010, 130011, 130012, 130017, 130018, 130019};
    }

    @Override
    public Message handleMessage(int cmd, Bundle data) {
        switch (cmd) {
            case 130006:
                // The dialog is shown only while the "first_show_dialog" flag is unset or true;
                // 130018 uses the same flow but reads "first_show_game_dialog" and passes true as
                // the third constructor argument.
                if (getContext() != null && MiniAppConfig.getInstance().getBoolean("first_show_dialog", true)) {
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new MiniAppHintDialog(getContext(), 2, false);
                    currentDialog.show();
                }
                break;
            case 130001:
                // The class to reopen is registered under this command id before the broadcast; if
                // the extra is missing or not a Class, nothing is registered and nothing is
                // broadcast.
                Serializable serializable = data.getSerializable("reopen_mini_class");
                String hash = data.getString("params_report_hash");
                String scrollId = data.getString("params_report_globalCollectionId");
                if (serializable instanceof Class) {
                    MiniAppUtil.registerActivityClass(130001, (Class) serializable);

                    Intent intent = new Intent(
                            "com.zaltatro.android.action.action_mini_open_vip_h5");
                    intent.putExtra("params_report_hash", hash);
                    intent.putExtra("params_report_globalCollectionId", scrollId);
                    BroadcastHelper.sendBroadcast(intent);
                }
                break;
            case 130002:
                Serializable serializable2 = data.getSerializable("reopen_mini_class");
                if (serializable2 instanceof Class) {
                    MiniAppUtil.registerActivityClass(130002, (Class) serializable2);
                    Intent intent2 = new Intent(
                            "com.zaltatro.android.action.action_mini_open_pay_album_h5");
                    // The whole incoming Bundle is forwarded as one extra, so the receiver gets
                    // every key the caller sent.
                    intent2.putExtra("pay_album_params", data);
                    BroadcastHelper.sendBroadcast(intent2);
                }
                break;
            case 130004:
                dispatchCommand(data);
                break;
            case 130005:
                reportBiEvent(data);
                break;
            case 130003:
                reportKpiShow(data);
                break;
            case 130010:
                String id = data.getString("params_load_app_cache_pid");
                int errorCode = data.getInt("params_error_code");
                // An empty or missing id skips both the cache removal and the error dialog, so
                // errorCode is then ignored.
                if (!TextUtils.isEmpty(id)) {
                    MiniAppCache.removeCache(id);
                    MiniAppUtil.showErrorDialog(getContext(), errorCode);
                }
                break;
            case 130011:
                ApmManager apmTracker = ApmManager.getInstance();
                // Ends the "41076" trace with no extra parameters; reportPosition ends the same
                // trace after adding state, te, fs and position.
                apmTracker.end("41076");
                break;
            case 130012:
                reportPosition(data);
                break;
            case 130014:
                String outH5JsonParams = data.getString("params_outer_h5_param");
                try {
                    // Expects JSON such as {"task_type":2,"url":"..."}; absent fields fall back to
                    // optInt's 0 and optString's empty string, and a JSON parse failure is only
                    // printed, so no task is started.
                    JSONObject jsonObject = new JSONObject(outH5JsonParams);
                    int taskType = jsonObject.optInt("task_type");
                    String url = jsonObject.optString("url");
                    StackTaskStarter.getInstance().startWithParams(10, taskType, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 130018:
                if (getContext() != null && MiniAppConfig.getInstance().getBoolean("first_show_game_dialog", true)) {
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new MiniAppHintDialog(getContext(), 2, true);
                    currentDialog.show();
                }
                break;
            case 130008:
                StatisticsReporter.report(EasyTraceEvents.MINI_APP_TRACE);
                break;
            case 130019:
                // A missing key defaults to true, so the mobile traffic notice setting is turned
                // on unless the caller explicitly sends false.
                boolean updatePrefCache = data.getBoolean(
                        "params_update_prefcache", true);
                AudioEffectPreferences
                        .getInstance()
                        .setMobileTrafficNotice(updatePrefCache);
                break;
            default:
                break;
        }
        return null;
    }


    @Override
    public void handleAsyncQuery(MiniAppCallback response, int cmd, Bundle data) {
        Message message;
        // Ids with no case here send no reply, so the caller's callback is never invoked for them.
        switch (cmd) {
            case 130007:
                Bundle bundle = new Bundle();
                bundle.putParcelable("params_js_sdk", CacheHelper.getInstance().getJsSdkInfo());
                message = createMessage(bundle);
                // A RemoteException from the reply is only printed; no retry or other reply
                // follows.
                try {
                    response.handleMsg(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 130017:
                message = Message.obtain();
                message.what = 0;
                Bundle bundle1 = new Bundle();
                // The flag is the inverse of EnvManager.isOnline(), so an offline check yields
                // true.
                bundle1.putBoolean("params_only_wifi", !EnvManager.isOnline());
                message.setData(bundle1);
                try {
                    response.handleMsg(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public Message handleQuery(int cmd, Bundle data) {
        switch (cmd) {
            case 130016:
                // The share card opens only with a valid session and a current page; the page
                // receives the session's current route under "current_app_info".
                if (MiniAppManager.getInstance().hasValidSession()) {
                    OuterAbsPage page = MiniAppManager.getInstance().getPageManager().getCurrentPage();
                    if (page != null) {
                        AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState()
                                .getCurrentRoute();
                        Bundle extraBundle = new Bundle();
                        extraBundle.putParcelable("current_app_info", entity);
                        page.openPage(3, OuterShareCardPage.class, extraBundle);
                    }
                }
                break;
            case 130009:
                int action = data.getInt("params_share_action");
                if (MiniAppManager.getInstance().hasValidSession()) {
                    // Only 0 maps to "click"; any other value, including the 0 default of a
                    // missing key, is checked first, so a missing key also yields "click" and
                    // every nonzero value yields "cancel".
                    String eventName = action == 0 ? "click" : "cancel";
                    IApi api = MiniAppManager.getInstance().getApisManager().getApi("on");
                    if (api instanceof EventListenerApi) {
                        IJSCallback callback = ((EventListenerApi) api)
                                .getEventIJSCallback("onShare");
                        if (callback != null) {
                            // Sends {"action":"click"} or {"action":"cancel"} to the "onShare"
                            // listener; if no such listener was registered through the "on" API,
                            // nothing is sent.
                            callback.callback("listener",
                                    JsonHelper.mapToJson(ApiParams.create()
                                            .putParam("action", eventName)
                                            .getParams()));
                        }
                    }
                }
                break;
            case 130013:
                String alias = data.getString("params_cmd_action");
                String eventResult = data.getString("params_cmd_data");
                // Unlike 130009 this path does not check hasValidSession; it only needs the "on"
                // API and a "cmdCallback" listener, and sends {"event":alias,"data":eventResult}.
                IApi api = MiniAppManager.getInstance().getApisManager().getApi("on");
                if (api instanceof EventListenerApi) {
                    IJSCallback callback = ((EventListenerApi) api).getEventIJSCallback("cmdCallback");
                    if (callback != null) {
                        callback.callback("listener",
                                JsonHelper.mapToJson(ApiParams.create()
                                        .putParam("event", alias)
                                        .putParam("data", eventResult)
                                        .getParams()));
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback response, int cmd, Bundle data) {

    }

    /**
     * Builds the player-open broadcast on the host activity's UI thread. params is optional JSON;
     * its isShareToFriend value, default 0, sets "goto_share_song". The final bundle is sent under
     * "datas" with taskType under "tasktype".
     */
    private static void openPlayer(final AbsFrameworkFragment host, final String params, final int taskType) {
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                int shareToFriend = 0;
                // An empty params string or a JSON parse failure leaves shareToFriend at 0 and
                // omits "goto_share_song", so the player still opens without share mode.
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        jsonObject.optInt("animated");

                        shareToFriend = jsonObject.optInt("isShareToFriend", 0);
                        bundle.putBoolean("goto_share_song", shareToFriend == 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Share mode is refused while an ad is playing: a toast is shown and no broadcast
                // is sent; without share mode the ad check is skipped.
                if (shareToFriend == 1 && PlaybackServiceUtil.isPlayingAd()) {
                    ToastUtils.show(host.getActivity(), "广告时间，暂不支持本次操作");
                    return;
                }
                Intent intent = new Intent("com.zaltatro.android.action.action_mini_open_player");
                bundle.putInt("tasktype", taskType);
                intent.putExtra("datas", bundle);
                BroadcastHelper.sendBroadcast(intent);
            }
        });
    }

    /**
     * Builds a BiKey from the a/r/b/ft fields sent as separate Bundle entries. An optional HashMap
     * supplies custom parameters and is attached only when non-empty. Unlike reportBiFromJson, the
     * event goes through StatisticsReporter.
     */
    private void reportBiEvent(Bundle data) {
        int biA = data.getInt("params_bi_a");
        String biR = data.getString("params_bi_r");
        String biB = data.getString("params_bi_b");
        String biFt = data.getString("params_bi_ft");
        HashMap map = (HashMap) data.getSerializable("params_bi_map");
        BiKey key = new BiKey(biA, biR, biB, biFt);
        FlexoEvent flexoEvent = new FlexoEvent(KGCommonApplication.getContext(), key);
        if (map != null && !map.isEmpty()) {
            flexoEvent.setCustomParamMap(map);
        }
        StatisticsReporter.report(flexoEvent);
    }

    /**
     * Reads the BiKey fields from a flat JSON object and passes the remaining keys as custom
     * parameters. For example, {"a":"12","r":"x","b":"y","ft":"z","k":"v"} gives
     * BiKey(12,"x","y","z") with custom map {"k":"v"}.
     */
    private void reportBiFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            HashMap map = KugouTingWebLogic.jsonToMap(jsonObject);
            Iterator iterator = map.keySet().iterator();
            String a = "";
            String r = "";
            String b = "";
            String ft = "";
            // Each of a, r, b and ft stays "" unless its key is present, so an absent field later
            // blocks the report.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.equals("a")) {
                    a = (String) map.get(key);
                } else if (key.equals("r")) {
                    r = (String) map.get(key);
                } else if (key.equals("b")) {
                    b = (String) map.get(key);
                } else if (key.equals("ft")) {
                    ft = (String) map.get(key);
                }
            }
            // Removing the four key fields leaves only extra fields, so they are not sent twice as
            // custom parameters.
            if (map.containsKey("a")) {
                map.remove("a");
            }
            if (map.containsKey("r")) {
                map.remove("r");
            }
            if (map.containsKey("b")) {
                map.remove("b");
            }
            if (map.containsKey("ft")) {
                map.remove("ft");
            }
            DebugLog.d(" mini ", "  " + a);
            // All four fields must be non-empty; a non-numeric "a" throws NumberFormatException,
            // which is caught below, so nothing is dispatched in either case.
            if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(r)
                    && !TextUtils.isEmpty(b) && !TextUtils.isEmpty(ft)) {
                BiKey key = new BiKey(Integer.parseInt(a), r, b, ft);
                FlexoEvent flexoEvent = new FlexoEvent(getContext(), key);
                if (!map.isEmpty()) {
                    flexoEvent.setCustomParamMap(map);
                }
                TaskDispatcher.dispatch(flexoEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks a nested command: params_cmd_id selects the action, params_cmd_tasktype is passed
     * through, and params_cmd_param is the raw JSON string handed to the target. Unlisted ids do
     * nothing.
     */
    private void dispatchCommand(Bundle data) {
        int cmdId = data.getInt("params_cmd_id");
        int taskType = data.getInt("params_cmd_tasktype");
        String param = data.getString("params_cmd_param");
        if (DebugLog.isDebug) {
            DebugLog.i("kg_miniapp", "cmd id=" + cmdId + ",json=" + param);
        }
        switch (cmdId) {
            case 295:
                reportBiFromJson(param);
                break;
            case 725: {
                // openPlayer posts its work with runOnUiThread. Called off the UI thread, the
                // broadcast may go out after bringTaskToFront has already run; on the UI thread it
                // runs first.
                AbsFrameworkFragment host = FrameworkHolder.get(1).getMainFragment();
                openPlayer(host, param, taskType);
                StackTaskStarter.getInstance().bringTaskToFront(KGCommonApplication.getContext(), 1);
            }
            break;
            case 219:
            case 708:
            case 730:
            case 731:
            case 732:
            case 744:
            case 745:
            case 880:
            case 895:
            case 910:
                // These ids share one web-page route, and cmdId is passed along so the controller
                // can tell them apart.
                MiniAppStackController.getInstance().openWebPage(
                        getContext(), taskType, cmdId, param, 1);
                break;
            case 182:
                // Ids 182 and 701 to 707 each map to a fixed first argument for startWithParams;
                // for example 703 starts with 5, and the param string is passed unchanged.
                StackTaskStarter.getInstance().startWithParams(1, taskType, param);
                break;
            case 701:
                StackTaskStarter.getInstance().startWithParams(3, taskType, param);
                break;
            case 702:
                StackTaskStarter.getInstance().startWithParams(4, taskType, param);
                break;
            case 703:
                StackTaskStarter.getInstance().startWithParams(5, taskType, param);
                break;
            case 704:
                StackTaskStarter.getInstance().startWithParams(6, taskType, param);
                break;
            case 705:
                StackTaskStarter.getInstance().startWithParams(7, taskType, param);
                break;
            case 706:
                StackTaskStarter.getInstance().startWithParams(8, taskType, param);
                break;
            case 707:
                StackTaskStarter.getInstance().startWithParams(9, taskType, param);
                break;
            case 859:
                MiniAppStackController.getInstance().sendCommand(cmdId, taskType, param);
                break;
            case 266:
                // Here the param string and cmdId are wrapped in a Bundle and started through
                // startWithBundle rather than startWithParams.
                Bundle bundle = new Bundle();
                bundle.putString("params", param);
                bundle.putInt("cmd_id", cmdId);
                StackTaskStarter.getInstance().startWithBundle(12, taskType, bundle);
                break;
        }
    }

    /**
     * Chooses the KPI level from isShow: true gives 304302 and marks the event unsent, while false
     * gives 304232, leaves it sent and sets index 4000. Both cases use kind 206902, value
     * hash→mixId and remark scrollId.
     */
    private void reportKpiShow(Bundle data) {
        boolean isShow = data.getBoolean("params_report_is_show");
        String hash = data.getString("params_report_hash");
        String scrollId = data.getString("params_report_globalCollectionId");
        long mixId = data.getLong("params_report_mixid");

        KpiEvent event = new KpiEvent();
        event.setLevel(isShow ? 304302 : 304232);
        event.setKind(206902);
        event.addValue(hash, mixId);
        event.setRemark(scrollId);
        event.setUnsent(isShow);
        if (!isShow) {
            event.setIndex(4000);
        }
        KpiReporter.report(new KpiTask(event));
    }

    /**
     * Attaches fixed state, te and fs values plus the caller's position to the "41076" APM trace,
     * then ends it. The parameters must be added before end, or they are not part of the ended
     * trace.
     */
    private void reportPosition(Bundle data) {
        ApmManager apm = ApmManager.getInstance();
        apm.addParam("41076", "state", "0");
        apm.addParam("41076", "te", "E4");
        apm.addParam("41076", "fs", "0");
        apm.addParam("41076", "position",
                data.getString("position"));
        apm.end("41076");
    }
}
