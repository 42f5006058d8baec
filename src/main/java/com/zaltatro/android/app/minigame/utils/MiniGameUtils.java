/*
 * Static helpers for mini-game screens. They cover click debouncing, a network check with an
 * optional toast, the "minigame" argument flag, a skin-aware inflater, and notifying a WebView
 * page by JavaScript. They also open the KTV property page after login if needed, load local test
 * games in debug builds, read the status bar height, and decode a bitmap from a file. The only
 * shared state is the static lastClickTime.
 */
package com.zaltatro.android.app.minigame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.post.model.MomentPublishInfo;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.wequick.small.a.f_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class MiniGameUtils {

    /**
     * 判断是否快速连续点击
     */
    private static long lastClickTime;

    /**
     * Uses wall-clock time with a 2000 ms window. The timestamp updates on every call, so calls at
     * 0, 1500 and 3000 ms give false, true, true (3000 − 1500 < 2000). All callers share the one
     * timestamp.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFast = time - lastClickTime < 2000;
        lastClickTime = time;
        return isFast;
    }

    /** True when the network is up; else false, after a toast when {@code showToast}. */
    public static boolean checkNetwork(Context context, boolean showToast) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        if (showToast) {
            ToastUtils.show(context, "网络不可用，请检查网络设置");
        }
        return false;
    }

    /**
     * A null bundle or missing key yields false.
     */
    public static boolean isMiniGame(Bundle args) {
        if (args == null) return false;
        return args.getBoolean("minigame", false);
    }

    /**
     * true uses SkinManager's inflater; false uses the plain platform inflater.
     */
    public static LayoutInflater getLayoutInflater(Context context, boolean fixSkinError) {
        if (fixSkinError) {
            return SkinManager.getLayoutInflater(context);
        } else {
            return LayoutInflater.from(context);
        }
    }

    /**
     * 通知web页面，动态发表状态
     */
    public static void notifyMomentPublishStatus(WebView mWebView, MomentPublishInfo info) {
        // Builds {"id": content} and inlines it as the argument of a JavaScript call. For content
        // "abc" the script is javascript:KgWebMobileCall.momentPublishStatus({"id":"abc"}). A null
        // content removes the key, giving {}.
        try {
            JSONObject object = new JSONObject();
            object.put("id", info.content);

            MiniAppUtils.evaluateScript(mWebView, String.format("javascript:KgWebMobileCall.momentPublishStatus(%s)", object.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openKtvPropertyPage(Context context) {
        // A logged-in user goes straight to the page. Otherwise the sing-model flag is set and
        // login starts; the page opens only on success, and failure is ignored.
        if (GlobalUser2.isKtvLoggedIn()) {
            startKtvPropertyFragment();
        } else {
            GlobalUser2.setInSingModel(true);
            GlobalUser2.login(context, "KuqunCheckKBeanUtil.gotoKtvPropertyPage", new GlobalUser2.LoginCallback() {
                @Override
                public void onSuccess() {
                    startKtvPropertyFragment();
                }

                @Override
                public void onFailure(String errorMsg) {
                }
            });
        }
    }

    private static void startKtvPropertyFragment() {
        // Waits for the KTV module, then opens MyPropertyFragment on tab 0 with from_miniGame true
        // and portal "9". Errors from the module are only logged.
        KtvModuleManager.observeModule("MineGroupPresenter.java#gotoKtvPropertyFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(final KtvDialogFactory factory) {
                Bundle bundle = new Bundle();
                bundle.putInt("tab_index", 0);
                bundle.putBoolean("from_miniGame", true);
                bundle.putString("extra_portal", "9");
                factory.getKtvTarget().startFragment("MyPropertyFragment", bundle);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logError("MiniGameUtils", throwable);
            }
        });
    }

    /**
     * 加载测试本地游戏列表数据
     */
    public static void loadLocalGames(GameHomeState state) {
        // Does nothing outside debug builds. Hot games are cleared, then each object in game.json
        // becomes an AppItem, with gameId defaulting to 0 and players to 1. Non-object entries are
        // skipped. A read or parse failure is logged and leaves the items added so far.
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "----> reduce all data");
            // 重置游戏列表
            try {
                state.getHotGames().clear();
                String json = FileUtils2.readText(StoragePaths.mixesDir.concat("game.json"));
                JSONArray array = new JSONArray(json);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        String url = obj.optString("url");
                        String icon = obj.optString("icon");
                        String name = obj.optString("name");
                        String intro = obj.optString("intro");
                        int dynamicH5Id = obj.optInt("gameId", 0);
                        int players = obj.optInt("players", 1);
                        AppItem item = new AppItem(1, 999, dynamicH5Id, players, url, icon, name, intro, "测试", 0);
                        state.getHotGames().add(item);
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }

            // In its own try, so the demo item is appended even if game.json could not be read.
            try {
                AppItem demo = new AppItem(1, 999, 500, 0,
                        "http://webteam.example/demos/mini-app/test/demo1/index.html",
                        "https://res.wx.qq.com/wxdoc/dist/assets/img/demo.ef5c5bef.jpg",
                        "小游戏Demo",
                        "示例小程序测试工程",
                        "示例音乐", 0);
                state.getHotGames().add(demo);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Only below KitKat is the real height read; from KitKat on this returns 0. An exception
        // is logged and also yields 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            } catch (Exception e) {
                DebugLog.printStackTrace(e);
            }
        }
        return statusBarHeight;
    }

    /**
     * Decodes with default options. A missing file is logged and returns null, as does undecodable
     * data. The stream is closed in finally on every path.
     */
    public static Bitmap decodeBitmapFile(String filename) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        BufferedInputStream is = null;
        try {
            options = new BitmapFactory.Options();
            is = new BufferedInputStream(new FileInputStream(filename));
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            DebugLog.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    DebugLog.printStackTrace(ioe);
                }
            }
        }
        return bitmap;
    }


}
