/*
 * Forwards page, navigation-bar, toast, pull-down refresh and mini-app lifecycle calls from
 * JavaScript to the OnPageEventListener given at construction, which does the actual work. Before
 * forwarding, navigateTo, reLaunch and redirectTo have their url checked, and a url that starts
 * with http is rejected. The listener's boolean return value decides whether this class then
 * answers onSuccess(null) or onFail(), so the listener reports its outcome through that return
 * value.
 */
package com.zaltatro.android.app.miniapp.api.ui;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.engine.interfaces.OnPageEventListener;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 小程序页面相关API封装
 */
public class PageApi extends BaseApi {
    public static final String KEY_showToast = "showToast";
    public static final String KEY_hideToast = "hideToast";

    public static final String KEY_navigateTo = "navigateTo";
    public static final String KEY_navigateBack = "navigateBack";

    public static final String KEY_reLaunch = "reLaunch";
    public static final String KEY_redirectTo = "redirectTo";
    public static final String KEY_navigateToHtmlPage = "navigateToHtmlPage";

    public static final String KEY_showActionSheet = "showActionSheet";
    public static final String KEY_showModal = "showModal";

    public static final String KEY_showLoading = "showLoading";
    public static final String KEY_hideLoading = "hideLoading";

    public static final String KEY_showNavigationBarLoading = "showNavigationBarLoading";
    public static final String KEY_setNavigationBarTitle = "setNavigationBarTitle";
    /**
     * Both this spelling and KEY_setNavigationBarColor are listed in apis(), so either name
     * reaches the listener.
     */
    public static final String KEY_setNavigtionBarColor = "setNavigtionBarColor"; //注意大小写
    public static final String KEY_setNavigationBarColor = "setNavigationBarColor";
    public static final String KEY_hideNavigationBarLoading = "hideNavigationBarLoading";
    public static final String KEY_setTopNavigationBarStyle = "setTopNavigationBarStyle";
    public static final String KEY_startPullDownRefresh = "startPullDownRefresh";
    public static final String KEY_stopPullDownRefresh = "stopPullDownRefresh";
    public static final String KEY_exitMiniApp = "exitMiniApp";
    public static final String KEY_killMiniApp = "killMiniApp";
    public static final String KEY_reloadMiniApp = "reloadMiniApp";
    public static final String KEY_setKeepScreenOn = "setKeepScreenOn";

    public static final String KEY_Orientation = "orientation";
    public static final String KEY_finishMiniApp = "finishMiniApp";
    public static final String KEY_reLaunchToIndex = "reLaunchToIndex";
    public static final String KEY_gameRematch = "gameRematch";

    /**
     * May be null; invoke then answers onFail() for every name that passes the url check.
     */
    private OnPageEventListener pageListener;

    public PageApi(Context context, OnPageEventListener pageListener) {
        super(context);
        this.pageListener = pageListener;
    }


    @Override
    public String[] apis() {
        // Only the names in this array are routed to this handler.
        return new String[]{
                KEY_showToast, KEY_hideToast, KEY_navigateTo, KEY_navigateBack, KEY_reLaunch, KEY_redirectTo, KEY_navigateToHtmlPage,
                KEY_showNavigationBarLoading, KEY_setNavigationBarTitle, KEY_setNavigtionBarColor, KEY_setNavigationBarColor,
                KEY_hideNavigationBarLoading, KEY_setTopNavigationBarStyle, KEY_startPullDownRefresh, KEY_stopPullDownRefresh,
                KEY_exitMiniApp, KEY_killMiniApp, KEY_reloadMiniApp, KEY_gameRematch, KEY_Orientation, KEY_setKeepScreenOn
        };
    }

    @Override
    public void invoke(String api, JSONObject jsonObject, IJSCallback callback) {
        // Only these three navigation calls take a url that must be a page path inside the
        // mini-app.
        if (KEY_navigateTo.equals(api) || KEY_reLaunch.equals(api) || KEY_redirectTo.equals(api)) {
            // A missing url defaults to "http" and is therefore rejected as well. For example,
            // "pages/index" passes, while an absent url or one starting with https fails with code
            // 40102.
            String url = JsonHelper.getJsonString(jsonObject, "url", "http");
            if (url.startsWith("https") || url.startsWith("http")) {
                callback.onFail("parameter error: parameter.url should not contain https/http", 40102);
                return;
            }
        }
        // A true result gives onSuccess(null); a false result, or a null listener, gives onFail().
        boolean isSuccess = pageListener != null ? pageListener.onPageEvent(api, jsonObject, callback) : false;
        if (isSuccess) {
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }

    @Override
    public Object invokeSync(String api, String jsonParams) {
        // Synchronous calls return null for every name.
        return null;
    }

}
