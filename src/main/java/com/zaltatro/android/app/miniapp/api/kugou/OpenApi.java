/*
 * Exposes host operations to mini app JavaScript: invoke routes each method name to a handler that
 * forwards a message to the host, reports statistics or fetches data, then answers through the
 * IJSCallback. Command forwarding requires the mini app to be of the open API type, and BI
 * reporting requires that type or a launch from search results. APM timing spans two calls.
 * apmStart lazily creates the shared ApmManager and starts an event; apmEnd works only after a
 * start has created it, then attaches parameters and ends the event. Both accept only the type ids
 * whitelisted in the constructor.
 */
package com.zaltatro.android.app.miniapp.api.kugou;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppDataUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.apm.core.ApmManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 客户端开放API
 */
public class OpenApi extends BaseApi {

    //调取cmd命令
    private static final String KEY_callCmd = "callCmd";
    //统计一些数据
    private static final String KEY_sendKGBIData = "sendKGBIData";
    private static final String KEY_finishNavigation = "finishNavigation";

    private static final String KEY_sendKGAPMDataStart = "sendKGAPMDataStart";
    private static final String KEY_sendKGAPMDataEnd = "sendKGAPMDataEnd";

    //保存到桌面
    private static final String KEY_SAVE_TO_DESKTOP = "saveToDesktop";

    //获取推荐列表
    private static final String KEY_getRecommendList = "getRecommendList";
    //获取亮点歌曲
    private static final String KEY_getClimaxAudio = "getClimaxAudio";

    private static final String PARAM_cmdid = "cmdid";//要调用的命令id
    private static final String PARAM_params = "params";
    private static final String PARAM_data = "data";
    private static final String PARAM_typeid = "typeid";//apm初始id

    /**
     * Whitelist of APM type ids accepted by apmStart and apmEnd, filled in the constructor and
     * compared as strings.
     */
    private ArrayList<String> apmTypes = new ArrayList<>();


    public OpenApi(Context context) {
        super(context);
        apmTypes.add("40434");
        apmTypes.add("40435");
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_callCmd, KEY_sendKGBIData, KEY_finishNavigation, KEY_sendKGAPMDataStart,
                KEY_sendKGAPMDataEnd, KEY_SAVE_TO_DESKTOP, KEY_getRecommendList, KEY_getClimaxAudio};
    }

    @Override
    public void invoke(String method, JSONObject jsonObject, IJSCallback iJSCallback) {
        switch (method) {
            case KEY_callCmd:
                //仅可信小程序才能转发cmd命令
                if (MiniAppUtil.isOpenApiType()) {
                    try {
                        // optInt gives 0 when cmdid or task_type is missing or not numeric, and a
                        // missing params object becomes an empty string, so the command is
                        // forwarded even then.
                        int cmdid = jsonObject.optInt(PARAM_cmdid);
                        int taskType = jsonObject.optInt("task_type");
                        JSONObject jsonObjectData = jsonObject.optJSONObject(PARAM_params);
                        String params;
                        if (jsonObjectData != null) {
                            params = jsonObjectData.toString();
                        } else {
                            params = "";
                        }
                        handleCmd(cmdid,taskType, params);

                        //消息回调回去
                        iJSCallback.onSuccess(null);

                    } catch (Exception e) {
                        // If anything above throws, the trace is printed and the JS side gets
                        // neither success nor failure.
                        e.printStackTrace();
                    }
                } else {
                    iJSCallback.onFail();
                }
                break;
            case KEY_sendKGBIData:
                //必须传递一个a参数，不是0，其他的不判断
                boolean upTail = MiniAppUtil.isFromSearchResult();
                // Reporting is allowed for open API mini apps or for launches from search results.
                // Only the latter also adds route data below.
                boolean trust = MiniAppUtil.isOpenApiType();
                //必须是可信任的小程序或来自搜索结果
                if (trust || upTail){
                    try {
                        // getJSONObject throws JSONException when params is absent. parseInt
                        // throws NumberFormatException when a is missing, since optString then
                        // returns an empty string. Both end in onFail.
                        JSONObject params = jsonObject.getJSONObject(PARAM_params);
                        int a = Integer.parseInt(params.optString("a"));
                        String b = params.optString("b");
                        String r = params.optString("r");
                        String ft = params.optString("ft");

                        HashMap<String, Object> dataHashMap = JsonHelper.toObjectMap(params);
                        // a, b, r and ft are passed as separate arguments, so they are removed
                        // from the extra fields.
                        dataHashMap.remove("a");
                        dataHashMap.remove("b");
                        dataHashMap.remove("r");
                        dataHashMap.remove("ft");

                        //加入小程序的信息
                        AppRouteEntity entity = MiniAppUtil.getCurrentRouteEntity();
                        // Only for search-result launches with a route entity: svar1 gets the app
                        // id, svar2 the URL-encoded app path, an existing svar3 is re-encoded, and
                        // fo gets a fixed label. These values overwrite any fields of the same
                        // name sent from JS.
                        if (entity != null && upTail) {
                            //字符串的需要转码
                            dataHashMap.put("svar1", entity.getId());
                            dataHashMap.put("svar2", URLEncoder.encode(entity.getAppPath()));
                            if(dataHashMap.containsKey("svar3")){
                                dataHashMap.put("svar3", URLEncoder.encode((String) dataHashMap.get("svar3")));
                            }
                            dataHashMap.put("fo","搜索结果页");
                        }

                        // For example, a = "1001" is reported and succeeds, while a = "0" or "-5"
                        // parses but fails here.
                        if (a > 0) {
                            MiniAppUtil.reportBiEvent(a, r, b, ft, dataHashMap);
                            //消息回调回去
                            iJSCallback.onSuccess(null);
                        } else {
                            iJSCallback.onFail();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        iJSCallback.onFail();
                    }
                }else{
                    // Reached when the app is neither of the open API type nor launched from
                    // search results. The fixed message and code 40102 are returned as they are.
                    iJSCallback.onFail("a不能为0", 40102);
                }
                break;
            case KEY_finishNavigation:
                //消息转发
                MiniAppMessageSender.send(MessageBuilder.obtain(130011).build());
                break;
            case KEY_sendKGAPMDataStart:
                apmStart(jsonObject, iJSCallback);
                break;
            case KEY_sendKGAPMDataEnd:
                apmEnd(jsonObject, iJSCallback);
                break;
            case KEY_SAVE_TO_DESKTOP:
                //添加快捷方式
                MiniAppUtil.addDesktopShortcut(getContext(), new MiniAppUtil.MiniAppCallback() {

                });
                break;
            case KEY_getClimaxAudio:
                //获取亮点歌曲
                MiniAppDataUtil.requestClimaxAudio(jsonObject, new MiniAppDataUtil.ClimaxCallback() {
                    @Override
                    public void onClimaxSuccess(String object) {
                        try {
                            // The result string must be JSON; if parsing fails, the trace is
                            // printed and no reply is sent.
                            iJSCallback.onSuccess(new JSONObject(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClimaxError(int errorCode, String errorMessage) {
                        // The error code and message from the request are forwarded unchanged.
                        iJSCallback.onFail(errorMessage, errorCode);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shared by apmStart and apmEnd, and null until the first accepted apmStart.
     */
    private ApmManager apmModel;

    private void apmStart(JSONObject jsonObject, IJSCallback iJSCallback) {
        try {
            // Throws JSONException, caught below, when params is absent.
            JSONObject params = jsonObject.getJSONObject(PARAM_params);
            String type = params.optString(PARAM_typeid);

            // An empty or non-whitelisted type id fails without creating the manager.
            if (!TextUtils.isEmpty(type) && apmTypes.contains(type)) {
                if (apmModel == null) {
                    apmModel = ApmManager.newInstance();
                }

                apmModel.startEvent(type);

                iJSCallback.onSuccess(null);
            } else {
                iJSCallback.onFail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            iJSCallback.onFail();
        }
    }

    private void apmEnd(JSONObject jsonObject, IJSCallback iJSCallback) {
        try {
            JSONObject params = jsonObject.getJSONObject(PARAM_params);
            String type = params.optString(PARAM_typeid);
            // Needs apmModel, so an end sent before any accepted start fails.
            if (!TextUtils.isEmpty(type) && apmTypes.contains(type) && apmModel != null) {
                Map<String, String> map = JsonHelper.toStringMap(params);
                // typeid names the event and is not sent as a parameter; every other field of
                // params is attached as a string.
                map.remove(PARAM_typeid);
                Iterator<String> stringIterator = map.keySet().iterator();
                while (stringIterator.hasNext()) {
                    String next = stringIterator.next();
                    apmModel.putParam(type, next, map.get(next));
                }

                //添加小程序参数
                if (MiniAppManager.getInstance().hasValidSession()) {
                    // The current session's launch parameters are put under the key para after the
                    // JS fields.
                    apmModel.putParam(type, "para", MiniAppManager.getInstance().getAppSession().getLaunchInfo().getParams());
                }

                apmModel.endEvent(type);

                //完成apm事件
                iJSCallback.onSuccess(null);
            } else {
                iJSCallback.onFail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            iJSCallback.onFail();
        }
    }

    private void handleCmd(int cmdid,int taskType, String params) {
        // Packs the three values under fixed keys into a message with code 130004; the command is
        // run by whatever receives that message.
        MiniAppMessageSender.send(MessageBuilder.obtain(130004)
                .put("params_cmd_id", cmdid)
                .put("params_cmd_tasktype", taskType)
                .put("params_cmd_param", params).build());
    }
}
