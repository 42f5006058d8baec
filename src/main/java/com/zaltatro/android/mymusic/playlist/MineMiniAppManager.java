/*
 * Singleton that loads mini-app entries through MineMiniAppUtils after login and hands them, on
 * the main thread, to refresh callbacks keyed by a source string. onLogin loads data only for an
 * enabled source. utilsCallback copies the result, adds an extra entry for "from_search", and
 * passes it to refreshUI, which sends it to that source's callback. onLogout sends null to every
 * registered callback. The callback map is created on the first successful registration.
 */
package com.zaltatro.android.mymusic.playlist;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineMiniAppManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MineMiniAppManager instance;
    private HashMap<String, RefreshCallback> refreshCallbacks;

    public static MineMiniAppManager getInstance() {
        if (instance == null) {
            synchronized (MineMiniAppManager.class) {
                if (instance == null) {
                    instance = new MineMiniAppManager();
                }
            }
        }
        return instance;
    }

    private MineMiniAppManager() {
    }

    /**
     * "from_mine" needs both the settings flag and the mine-tab flag; any other source, null
     * included, uses the search flag.
     */
    private boolean isSupported(String from) {
        MineMiniAppUtils miniAppUtils = MineMiniAppUtils.getInstance();
        if ("from_mine".equals(from)) {
            return miniAppUtils.isCanShowSetting() && miniAppUtils.canMineTabShow();
        }
        return miniAppUtils.canSearchShow();

    }

    /**
     * 登录成功
     */
    public void onLogin(String from) {
        if (isSupported(from)) {
            if (DebugLog.isDebug) {
                DebugLog.info("MineMiniAppManager", "onLogin");
            }
            // 拉取数据
            MineMiniAppUtils.getInstance().setListener(utilsCallback);
            MineMiniAppUtils.getInstance().loadData(from);
        }
    }

    /**
     * 退出登录
     */
    public void onLogout() {
        if (DebugLog.isDebug) {
            DebugLog.info("MineMiniAppManager", "onLogout");
        }
        // A null source sends null data to every registered callback.
        refreshUI(null, null);
    }

    private void refreshUI(String from, List<MineMiniDataBean> data) {
        if (DebugLog.isDebug) {
            DebugLog.info("MineMiniAppManager", "refreshMineUI");
        }
        // The dispatch is moved to the main thread, so callbacks may touch views.
        rx.Observable.just((Object) data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        dispatchToCallbacks((List<MineMiniDataBean>) o);
                    }

                    public void dispatchToCallbacks(List<MineMiniDataBean> data) {
                        if (refreshCallbacks != null) {
                            // A non-empty source reaches only its own callback; a null or empty
                            // source reaches all of them.
                            if (!TextUtils.isEmpty(from)) {
                                notifyRefreshCallback(from, data);
                            } else {
                                for (String key : refreshCallbacks.keySet()) {
                                    notifyRefreshCallback(key, data);
                                }
                            }
                        }
                    }
                });
    }

    private void notifyRefreshCallback(String from, List<MineMiniDataBean> data) {
        RefreshCallback callback = refreshCallbacks.get(from);
        if (callback != null) {
            callback.onDataRefreshed(data);
        }
    }

    public void registerRefreshCallback(String from, RefreshCallback callback) {
        // Unsupported sources and null callbacks are ignored; registering the same source again
        // replaces the earlier callback.
        if (!isSupported(from)) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("MineMiniAppManager", "registerIRefreshCallback from=" + from);
        }
        if (callback == null) {
            return;
        }
        if (refreshCallbacks == null) {
            refreshCallbacks = new HashMap<>();
        }
        refreshCallbacks.put(from, callback);
    }

    public void unregisterRefreshCallback(String from) {
        // Unsupported sources are still removed, while supported ones are removed only when the
        // map exists and the source is not empty.
        if (!isSupported(from)) {
            if (refreshCallbacks != null) {
                refreshCallbacks.remove(from);
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("MineMiniAppManager", "unRegisterIRefreshCallback from=" + from);
        }
        if (refreshCallbacks == null || TextUtils.isEmpty(from)) {
            return;
        }
        refreshCallbacks.remove(from);

    }


    public interface RefreshCallback {
        /**
         * 数据刷新回调
         */
        void onDataRefreshed(List<MineMiniDataBean> data);
    }

    public static class MineMiniDataBean implements INoProguard {

        public String id;
        public String name;
        public String icon;

        public String desc;
    }

    public static class DataBean implements INoProguard {
        private List<MineMiniDataBean> lists;

        public void setLists(List<MineMiniDataBean> rows) {
            this.lists = rows;
        }

        public List<MineMiniDataBean> getLists() {
            return lists;
        }
    }

    private MineMiniAppUtils.RecentListListener utilsCallback = new MineMiniAppUtils.RecentListListener() {
        @Override
        public void onListReady(String from, List<MineMiniDataBean> data) {
            // Copied so that adding the extra entry leaves the caller's list unchanged.
            List<MineMiniDataBean> list = new ArrayList<>(data);

            // 搜索来源在末尾追加“更多”条目
            if ("from_search".equals(from)) {
                MineMiniDataBean bean = new MineMiniDataBean();
                bean.id = "68";
                bean.name = "更多";
                bean.icon = "";

                list.add(bean);
            }

            refreshUI(from, list);
        }
    };
}
