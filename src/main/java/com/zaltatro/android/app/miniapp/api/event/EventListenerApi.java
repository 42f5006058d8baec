/*
 * Keeps a registry of JavaScript event callbacks for a mini app and fires them as host lifecycle,
 * keyboard and login events occur. The JS methods on and off add or remove a callback in
 * callbackMap, keyed by event name. For onShow and onHide the key is prefixed with the recent
 * page's hashCode, so each page gets its own entry. onResume, onPause and onDestroy look these
 * keys up through callback. A delayed handler starts an EmojiKeyboard height watcher after
 * onCreate that reports to the single keyboardCallback, and login listening is switched on or off
 * by sending a message code to the host once per state change.
 */
package com.zaltatro.android.app.miniapp.api.event;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.MiniAppPageManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboard;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboardListener;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/***
 * 小程序事件列表API
 */
public class EventListenerApi extends BaseApi {

    //键盘高度变化监听
    private static final String EVENT_ON_KEYBOARDHEIGHTCHANGE = "onKeyboardHeightChange";
    //键盘监听回调
    private IJSCallback keyboardCallback;

    public static final String EVENT_ON_LOGIN = "onLogin";
    public static final String EVENT_ON_LOGOUT = "onLogout";

    //页面监听
    private static final String EVENT_onShow = "onShow";
    private static final String EVENT_onHide = "onHide";

    private static final String EVENT_onUnload = "onUnload";

    //监听小程序将要关闭
    public static final String EVENT_onExitMiniApp = "onExitMiniApp";

    //监听自定义转发事件
    public static final String EVENT_ON_SHARE = "onShare";
    //取消监听地理位置变化事件
    public static final String EVENT_OFF_LOCATION_CHANGE = "offLocationChange";
    //监听地理位置变化事件
    public static final String EVENT_ON_LOCATION_CHANGE = "onLocationChange";

    //监听自定义云函数回调
    public static final String EVENT_ON_CMDCALLBACK = "cmdCallback";

    //下拉刷新
    public static final String EVENT_onPullDownRefresh = "onPullDownRefresh";

    private static final String PARAM_event = "event";

    public static final String KEY_on = "on";
    public static final String KEY_off = "off";

    //注册事件回调缓存
    private Map<String, IJSCallback> callbackMap = new HashMap<>();

    /**
     * Event names whose callbackMap keys get a page prefix, filled in the constructor with onShow
     * and onHide only, so onUnload, login and every other event are stored under their bare name.
     */
    private HashSet<String> pageEvents = new HashSet<>();


    public EventListenerApi(Context context) {
        super(context);
        initPageEvent();
    }

    private void initPageEvent() {
        pageEvents.add(EVENT_onShow);
        pageEvents.add(EVENT_onHide);
    }

    @Override
    public String[] apis() {
        // invoke does nothing for any method other than these two.
        return new String[]{KEY_on, KEY_off};
    }

    @Override
    public void invoke(String method, JSONObject jsonObject, IJSCallback iJSCallback) {
        if (KEY_on.equals(method)) {
            if (DebugLog.isDebug)
                DebugLog.debug("kg_miniapp", "KEY_on:" + method + " params:" + jsonObject.toString());
            handleOnParams(jsonObject, iJSCallback);
        } else if (KEY_off.equals(method)) {
            if (DebugLog.isDebug)
                DebugLog.debug("kg_miniapp", "KEY_off:" + method + " params:" + jsonObject.toString());
            handleOffParams(jsonObject);
        }
    }

    @Override
    public void onCreate() {
        // The keyboard watcher is not started here but by a message posted 3 * 1000 ms later,
        // which KeyboardInitHandler skips if onDestroy has run in the meantime.
        super.onCreate();
        //延迟3秒初始化键盘监听
        new KeyboardInitHandler(EventListenerApi.this).sendEmptyMessageDelayed(0, 3 * 1000);
    }

    @Override
    public void onResume() {
        // Fires the recent page's onShow callback under a key such as "12345_onShow" for a page
        // whose hashCode is 12345. Nothing happens without a valid session or recent page, or when
        // that page has no onShow registered.
        if (MiniAppManager.getInstance().hasValidSession()) {
            OuterAbsPage page = MiniAppManager.getInstance().getPageManager().getRecentPage();
            if (page != null) {
                this.callback(page.hashCode() + "_" + EVENT_onShow, null);
            }
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume for onHide, using the same page-prefixed key.
        if (MiniAppManager.getInstance().hasValidSession()) {
            OuterAbsPage page = MiniAppManager.getInstance().getPageManager().getRecentPage();
            if (page != null) {
                this.callback(page.hashCode() + "_" + EVENT_onHide, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the watcher is closed so that a KeyboardInitHandler message still pending
        // does not open a new watcher after teardown.
        isDestroyed = true;
        closeKeyboardHeightChange();//关闭键盘监听
        unRegisterKeyboardIJSCallback();
        // onUnload is not in pageEvents, so it was registered under the bare name and is looked up
        // here without a page prefix.
        callback(EVENT_onUnload, null);

        // Sends the unregister message only if resisterLoginListener sent the register one
        // earlier.
        unResisterLoginListener();//停止注册登陆监听
    }

    /***
     * 回调JSEngine
     */
    public void callback(String event, JSONObject jsonObject) {
        if (DebugLog.isDebug)
            DebugLog.info("kg_miniapp", "callback " + event);
        // Null for an empty name or an unregistered key, in which case nothing is sent.
        IJSCallback callback = getEventIJSCallback(event);
        if (callback != null) {
            if (jsonObject == null) {
                // A null payload is replaced by a JSON object built from a fresh ApiParams'
                // parameters, so the JS side never receives null.
                jsonObject = JsonHelper.mapToJson(ApiParams.create().getParams());
            }
            callback.callback("listener", jsonObject);
        }
    }

    private void handleOnParams(JSONObject jsonObject, IJSCallback iJSCallback) {
        // A missing event field yields an empty string, and the whole call is then ignored.
        String event = JsonHelper.getJsonString(jsonObject, PARAM_event, "");

        if (!TextUtils.isEmpty(event)) {
            String pageId = "";
            //页面事件以当前页面为前缀区分
            if (pageEvents.contains(event) && MiniAppManager.getInstance().hasValidSession()) {
                OuterAbsPage recentPageFragment = MiniAppManager.getInstance().getPageManager().getRecentPage();
                if (recentPageFragment != null) {
                    // Must match the prefix built in onResume and onPause, the page hashCode plus
                    // an underscore, or those lookups miss this entry. Without a session or recent
                    // page the key stays unprefixed.
                    pageId = recentPageFragment.hashCode() + "_";
                    DebugLog.info("kg_miniapp", "handleOnParams pageId = " + pageId +", recentFragment "+ recentPageFragment);
                }
            }
            //先注册
            callbackMap.put(pageId + event, iJSCallback);

            // The callback was stored just before this switch, so the onShow dispatch below can
            // already find it. Registering again under the same key replaces the earlier callback.
            switch (event) {
                case EVENT_ON_KEYBOARDHEIGHTCHANGE:
                    registerKeyboardIJSCallback(iJSCallback);
                    break;
                case EVENT_onShow:
                    // Gives the registering page an onShow right away instead of waiting for the
                    // next onResume.
                    this.callback(pageId + EVENT_onShow, null);
                    break;
                case EVENT_ON_LOGIN:
                case EVENT_ON_LOGOUT:
                    // Both login events share one host listener. resisterLoginListener does
                    // nothing when the listener is already registered.
                    resisterLoginListener();
                    break;
                default:

                    break;
            }
        }
    }

    private void registerKeyboardIJSCallback(IJSCallback iJSCallback) {
        // Only one keyboard callback is held; a later registration replaces it, and the watcher
        // reports to whichever is set.
        keyboardCallback = iJSCallback;
    }

    private void unRegisterKeyboardIJSCallback() {
        keyboardCallback = null;
    }

    private void handleOffParams(JSONObject jsonObject) {
        String event = JsonHelper.getJsonString(jsonObject, PARAM_event, "");


        if (!TextUtils.isEmpty(event)) {
            String pageId = "";
            //页面事件以当前页面为前缀区分
            if (pageEvents.contains(event) && MiniAppManager.getInstance().hasValidSession()) {
                OuterAbsPage recentPageFragment = MiniAppManager.getInstance().getPageManager().getRecentPage();
                if (recentPageFragment != null) {
                    pageId = recentPageFragment.hashCode() + "_";
                    DebugLog.info("kg_miniapp", "handleOffParams pageId = " + pageId +", recentFragment "+ recentPageFragment);
                }
            }

            //移除当前事件
            callbackMap.remove(pageId + event);

            // Removal uses the key rebuilt from the current recent page, so it matches a page
            // event only if that entry was registered while the same page was recent.
            switch (event) {
                case EVENT_ON_KEYBOARDHEIGHTCHANGE:
                    unRegisterKeyboardIJSCallback();
                    break;
                case EVENT_ON_LOGIN:
                case EVENT_ON_LOGOUT:
                    //登陆、登出消息不存在时，释放listener
                    if (!callbackMap.containsKey(EVENT_ON_LOGIN) && !callbackMap.containsKey(EVENT_ON_LOGOUT)) {
                        // Login events are stored unprefixed, so these lookups find them. For
                        // example, after on(onLogin), on(onLogout) and off(onLogin), the onLogout
                        // entry remains and the listener stays registered.
                        unResisterLoginListener();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tracks whether the register message has been sent, so the register and unregister messages
     * alternate and each is sent at most once per state change.
     */
    private boolean hasRegisterLogin = false;

    private void resisterLoginListener() {
        if (!hasRegisterLogin) {
            hasRegisterLogin = true;
            MiniAppMessageSender.send(MessageBuilder.obtain(40001).build());
        }
    }

    private void unResisterLoginListener() {
        if (hasRegisterLogin) {
            hasRegisterLogin = false;
            MiniAppMessageSender.send(MessageBuilder.obtain(40002).build());
        }
    }


    /****
     * 是否已经存在这种事件
     */
    public boolean containsEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            // Takes the full stored key, so a page event must be passed with its page prefix.
            return callbackMap.containsKey(event);
        } else {
            return false;
        }
    }

    /****
     * 获取当前事件的回调
     */
    public IJSCallback getEventIJSCallback(String event) {
        if (containsEvent(event)) {
            return callbackMap.get(event);
        } else {
            return null;
        }
    }


    /*************************
     * 键盘监听相关
     */

    private EmojiKeyboard keyboardHeightProvider;

    /**
     * Read by KeyboardInitHandler so that it skips starting the watcher after onDestroy.
     */
    private boolean isDestroyed = false;

    /**
     * 开启键盘高度监听
     */
    private void openKeyboardHeightChange() {
        if (DebugLog.isDebug)
            DebugLog.debug("kg_miniapp", "openKeyboardHeightChange");
        // The guard means repeated calls create only one watcher. closeKeyboardHeightChange clears
        // it, so a later call builds a fresh one.
        if (keyboardHeightProvider == null) {
            // Precondition: mContext must be an Activity, or this cast throws ClassCastException.
            keyboardHeightProvider = new EmojiKeyboard((Activity) mContext);
            keyboardHeightProvider.setListener(new EmojiKeyboardListener() {
                @Override
                public void onKeyboardHeightChanged(int height, int orientation) {
                    if (DebugLog.isDebug)
                        DebugLog.debug("kg_miniapp", "onKeyboardHeightChanged = " + height);

                    if (MiniAppManager.getInstance().hasValidSession()) {
                        // With a valid session whose launch info sets a keyboard mode above 0, the
                        // change is dropped entirely, and neither the page state nor the JS
                        // callback is updated.
                        if (MiniAppManager.getInstance().getAppSession().getLaunchInfo().getKeyboardMode() > 0) {
                            return;
                        }
                    }

                    //非可信小程序时才处理页面键盘状态
                    if (!MiniAppUtil.isOpenApiType()) {
                        MiniAppPageManager pageManager = MiniAppManager.getInstance().getPageManager();
                        if (DebugLog.isDebug)
                            DebugLog.debug("kg_miniapp", "onKeyboardHeightChanged pageManager " + pageManager);
                        if (pageManager != null) {
                            // Any positive height counts as shown; 0 marks the keyboard as hidden.
                            pageManager.setKeyboardShown(height > 0);
                        }
                    }

                    //调取自己的事件监听
                    if (keyboardCallback != null) {
                        try {
                            // keyboardCallback is read at each change, so a callback registered
                            // after the watcher started still receives events. The payload is like
                            // {"height":720}.
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("height", height);
                            keyboardCallback.callback("listener",
                                    JsonHelper.objectMapToJson(hashMap));
                        } catch (Exception e) {
                            // An exception from the callback is printed and swallowed so it does
                            // not leave the keyboard listener.
                            e.printStackTrace();
                        }
                    }
                }
            });
            keyboardHeightProvider.start();
        }
    }

    /**
     * 关闭键盘高度监听
     */
    private void closeKeyboardHeightChange() {
        if (DebugLog.isDebug)
            DebugLog.debug("kg_miniapp", "closeKeyboardHeightChange");
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
            // Clearing the field lets openKeyboardHeightChange create a new watcher later.
            keyboardHeightProvider = null;
        }
    }

    /****
     * 键盘初始化的处理
     */
    private static class KeyboardInitHandler extends SafeHandler {

        /**
         * Held weakly so the pending delayed message does not keep the api object reachable; once
         * the reference is cleared, the message does nothing.
         */
        private WeakReference<EventListenerApi> apiRef;

        KeyboardInitHandler(EventListenerApi api) {
            apiRef = new WeakReference<EventListenerApi>(api);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventListenerApi eventListenerApi = apiRef.get();
            if (eventListenerApi != null && !eventListenerApi.isDestroyed) {
                eventListenerApi.openKeyboardHeightChange();
            }
        }
    }
}
