/*
 * Keeps the mini-app lists for the current user in the "sp_mine_file" preferences and decides
 * whether mini-app entry points may show. The lists are the mine-tab recent list, the search-tab
 * recent list, a full recent list of up to 50 entries, a collect list, and one recommendation list
 * shared by all users. Each list is stored as Gson JSON of a MineMiniAppManager.DataBean, and
 * every per-user key ends with UserPrefs.getValidUserId(). Cached lists are read first and
 * refreshed from the network after a day. Changes to a list are written back on the RxJava io
 * scheduler. Results reach a single RecentListListener tagged "from_mine" or "from_search", and
 * search lists shorter than 7 are first padded with recommendations.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.miniapp.home.entity.CollectItemEntity;
import com.zaltatro.android.app.miniapp.home.entity.HomeCollectListResponse;
import com.zaltatro.android.app.miniapp.home.protocol.CollectListProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PrefsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 小程序工具类
 */

public class MineMiniAppUtils {

    /**
     * Uses double-checked locking. The unsynchronized first null check keeps later calls
     * lock-free, and the second check inside the class lock stops two threads that both saw null
     * from each building an instance.
     */
    public static MineMiniAppUtils getInstance() {
        if (instance == null) {
            synchronized (MineMiniAppUtils.class) {
                if (instance == null) {
                    instance = new MineMiniAppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Declared volatile so a thread that reads a non-null instance in the unsynchronized check
     * also sees it fully constructed.
     */
    private volatile static MineMiniAppUtils instance = null;

    /**
     * The only receiver for every onListReady call in this class. While it is null, loaded or
     * merged lists are dropped without notice, so setListener must run before loadData or the
     * write methods if their results are needed.
     */
    private RecentListListener listener;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private MineMiniAppUtils() {

    }

    /**
     * Passes only when the remote switch is on, the SDK is above 23, and the "sp_exposed" key
     * exists. Because isExposed tests only for the key, this stays false until markExposed has
     * been called once.
     */
    public boolean canShow() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "canShow");
        return isEnabledForSdk(23) && isExposed();
    }

    /**
     * Uses only the switch and an SDK above 20, with no exposure or tail check, so it can pass on
     * devices where canShow fails.
     */
    public boolean canMineTabShow() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "canMineTabShow");
        return isEnabledForSdk(20);
    }

    /**
     * Combines the switch, an SDK above 23 and the configured tail limit. isPhoneTailAllowed runs
     * only when the first two conditions hold, because && short-circuits.
     */
    public boolean canSearchShow() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "canSearchShow");
        return isEnabledForSdk(23) && isPhoneTailAllowed();
    }

    /**
     * 版本机型配置开关
     */
    public boolean isEnabledForSdk(int requiredSdk) {
        // The remote value must be exactly 1. A missing config reads as the default 0, so the
        // feature stays off until the config is delivered.
        boolean enabled = ConfigManager.getInstance()
                .getInt(AppConstants.MINI_APP_SWITCH, 0) == 1;
        // The comparison is strict. With requiredSdk 23, SDK 23 fails and only 24 and above pass.
        boolean sdkMatched = DisplayUtil.getSdkVersion() > requiredSdk;
        return enabled && sdkMatched;
    }

    /**
     * Uses the same strict "> 23" test as isEnabledForSdk(23), but ignores the remote switch.
     */
    public boolean isAndroidMarshmallowOrLater() {
        return DisplayUtil.getSdkVersion() > 23;
    }

    /**
     * Reads true until setCanShowSetting stores a value, so a fresh install counts as allowed.
     */
    public boolean isCanShowSetting() {
        return PrefsManager.getInstance("sp_mine_file").getBoolean("sp_canshow_setting", true);
    }

    public void setCanShowSetting(boolean canShowSetting) {
        PrefsManager.getInstance("sp_mine_file").putBoolean("sp_canshow_setting", canShowSetting);
    }

    /**
     * 尾号满足条件
     */
    private boolean isPhoneTailAllowed() {
        // The limit is read with no explicit default, so its value when the config is missing
        // depends on ConfigManager.getInt.
        int requiredTail = ConfigManager.getInstance()
                .getInt(AppConstants.MINI_APP_TAIL_LIMIT);
        // The device id from DisplayUtils decides the result, so the same device always gets the
        // same answer for a given limit.
        String phone = DisplayUtils.getImei(KGCommonApplication.getContext());
        // Reads the last two characters as a number from 0 to 99 and compares it with the limit.
        // With limit 30, an id ending in "07" passes and one ending in "45" fails. Ids of 2
        // characters or fewer are rejected before parsing, and non-digit last characters make
        // Integer.parseInt throw NumberFormatException to the caller.
        return !TextUtils.isEmpty(phone) && phone.length() > 2
                && Integer.parseInt(phone.substring(phone.length() - 2)) < requiredTail;
    }

    /**
     * 是否展示过
     */
    public boolean isExposed() {
        // Tests only whether the key exists, not its stored value.
        return PrefsManager.getInstance("sp_mine_file").contains("sp_exposed");
    }

    /**
     * 设置展示过
     */
    public void markExposed() {
        // Any stored value makes isExposed true. The key is not per user, so one call counts for
        // every account on the device.
        PrefsManager.getInstance("sp_mine_file").putBoolean("sp_exposed", true);
    }

    /**
     * "from_mine" selects the mine-tab cache key and a page size of 3. Any other value selects the
     * search cache key and a page size of 7. Mine results go straight to the listener, while
     * search results go through loadRecommendData, which may pad them to 7. Being synchronized
     * only serializes the cache check; the network branch finishes later on its own threads.
     */
    public synchronized void loadData(final String from) {
        String key_from_mine = "sp_mine_tab_recent_";
        String key = "sp_recent_";
        // Computed once so that the cache key, the network page size and the os_ver/with_game body
        // fields all follow the same source.
        boolean fromMine = "from_mine".equals(from);
        // A key that exists but holds an empty string takes this branch and then does nothing, so
        // no network fetch is tried for it.
        boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains((fromMine ? key_from_mine : key)
                + UserPrefs.getValidUserId());
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "loadData hasRecent " + hasRecentList);
        if (hasRecentList) {
            String recentJson = PrefsManager.getInstance("sp_mine_file").getString(
                    (fromMine ? key_from_mine : key) + UserPrefs.getValidUserId());
            if (DebugLog.isDebug)
                DebugLog.logInfo("MineMiniAppUtils", "loadData recentJson " + recentJson);
            if (!TextUtils.isEmpty(recentJson)) {
                // parseDataBeans returns the stored DataBean's lists, so the cached string must
                // have the shape this class writes with Gson.
                List<MineMiniAppManager.MineMiniDataBean> recentList = parseDataBeans(recentJson);
                // 先从最近列表中取值展示
                if ("from_mine".equals(from)) {
                    // A null parsed list or a missing listener simply ends the mine-tab path.
                    if (recentList != null && listener != null) {
                        listener.onListReady("from_mine", recentList);
                    }
                } else {
                    // The search path passes even a null list on, and loadRecommendData returns
                    // early for null.
                    loadRecommendData(recentList);
                }
            }
        } else {
            // 最近列表为空，从服务器拉取
            int pageSize = "from_mine".equals(from) ? 3 : 7;
            // fromMine also serves as getSysAndGame, so only mine-tab requests add os_ver and
            // with_game to the body. The callback runs on the main thread and only on a status-1
            // response with a non-null list. On any failure no key is written, so the next
            // loadData call tries the network again.
            fetchRecentUseData(pageSize, fromMine, new DataLoadCallback() {
                @Override
                public void onDataReady(List<MineMiniAppManager.MineMiniDataBean> recentList, String recentJson) {
                    // Repeats the key prefixes from loadData so the callback writes to the same
                    // cache the next loadData call reads.
                    String from_mine_key = "sp_mine_tab_recent_";
                    String from_search_key = "sp_recent_";
                    //缓存
                    PrefsManager.getInstance("sp_mine_file").putString((fromMine ? from_mine_key : from_search_key)
                            + UserPrefs.getValidUserId(), recentJson);
                    // 网络最近数据，先展示
                    if ("from_mine".equals(from)) {
                        if (recentList != null && listener != null) {
                            listener.onListReady("from_mine", recentList);
                        }
                    } else {
                        //从网络取到的最近列表，此时可以直接拉推荐列表
                        loadRecommendData(recentList);

                    }
                }
            });
        }
    }

    /**
     * 为「我的」页提供缓存字符串
     */
    public void setMineTabCache(String cacheJson) {
        // Called with JSON that the caller already has. The JSON is stored before it is parsed, so
        // the cache keeps it even if parsing yields nothing to show.
        String key_from_mine = "sp_mine_tab_recent_";
        if (DebugLog.isDebug) {
            DebugLog.logInfo("MineMiniAppUtils", "setMineTabCache json " + cacheJson);
        }
        PrefsManager.getInstance("sp_mine_file").putString(key_from_mine + UserPrefs.getValidUserId(), cacheJson);
        // The stored string must parse as a DataBean, or no list reaches the listener.
        List<MineMiniAppManager.MineMiniDataBean> cacheList = parseDataBeans(cacheJson);
        if (cacheList != null && listener != null) {
            listener.onListReady("from_mine", cacheList);
        }
    }

    /**
     * Returns the same string setMineTabCache, loadData and writeRecentAndRefresh(true, ...)
     * write, for the user who is logged in now.
     */
    public String getMineTabCache() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "getMineTabCache");
        return PrefsManager.getInstance("sp_mine_file").getString("sp_mine_tab_recent_" + UserPrefs.getValidUserId());

    }

    /**
     * 获取最近列表数据
     */
    public synchronized List<MineMiniAppManager.MineMiniDataBean> loadRecentUseData() {
        // Reads the full recent list key "sp_recent_list", which writeRecentListAsync and the
        // 50-entry network requests fill. It is separate from the 3- and 7-entry tab caches.
        boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains("sp_recent_list" + UserPrefs.getValidUserId());
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "loadRecentUseData hasRecent " + hasRecentList);
        if (hasRecentList) {// 本地有数据
            String recentJson = PrefsManager.getInstance("sp_mine_file").getString("sp_recent_list" + UserPrefs.getValidUserId());
            // A missing timestamp reads as 0, so a list with no recorded time always counts as
            // more than a day old.
            long lastTimes = PrefsManager.getInstance("sp_mine_file").getLong("sp_recent_list_time" + UserPrefs.getValidUserId(), 0L);
            //只有登陆后才刷新网络数据
            if (System.currentTimeMillis() - lastTimes > 24 * 60 * 60 * 1000) { //天
                // The refresh is asynchronous. This call still returns the older cached list, and
                // the refreshed copy is only seen by the next call.
                refreshNetRecentData();
            }

            if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "loadRecentUseData recentJson " + recentJson);
            if (!TextUtils.isEmpty(recentJson)) {
                // Returns null if the JSON parses to a DataBean with no lists.
                return parseDataBeans(recentJson);
            }
        } else { // 没数据，一定要登录的哈
            // With no cached key, the result comes straight from the network, and it is null when
            // no user is logged in or the response fails.
            return requestNetRecentDataSync();
        }
        // Reached only when the key exists but holds an empty string.
        return null;
    }


    /**
     * Returns null at once when no user is logged in, and never reads a cached list in that case.
     */
    public synchronized List<MineMiniAppManager.MineMiniDataBean> loadCollectData() {
        if(UserPrefs.hasValidUser()) {//有效登录
            boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains(
                    ("sp_collect_list") + UserPrefs.getValidUserId());
            if (DebugLog.isDebug)
                DebugLog.logInfo("MineMiniAppUtils", "loadCollectData hasCollect " + hasRecentList);
            if (hasRecentList) {
                // Uses the same "sp_recent_list_time" key as the recent-list methods, so a
                // recent-list refresh also restarts the one-day window for the collect list, and
                // the other way round.
                long lastTimes = PrefsManager.getInstance("sp_mine_file").getLong("sp_recent_list_time" + UserPrefs.getValidUserId(), 0L);
                if (System.currentTimeMillis() - lastTimes > 24 * 60 * 60 * 1000) { //天
                    // More than 24*60*60*1000 ms (86,400,000) since that timestamp leads to a
                    // fresh request instead of the cache.
                    return requestCollectDataSync();
                } else {
                    String collectJson = PrefsManager.getInstance("sp_mine_file").getString("sp_collect_list" + UserPrefs.getValidUserId());
                    if (!TextUtils.isEmpty(collectJson)) {
                        return parseDataBeans(collectJson);
                    }
                }
            } else {
                // With no cached collect list, the network is the only source.
                return requestCollectDataSync();
            }
        }
        return null;
    }


    /**
     * Maps the collect response to beans that carry only an id. It writes the cache and the shared
     * timestamp only when the list is non-empty, and turns an IOException into null.
     */
    private List<MineMiniAppManager.MineMiniDataBean> requestCollectDataSync() {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "requestCollectDataSync");
        CollectListProtocol protocol = new CollectListProtocol();
        try {
            HomeCollectListResponse response =
                    protocol.fetchCollectList().a().d();
            // Only a status of 0 counts as failure here. The recent-list requests instead accept
            // only status 1.
            if (response == null || response.status == 0 || response.data == null)
                return null;
            ArrayList<CollectItemEntity> collects = response.data.lists;
            List<MineMiniAppManager.MineMiniDataBean> collectDataBeans = new ArrayList<>();
            // An empty or null server list skips the cache write, so the next loadCollectData call
            // asks the network again. This call still returns an empty, non-null list.
            if (collects != null && collects.size() > 0) {
                for (CollectItemEntity collectData : collects) {
                    // Copies only the id. Name, icon and desc are not stored for collected apps.
                    MineMiniAppManager.MineMiniDataBean data = new MineMiniAppManager.MineMiniDataBean();
                    data.id = collectData.id;
                    collectDataBeans.add(data);
                }
                MineMiniAppManager.DataBean dataBean = new MineMiniAppManager.DataBean();
                dataBean.setLists(collectDataBeans);
                Gson gson = new Gson();
                String json = gson.toJson(dataBean, MineMiniAppManager.DataBean.class);
                // Writes the list in the same DataBean JSON shape that parseDataBeans and
                // writeCollect read.
                PrefsManager.getInstance("sp_mine_file")
                        .putString("sp_collect_list" + UserPrefs.getValidUserId(), json);
                // Also resets the shared timestamp that loadRecentUseData checks.
                PrefsManager.getInstance("sp_mine_file")
                        .putLong("sp_recent_list_time" + UserPrefs.getValidUserId(), System.currentTimeMillis());
            }
            // The caller gets the mapped list even when nothing was cached.
            return collectDataBeans;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 网络请求刷新
     * 注意这个不会刷新推荐列表
     */
    private synchronized void refreshNetRecentData() {
        // Without a valid login nothing is requested and the old cache stays in place.
        if (UserPrefs.hasValidUser()) {
            if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "requestNetRecentData");
            // Uses a page size of 50 to match the 50-entry cap in writeRecentListAsync, and no
            // os_ver or with_game fields.
            fetchRecentUseData(50, false, new DataLoadCallback() {
                @Override
                public void onDataReady(List<MineMiniAppManager.MineMiniDataBean> recentList, String recentJson) {
                    //缓存起来，同步到本地。
                    PrefsManager.getInstance("sp_mine_file").putString("sp_recent_list" + UserPrefs.getValidUserId(), recentJson);
                    // The timestamp is written only on success, so a failed refresh is tried again
                    // on the next loadRecentUseData call.
                    PrefsManager.getInstance("sp_mine_file").putLong("sp_recent_list_time" + UserPrefs.getValidUserId(), System.currentTimeMillis());
                    //注意 这里不进行推荐的请求
                }
            });
        }
    }

    /**
     * 请求最近列表网络数据,同步！！！
     */
    private List<MineMiniAppManager.MineMiniDataBean> requestNetRecentDataSync() {
        // Returns null without a valid login, so loadRecentUseData yields null for a logged-out
        // user who has no cache.
        if (UserPrefs.hasValidUser()) {
            if (DebugLog.isDebug)
                DebugLog.logInfo("MineMiniAppUtils", "requestNetRecentDataSync");
            // Builds the same signed request as fetchRecentUseData, with page size 50 and no
            // os_ver or with_game. getParams is called twice, and both calls build equal JSON for
            // the signature and for the body.
            c.b_2<RecentUseResponse> t =
                    new c.t.a_2().b("requestNetRecentData").a(retrofit2.converter.gson.GsonConverterFactory.create())
                            .a(c.a.a.i.a()).a(NetworkUtils.getKeyValuesOrDefault(
                                    AppConstants.MINI_APP_RECENT_USED_URL, "https://mpservice.example/v1/user/app_recent_used"))
                            .a().b().a(RecentUseService.class).postRecentUseCall(ApiParams.create().signWithExtra(getParams(50, false).toString()).getParams(), getParams(50, false));

            try {
                // Accepts only status 1 with a non-null list. Any other answer returns null and
                // leaves the cache as it was.
                RecentUseResponse response = t.a().d();
                if (response == null || response.status != 1 || response.data == null || response.data.getLists() == null)
                    return null;
                List<MineMiniAppManager.MineMiniDataBean> recentList = response.data.getLists();
                //缓存起来，同步到本地。
                Gson gson = new Gson();
                // Serializes the whole response data object, so the cached form is the same
                // DataBean shape parseDataBeans expects.
                String json = gson.toJson(response.data, MineMiniAppManager.DataBean.class);
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("MineMiniAppUtils", "tojson " + json);
                }
                // Replaces the full recent list and its timestamp together, so loadRecentUseData
                // takes the cached branch for the next day.
                PrefsManager.getInstance("sp_mine_file").putString("sp_recent_list" + UserPrefs.getValidUserId(), json);
                PrefsManager.getInstance("sp_mine_file").putLong("sp_recent_list_time" + UserPrefs.getValidUserId(), System.currentTimeMillis());
                // Returns the list from the response itself, not a parse of the JSON just written.
                return recentList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * isMix selects the mine-tab list, which is capped at 10 and sent straight to the listener.
     * Otherwise it selects the search list, which is capped at 7 and goes through recommendations.
     * The work runs later on the io scheduler, so the synchronized modifier covers only
     * scheduling, not the read-modify-write itself.
     */
    public synchronized void writeRecentAndRefresh(final boolean isMix, final String pid, final String name, final String icon, final String desc) {
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "writeRecentAndRefresh isMix=" + isMix + "pid=" + pid
                    + ", name=" + name + ", icon=" + icon);
        // just(null).map is used only to run the body on Schedulers.io(). The emitted value is
        // ignored, and subscribe() has no error handler.
        rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                String from_mine_key = "sp_mine_tab_recent_";
                String from_search_key = "sp_recent_";
                // Only a list that already exists is updated. If the key is missing, the tab list
                // is not created here.
                boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains((isMix ? from_mine_key : from_search_key)
                        + UserPrefs.getValidUserId());
                if (DebugLog.isDebug)
                    DebugLog.logInfo("MineMiniAppUtils", "hasRecent " + hasRecentList);
                if (hasRecentList) {
                    String recentJson = PrefsManager.getInstance("sp_mine_file").getString(
                            (isMix ? from_mine_key : from_search_key) + UserPrefs.getValidUserId());
                    if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "recentJson " + recentJson);
                    // An empty stored string is skipped in the same way as a missing key.
                    if (!TextUtils.isEmpty(recentJson)) {
                        // 添加最近到本地
                        List<MineMiniAppManager.MineMiniDataBean> recentList = parseDataBeans(recentJson);
                        List<MineMiniAppManager.MineMiniDataBean> tempList = new ArrayList<>();
                        // Finds the first entry with this id, so a reopened app moves to the front
                        // instead of appearing twice. For example, [A,B,C] with pid B becomes
                        // [B,A,C].
                        for (int i = 0; i < recentList.size(); i++) {
                            String id = recentList.get(i).id;
                            if (!TextUtils.isEmpty(id) && id.equals(pid)) {
                                tempList.add(recentList.get(i));
                                break;
                            }
                        }
                        // Removes the entry found by the loop. If no match was found, tempList is
                        // empty and the list is left unchanged.
                        recentList.removeAll(tempList);
                        MineMiniAppManager.MineMiniDataBean recentUseData =
                                new MineMiniAppManager.MineMiniDataBean();
                        recentUseData.id = pid;
                        recentUseData.icon = icon;
                        recentUseData.name = name;
                        // The newest entry always goes to index 0, and name and icon come from the
                        // arguments.
                        recentList.add(0, recentUseData);
                        // Trims from the end, which drops the oldest entries. A search list of 7
                        // plus one new entry gives 8, and only the first 7 are kept.
                        int defaultCount = isMix ? 10 : 7;
                        if (recentList.size() > defaultCount) {
                            // subList returns a view of the longer list, and that view is
                            // serialized right away.
                            recentList = recentList.subList(0, defaultCount);
                        }
                        MineMiniAppManager.DataBean dataBean = new MineMiniAppManager.DataBean();
                        dataBean.setLists(recentList);
                        Gson gson = new Gson();
                        String json = gson.toJson(dataBean, MineMiniAppManager.DataBean.class);
                        // Stores the list under the same tab key it was read from.
                        PrefsManager.getInstance("sp_mine_file").putString((isMix ? from_mine_key
                                : from_search_key) + UserPrefs.getValidUserId(), json);
                        // 本地添加成功，刷新推荐
                        if (isMix) {
                            if (listener != null) {
                                // This runs inside map on the io thread, so the listener is called
                                // off the main thread on this path. observeOn only moves the work
                                // that comes after it.
                                listener.onListReady("from_mine", recentList);
                            }
                        } else {
                            // 推荐列表异步回调刷新
                            loadRecommendData(recentList);
                        }
                    }
                }
                // For the search list, the 50-entry full recent list is also updated. This happens
                // even when no search list was cached.
                if (!isMix) {
                    writeRecentListAsync(pid, name, icon, desc);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * 异步写入「最近列表Json」
     */
    private void writeRecentListAsync(final String pid, final String name, final String icon, final String desc) {
        // Applies the same move-to-front update to the full recent list, with a cap of 50 and desc
        // kept. It runs in its own Observable on the io scheduler.
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "writeRecentAndRefresh pid=" + pid + ", name=" + name
                    + ", icon=" + icon + ", desc=" + desc);
        rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                // Only a full list that already exists is changed, so nothing is stored until
                // loadRecentUseData or a refresh has filled it.
                boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains("sp_recent_list" + UserPrefs.getValidUserId());
                if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "hasRecent " + hasRecentList);
                if (hasRecentList) {
                    String recentJson = PrefsManager.getInstance("sp_mine_file").getString("sp_recent_list" + UserPrefs.getValidUserId());
                    if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "recentJson " + recentJson);
                    if (!TextUtils.isEmpty(recentJson)) {
                        // 添加最近到本地
                        List<MineMiniAppManager.MineMiniDataBean> recentList = parseDataBeans(recentJson);
                        List<MineMiniAppManager.MineMiniDataBean> tempList = new ArrayList<>();
                        for (int i = 0; i < recentList.size(); i++) {
                            String id = recentList.get(i).id;
                            // Matches on the first entry with a non-empty equal id, so each write
                            // keeps at most one copy of pid.
                            if (!TextUtils.isEmpty(id) && id.equals(pid)) {
                                tempList.add(recentList.get(i));
                                break;
                            }
                        }
                        recentList.removeAll(tempList);
                        MineMiniAppManager.MineMiniDataBean recentUseData =
                                new MineMiniAppManager.MineMiniDataBean();
                        recentUseData.id = pid;
                        recentUseData.icon = icon;
                        recentUseData.name = name;
                        // desc is stored only in the full list. The tab lists keep id, name and
                        // icon.
                        recentUseData.desc = desc;
                        recentList.add(0, recentUseData);
                        // A cap of 50 matches the page size of the full-list network requests. A
                        // list of 50 plus one new entry drops the oldest one.
                        if (recentList.size() > 50) {
                            recentList = recentList.subList(0, 50);
                        }
                        MineMiniAppManager.DataBean dataBean = new MineMiniAppManager.DataBean();
                        dataBean.setLists(recentList);
                        Gson gson = new Gson();
                        String json = gson.toJson(dataBean, MineMiniAppManager.DataBean.class);
                        // The timestamp is not touched, so local additions do not delay the daily
                        // refresh, and that refresh replaces this list with server data.
                        PrefsManager.getInstance("sp_mine_file").putString("sp_recent_list" + UserPrefs.getValidUserId(), json);
                        return null;
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }


    /**
     * 操作「收藏列表」
     */
    public synchronized void writeCollect(final String pid, final boolean isCollect) {
        // Updates the cached collect list on the io scheduler. isCollect false removes pid, and
        // true adds it at the front. The cache is changed only when the list already exists, and
        // the network is never called.
        if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "writeCollect pid=" + pid + ", isCollect="
                + isCollect);
        rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                // Without a cached collect list nothing is written. The list appears only after
                // requestCollectDataSync has cached a non-empty result.
                boolean hasCollectList = PrefsManager.getInstance("sp_mine_file").contains("sp_collect_list" + UserPrefs.getValidUserId());
                if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "hasCollect " + hasCollectList);
                if (hasCollectList) {
                    String collectJson = PrefsManager.getInstance("sp_mine_file").getString("sp_collect_list" + UserPrefs.getValidUserId());
                    if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "collectJson " + collectJson);
                    if (!TextUtils.isEmpty(collectJson)) {
                        List<MineMiniAppManager.MineMiniDataBean> collectList = parseDataBeans(collectJson);
                        if (!isCollect) { // 取消收藏小程序，从本地删除
                            List<MineMiniAppManager.MineMiniDataBean> tempList = new ArrayList<>();
                            // Removes only the first entry whose id equals pid. A pid that is not
                            // in the list leaves it unchanged.
                            for (int i = 0; i < collectList.size(); i++) {
                                String id = collectList.get(i).id;
                                if (!TextUtils.isEmpty(id) && id.equals(pid)) {
                                    tempList.add(collectList.get(i));
                                    break;
                                }
                            }
                            collectList.removeAll(tempList);
                        } else { // 收藏小程序
                            // The new entry holds only an id, the same shape
                            // requestCollectDataSync stores.
                            MineMiniAppManager.MineMiniDataBean recentUseData =
                                    new MineMiniAppManager.MineMiniDataBean();
                            recentUseData.id = pid;
                            collectList.add(0, recentUseData);
                            // Keeps the newest 100 entries. Adding a 101st drops the last one.
                            if (collectList.size() > 100) {
                                collectList = collectList.subList(0, 100);
                            }
                        }
                        MineMiniAppManager.DataBean dataBean = new MineMiniAppManager.DataBean();
                        dataBean.setLists(collectList);
                        Gson gson = new Gson();
                        String json = gson.toJson(dataBean, MineMiniAppManager.DataBean.class);
                        // The shared "sp_recent_list_time" timestamp is left as it is, so local
                        // collect changes do not delay the next server fetch.
                        PrefsManager.getInstance("sp_mine_file").putString("sp_collect_list" + UserPrefs.getValidUserId(), json);
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * 移除「最近列表」一项
     */
    public synchronized void removeRecentAndRefresh(final String pid) {
        // Acts only on the search-tab list "sp_recent_". The mine-tab list and the full recent
        // list keep the entry.
        if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "removeRecentAndRefresh pid=" + pid);
        rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                boolean hasRecentList = PrefsManager.getInstance("sp_mine_file").contains("sp_recent_" + UserPrefs.getValidUserId());
                if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "hasRecent " + hasRecentList);
                if (hasRecentList) {
                    String recentJson = PrefsManager.getInstance("sp_mine_file").getString("sp_recent_" + UserPrefs.getValidUserId());
                    if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "recentJson " + recentJson);
                    if (!TextUtils.isEmpty(recentJson)) {
                        List<MineMiniAppManager.MineMiniDataBean> recentList = parseDataBeans(recentJson);
                        // 移除最近列表，需要刷新推荐
                        int index;
                        // When no id matches, the loop ends with index equal to the list size.
                        for (index = 0; index < recentList.size(); index++) {
                            String id = recentList.get(index).id;
                            if (!TextUtils.isEmpty(id) && id.equals(pid)) {
                                break;
                            }
                        }
                        // Nothing is written and no refresh happens when pid was not in the list.
                        if (index < recentList.size()) {
                            // Removes by position, so only the first match goes.
                            recentList.remove(index);
                            MineMiniAppManager.DataBean dataBean = new MineMiniAppManager.DataBean();
                            dataBean.setLists(recentList);
                            Gson gson = new Gson();
                            String json = gson.toJson(dataBean, MineMiniAppManager.DataBean.class);
                            PrefsManager.getInstance("sp_mine_file").putString("sp_recent_" + UserPrefs.getValidUserId(), json);
                            // 本地修改成功，刷新推荐
                            loadRecommendData(recentList);
                        }
                        return null;
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * 加载「推荐列表」
     */
    private void loadRecommendData(final List<MineMiniAppManager.MineMiniDataBean> recentList) {
        // A null list stops here. A list of 7 or more goes to the listener as it is. A shorter
        // list is padded from the cached or fetched recommendations.
        if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "requestRecommendData");
        if (recentList == null) {
            if (DebugLog.isDebug) DebugLog.logInfo("MineMiniAppUtils", "recentList null");
            return;
        }
        // The threshold of 7 is the search-list cap in writeRecentAndRefresh and the target size
        // in handleRecommendResponse.
        if (recentList.size() < 7) { // 最近列表 < 7
            if (DebugLog.isDebug) {
                DebugLog.logInfo("MineMiniAppUtils", "requestRecommendData recentList size < " +
                        "RECENT_COUNT");
            }
            // 查询本地缓存是否有推荐数据; 有数据即展示，小于1天不请求，大于一天在请求；无数据以来网络数据展示
            boolean hasRecommend = PrefsManager.getInstance("sp_mine_file").contains("sp_recommend");
            // "sp_recommend" and "last_time" have no user id suffix, so every account on the
            // device shares one recommendation cache.
            long lastTimes = PrefsManager.getInstance("sp_mine_file").getLong("last_time", 0L);
            if (!hasRecommend) { // 无本地推荐列表数据
                // isSave true means the fetched list is merged and shown, because there is no
                // cached list to show meanwhile.
                fetchRecommendData(recentList, true);
            } else { // 本地有数据
                String recommendJson = PrefsManager.getInstance("sp_mine_file").getString("sp_recommend");
                if (!TextUtils.isEmpty(recommendJson)) {
                    // Shows the cached recommendations at once, even when they are stale.
                    handleRecommendResponse(parseDataBeans(recommendJson), recentList);
                }
                // When the cache is older than a day, it is refetched with isSave false. The new
                // data only replaces the cache and is not shown until a later load.
                if (System.currentTimeMillis() - lastTimes > 24 * 60 * 60 * 1000) { //天
                    fetchRecommendData(recentList, false);
                }
            }
        } else {
            if (listener != null) {
                // Seven or more recent entries fill the list without recommendations.
                listener.onListReady("from_search", recentList);
            }
        }
    }

    /**
     * 处理「推荐列表」，与最近列表合并后回调
     */
    private void handleRecommendResponse(final List<MineMiniAppManager.MineMiniDataBean> recommendList, final List<MineMiniAppManager.MineMiniDataBean> recentList) {
        // Pads the recent list up to 7 with recommendations that are not already in it. The merged
        // list reaches the listener on the main thread, or nothing is sent when there are too few
        // recommendations.
        if (DebugLog.isDebug) {
            DebugLog.logInfo("MineMiniAppUtils", "handleRecommendResponse");
        }
        // Shallow copies, so removing and appending below does not change the lists the caller
        // passed in.
        final List<MineMiniAppManager.MineMiniDataBean> recommendListTemp = new ArrayList<>(recommendList);
        final List<MineMiniAppManager.MineMiniDataBean> recentListTemp = new ArrayList<>(recentList);
        // An empty recommendation list only logs an error and sends nothing to the listener.
        if (recommendListTemp.size() > 0) {
            rx.Observable.just((Object) null).map(new rx.functions.Func1<Object, List<MineMiniAppManager.MineMiniDataBean>>() {
                @Override
                public List<MineMiniAppManager.MineMiniDataBean> call(Object o) {
                    List<MineMiniAppManager.MineMiniDataBean> temp = new ArrayList<>();
                    // Collects each recommendation whose id already appears in the recent list, so
                    // the merged list has no duplicates.
                    for (int i = 0; i < recommendListTemp.size(); i++) {
                        for (int j = 0; j < recentListTemp.size(); j++) {
                            if (!TextUtils.isEmpty(recentListTemp.get(j).id) && recentListTemp.get(j).id.equals(
                                    recommendListTemp.get(i).id)) { // 命中推荐列表
                                temp.add(recommendListTemp.get(i));
                                break;
                            }
                        }
                    }
                    recommendListTemp.removeAll(temp);
                    // Needs at least 7 minus the recent count. With 4 recent entries and 5
                    // remaining recommendations, 3 are needed and the first 3 are appended to make
                    // 7. With only 2 left, null is returned.
                    if (recommendListTemp.size() >= 7 - recentListTemp.size()) {
                        recentListTemp.addAll(recommendListTemp.subList(0, 7 - recentListTemp.size()));
                        DebugLog.logInfo("MineMiniAppUtils", "recommendList:" + recommendListTemp.toString() + ", recentList:" +
                                recentListTemp);
                        return recentListTemp;
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<MineMiniAppManager.MineMiniDataBean>>() {
                @Override
                public void call(List<MineMiniAppManager.MineMiniDataBean> recentList3) {
                    // A null merge result skips the callback, so the listener gets no short list
                    // on this path.
                    if (listener != null && recentList3 != null) {
                        listener.onListReady("from_search", recentList3);
                    }
                }
            });
        } else {
            if (DebugLog.isDebug)
                DebugLog.logError("MineMiniAppUtils", "error");
        }
    }

    /**
     * 请求参数,返回JsonObject
     */
    private JsonObject getParams(int pageSize, boolean getSysAndGame) {
        // Builds the JSON body for recent-list requests. It always asks for page 1, so page_size
        // sets how many entries come back.
        JsonObject object = new JsonObject();
        object.addProperty("userid", UserPrefs.getValidUserId());
        // The "token" field carries the login account name.
        object.addProperty("token", UserPrefs.getLoginAccountName());
        object.addProperty("page", 1);
        object.addProperty("page_size", pageSize);
        // Only requests with getSysAndGame true, the mine-tab requests from loadData, send the SDK
        // level and with_game=1.
        if (getSysAndGame) {
            object.addProperty("os_ver", Build.VERSION.SDK_INT);
            object.addProperty("with_game", 1);
        }
        return object;
    }

    /**
     * 分页请求最近列表数据
     */
    private void fetchRecentUseData(final int pageSize, boolean isFromMine, final DataLoadCallback callback) {
        // The request is signed from the JSON text of one getParams result and sends an equal
        // object as the body.
        rx.Observable<RecentUseResponse> t =
                new c.t.a_2().b("requestNetRecentData").a(retrofit2.converter.gson.GsonConverterFactory.create())
                        .a(c.a.a.i.a()).a(NetworkUtils.getKeyValuesOrDefault(
                                AppConstants.MINI_APP_RECENT_USED_URL, "https://mpservice.example/v1/user/app_recent_used"))
                        .a().b().a(RecentUseService.class).postRecentUse(ApiParams.create().signWithExtra(getParams(pageSize, isFromMine).toString()).getParams(), getParams(pageSize, isFromMine));
        // The network call runs on io, and the response handler and the callback run on the main
        // thread.
        t.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RecentUseResponse>() {
                    @Override
                    public void call(RecentUseResponse response) {
                        // Any status other than 1, or missing data or list, ends here without
                        // calling the callback.
                        if (response.status != 1 || response.data == null || response.data.getLists() == null) {
                            return;
                        }
                        List<MineMiniAppManager.MineMiniDataBean> recentList = response.data.getLists();
                        Gson gson = new Gson();
                        // The serialized whole data object becomes the recentJson that callbacks
                        // store, so the cache uses the parseDataBeans shape.
                        String json = gson.toJson(response.data, MineMiniAppManager.DataBean.class);
                        if (DebugLog.isDebug) {
                            DebugLog.logInfo("MineMiniAppUtils", "tojson " + json);
                        }
                        // A null callback is allowed and makes the fetch only log its JSON.
                        if (callback!= null) {
                            callback.onDataReady(recentList, json);

                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the callback is never called, so callers
                        // leave their cache unchanged.
                        if (DebugLog.isDebug)
                            DebugLog.logInfo("MineMiniAppUtils", "throwable " + throwable);
                    }

                });

    }

    /**
     * 请求推荐列表网络数据;仅获取列表并缓存，不放到手动添加的“最近列表”里
     */
    private void fetchRecommendData(final List<MineMiniAppManager.MineMiniDataBean> recentList, final boolean isSave) {
        // Requests recommendations with an empty signing extra and no body. Unless the response
        // fails, it always replaces the shared cache and timestamp. When isSave is true, it also
        // merges the result with recentList for display.
        if (DebugLog.isDebug)
            DebugLog.logInfo("MineMiniAppUtils", "requestNetRecommendData");
        new c.t.a_2().b("requestNetRecommendData").a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a()).a(NetworkUtils.getKeyValuesOrDefault(
                        AppConstants.MINI_APP_RECOMMEND_URL, "https://mpservice.example/v1/app/recommend"))
                .a().b().a(RecentUseService.class).getRecentUse(ApiParams.create().signWithExtra("").getParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RecentUseResponse>() {
                    @Override
                    public void call(RecentUseResponse response) {
                        // On failure, "last_time" stays old, so the next loadRecommendData that
                        // sees a cache still treats it as stale and tries again.
                        if (response.status != 1 || response.data == null || response.data.getLists() == null) {
                            return;
                        }
                        List<MineMiniAppManager.MineMiniDataBean> recommendList = response.data.getLists();
                        // Shows the fresh list only when the caller had no cache to show already.
                        if (isSave) {
                            handleRecommendResponse(recommendList, recentList);
                        }
                        // The timestamp and cache are written on every success, whether or not the
                        // list was shown.
                        PrefsManager.getInstance("sp_mine_file").putLong("last_time", System.currentTimeMillis());
                        Gson gson = new Gson();
                        String json = gson.toJson(response.data, MineMiniAppManager.DataBean.class);
                        PrefsManager.getInstance("sp_mine_file").putString("sp_recommend", json);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug)
                            DebugLog.logInfo("MineMiniAppUtils", "throwable "  + throwable);
                    }
                });
    }

    /**
     * Replaces any earlier listener. Passing null stops all onListReady calls from this class.
     */
    public void setListener(RecentListListener listener) {
        this.listener = listener;
    }

    /**
     * Expects JSON shaped like the DataBean objects this class serializes, and returns that bean's
     * lists as they stand, which may be null.
     */
    private List<MineMiniAppManager.MineMiniDataBean> parseDataBeans(String json) {
        Gson gson = new Gson();
        MineMiniAppManager.DataBean dataBean = gson.fromJson(json, MineMiniAppManager.DataBean.class);
        return dataBean.getLists();
    }

    /**
     * Retrofit interface for the mini-app endpoints. Each method sends the signed ApiParams map as
     * query parameters, and the two post methods also send the getParams JSON as the request body.
     */
    public interface RecentUseService {
        @retrofit2.http.POST
        rx.Observable<RecentUseResponse> getRecentUse(@retrofit2.http.QueryMap Map<String, String> requestParams);

        /**
         * Used by requestNetRecentDataSync. The Observable-returning postRecentUse below is its
         * asynchronous counterpart used by fetchRecentUseData.
         */
        @retrofit2.http.POST
        c.b_2<RecentUseResponse> postRecentUseCall(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body JsonElement body);

        @retrofit2.http.POST
        rx.Observable<RecentUseResponse> postRecentUse(@retrofit2.http.QueryMap Map<String, String> requestParams, @retrofit2.http.Body JsonElement body);


    }

    /**
     * 最近列表收藏列表已通知接口
     */
    public interface RecentListListener {
        /**
         * from is "from_mine" for mine-tab lists or "from_search" for search lists that may
         * include recommendations.
         */
        void onListReady(String from, List<MineMiniAppManager.MineMiniDataBean> recentList);
    }

    /**
     * Called by fetchRecentUseData on the main thread after a status-1 response. It receives the
     * list and its serialized JSON together so the receiver can show one and cache the other.
     */
    public interface DataLoadCallback{
        public void onDataReady(List<MineMiniAppManager.MineMiniDataBean> recentList, String recentJson);
    }

    /**
     * Gson maps the response JSON into these private fields, and the outer class reads them
     * directly. status 1 is the success value for the recent and recommend requests.
     */
    public class RecentUseResponse implements INoProguard {
        private int error;
        /**
         * Checked against 1 by the recent and recommend handlers before data is read.
         */
        private int status;
        /**
         * Carries the list as a MineMiniAppManager.DataBean, the same type written to the
         * preference caches.
         */
        private MineMiniAppManager.DataBean data;
    }
}
