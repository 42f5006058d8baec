/*
 * Loads, caches and syncs the user's classify tab list. loadTabsAsync runs on a background
 * executor: it reads the locally cached tabs, sends them with the tab request, and then either
 * keeps the local copy (when a default list was saved and the local copy is newer) or stores the
 * server list and posts it to the UI handler as message 341. On failure it posts the cached tabs,
 * or the built-in fallback, as 342. Tab lists are stored as Gson JSON in preferences under a main
 * key and a separate default key, and every save first strips null entries and hidden category
 * ids. syncTabs and uploadTabs push a list to the server, reporting through a callback and
 * EventBus or through handler messages 338 and 339.
 */
package com.zaltatro.android.app.fanxing.classify.helper;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.classify.entity.ClassifyTabConfigData;
import com.zaltatro.android.app.fanxing.classify.event.RefreshMainHomeTabsEvent;
import com.zaltatro.android.app.fanxing.classify.request.ClassifyTabRequest;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.livehall.logic.datahelper.BaseDataHelper;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ClassifyMoreDataHelper extends BaseDataHelper {

    /**
     * Context handed to ClassifyTabRequest and PreferenceUtils for every cache read and write;
     * uploadTabs skips the upload when it is null.
     */
    private Context appContext;
    /**
     * Receives results through sendResult: 341 for server tabs, 342 for cached tabs after a
     * failure, 338 for a successful upload with its modify time, and 339 for a failed upload.
     */
    private Handler uiHandler;



    public ClassifyMoreDataHelper(Context context, Handler handler) {
        this.appContext = context;
        this.uiHandler = handler;
    }

    public void loadTabsAsync() {
        // Without a handler no result could be delivered, so nothing is loaded at all.
        if (uiHandler == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                long userId = GlobalUser.getKugouUserId();
                // Login state is sampled before the request and checked again when handleTabs
                // runs, so a default list is saved only if the user was logged out both times.
                final boolean loggedIn = (userId > 0);
                // The cached list is sent along with the request, and its modifyTime decides below
                // whether the server copy replaces it.
                LocalCacheData localCacheData = getCachedLocalData();

                List<ClassifyMore> classifyMores = null;
                if (localCacheData != null)
                    classifyMores = localCacheData.classifyMores;

                final boolean finalLoggedIn = loggedIn;
                new ClassifyTabRequest(ClassifyMoreDataHelper.this.appContext).fetchClassifyTab(classifyMores, new DataCallback(ClassifyTabConfigData.class) {

                    public void handleTabs(ClassifyTabConfigData entity, long currentTimeMillis) {
                        if (entity == null) {
                            // A null body is treated as a failure, so the cached or fallback tabs
                            // are sent as 342.
                            this.fail(0, null, null);
                            return;
                        }

                        // When the local list is newer than the server's and a default list
                        // exists, the local copy wins: it is uploaded if the user is logged in,
                        // and no 341 result is posted. Equal times, or no saved default, fall
                        // through to storing the server list.
                        if (localCacheData != null
                                && localCacheData.modifyTime > entity.modifyTime) {
                            //有本地数据, 不返回 但需要做一次上传操作
                            if (hasSavedDefaultTabs()) {//保存过默认列表
                                final long userId = GlobalUser.getKugouUserId();
                                if (userId > 0) {
                                    uploadTabs(appContext, localCacheData.classifyMores, localCacheData.modifyTime);
                                }
                                return;
                            }
                        }

                        List<ClassifyMore> classifyMores = entity.tab;

                        // Hidden tabs are stripped in place before either save, so both cached
                        // copies and the posted result exclude them.
                        removeHiddenTabs(classifyMores);

                        //存储当前的默认列表 方便以后可以引用默认值
                        if (!finalLoggedIn && GlobalUser.getKugouUserId() <= 0 && !hasSavedDefaultTabs()) {
                            // The default is taken only once: hasSavedDefaultTabs turns true after
                            // the first non-empty save, which later lets a newer local list win
                            // over the server's.
                            saveDefaultTabs(classifyMores, entity.modifyTime);
                        }

                        saveTabs(classifyMores, entity.modifyTime);

                        sendResult(uiHandler, classifyMores, 341);
                    }

                    @Override
                    public void success(Object o, long responseTimeMillis) {
                        handleTabs((ClassifyTabConfigData) o, responseTimeMillis);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg, ErrorType type) {
                        // getCachedTabs returns the three built-in tabs when nothing parses from
                        // the cache, so 342 carries a list unless a cached entry holds a null one.
                        List<ClassifyMore> classifyMores = getCachedTabs();
                        sendResult(uiHandler, classifyMores, 342);
                    }
                });
            }
        });
    }

    private boolean hasSavedDefaultTabs() {
        Object spValue = PreferenceUtils.get(appContext, "HAS_SAVE_DEFAULT_TAB_KEY", false);
        // Guards against a stored value that is missing or not a Boolean; either case counts as
        // not saved.
        return spValue instanceof Boolean && (Boolean) spValue;
    }

    private void markDefaultTabsSaved() {
        PreferenceUtils.put(appContext, "HAS_SAVE_DEFAULT_TAB_KEY", true);
    }

    public void saveDefaultTabs(List<ClassifyMore> classifyMores, long modifyTime) {
        LocalCacheData localCacheData = new LocalCacheData();

        removeHiddenTabs(classifyMores);

        localCacheData.modifyTime = modifyTime;
        localCacheData.classifyMores = classifyMores;

        // The entry is written even when the list is empty, but the flag is set only for a
        // non-empty list, so an empty default is replaced on the next logged-out load.
        writeLocalCache(appContext, "CLASSIFY_LOCAL_CACHE_DEFAULT_TAB_KEY_V2", localCacheData);

        if (classifyMores != null && classifyMores.size() > 0) {
            markDefaultTabsSaved();
        }
    }

    public List<ClassifyMore> loadDefaultTabs() {

        // Copies the default list into the main cache and returns it. With no default stored, the
        // main cache gets an entry with a null list and time 0, so getCachedTabs then returns null
        // instead of the fallback tabs.
        LocalCacheData localCacheData = getDefaultLocalData();
        long modifyTime = 0;
        List<ClassifyMore> classifyMores = null;
        if (localCacheData != null) {
            modifyTime = localCacheData.modifyTime;
            classifyMores = localCacheData.classifyMores;
        }

        saveTabs(classifyMores, modifyTime);
        return classifyMores;
    }

    /**
     * 保存列表数据
     */
    public void saveTabs(List<ClassifyMore> classifyMores, long modifyTime) {
        LocalCacheData localCacheData = new LocalCacheData();

        removeHiddenTabs(classifyMores);

        localCacheData.modifyTime = modifyTime;
        localCacheData.classifyMores = classifyMores;

        writeLocalCache(appContext, "CLASSIFY_LOCAL_CACHE_TAB_KEY_V2", localCacheData);

    }

    /**
     * Saves a user-edited list locally and, when the user is logged in, on the server.
     * RefreshMainHomeTabsEvent is posted on every path after the local write, so the home tabs
     * refresh even when the upload fails or is skipped.
     */
    public static void syncTabs(final Context context, final List<ClassifyMore> tabs, final DataCallback<String> callback) {
        // A null list returns before any write, callback or event.
        if (tabs == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalCacheData localCacheData = new LocalCacheData();

                removeHiddenTabs(tabs);

                // This stamp becomes the local modifyTime that loadTabsAsync later compares with
                // the server's modifyTime.
                long modifyTime = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
                localCacheData.modifyTime = modifyTime;
                localCacheData.classifyMores = tabs;

                writeLocalCache(context, "CLASSIFY_LOCAL_CACHE_TAB_KEY_V2", localCacheData);

                final long userId = GlobalUser.getKugouUserId();
                if (userId > 0) {//如果已登陆 用户, 服务器存储
                    new ClassifyTabRequest(context).saveClassifyTabs(tabs, modifyTime, new DataCallback(String.class) {
                        @Override
                        public void success(Object o, long responseTimeMillis) {
                            onSaved((String) o, responseTimeMillis);
                        }

                        public void onSaved(String object, long responseTimeMillis) {
                            if (callback != null)
                                callback.success(object, responseTimeMillis);
                            EventBus.getDefault().post(new RefreshMainHomeTabsEvent(tabs));

                        }

                        @Override
                        public void fail(int errorCode, String errorMsg, ErrorType type) {
                            if (callback != null)
                                callback.fail(errorCode, errorMsg, type);
                            EventBus.getDefault().post(new RefreshMainHomeTabsEvent(tabs));

                        }
                    });

                } else {
                    if (callback != null) {
                        // Logged-out users get a business-type failure on the callback, although
                        // the list has already been stored locally.
                        callback.fail(0, "只有登录才会去上传", ErrorType.business);
                    }

                    EventBus.getDefault().post(new RefreshMainHomeTabsEvent(tabs));

                }


            }
        });
    }

    public void uploadTabs(final Context context, final List<ClassifyMore> tabs, final long modifyTime) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The upload is skipped when the helper's appContext is null; the request itself
                // is built with the context argument.
                if (appContext == null) {
                    return;
                }

                new ClassifyTabRequest(context).saveClassifyTabs(tabs, modifyTime, new DataCallback(String.class) {
                    @Override
                    public void success(Object o, long responseTimeMillis) {
                        onSaved((String) o, responseTimeMillis);
                    }

                    public void onSaved(String object, long responseTimeMillis) {
                        // Success posts 338 with the uploaded modifyTime; failure posts 339 with
                        // no payload.
                        sendResult(uiHandler, modifyTime, 338);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg, ErrorType type) {
                        sendResult(uiHandler, null, 339);
                    }
                });
            }
        });
    }

    /**
     * Edits the list in place, dropping null entries and six category ids; at most one remove runs
     * per element because a tab has a single id, and a null or empty list is left untouched.
     */
    public static void removeHiddenTabs(List<ClassifyMore> classifyMores) {
        if (classifyMores == null ||
                classifyMores.isEmpty()) {
            return;
        }
        Iterator<ClassifyMore> iterator = classifyMores.iterator();
        while (iterator.hasNext()) {
            ClassifyMore more = iterator.next();
            if (more == null) {
                iterator.remove();
                continue;
            }

            if (more.getcId() == 1002) {
                iterator.remove();
            }

            if (more.getcId() == -201) {
                iterator.remove();
            }

            if (more.getcId() == 3001) {
                iterator.remove();
            }

            if (more.getcId() == 3002) {
                iterator.remove();
            }

            if (more.getcId() == -200) {
                iterator.remove();
            }

            if (more.getcId() == 3003) {
                iterator.remove();
            }

        }
    }

    public List<ClassifyMore> getCachedTabs() {
        ClassifyMoreDataHelper.LocalCacheData localCacheData = readLocalCache(appContext, "CLASSIFY_LOCAL_CACHE_TAB_KEY_V2", LocalCacheData.class);
        if (localCacheData == null) {
            // When nothing parses from the main key, the fixed three-tab list is returned; it is
            // not written back to the cache.
            List<ClassifyMore> deafults = createFallbackTabs();
            return deafults;
        }

        return localCacheData.classifyMores;
    }

    public ClassifyMoreDataHelper.LocalCacheData getCachedLocalData() {
        ClassifyMoreDataHelper.LocalCacheData localCacheData = readLocalCache(appContext, "CLASSIFY_LOCAL_CACHE_TAB_KEY_V2", LocalCacheData.class);
        return localCacheData;
    }

    public ClassifyMoreDataHelper.LocalCacheData getDefaultLocalData() {
        ClassifyMoreDataHelper.LocalCacheData localCacheData = readLocalCache(appContext, "CLASSIFY_LOCAL_CACHE_DEFAULT_TAB_KEY_V2", LocalCacheData.class);
        return localCacheData;
    }

    /**
     * Built fresh on each call: three fixed tabs, each marked orderable, in the order they are
     * added.
     */
    public List<ClassifyMore> createFallbackTabs() {
        List<ClassifyMore> tabs = new ArrayList<ClassifyMore>();

        ClassifyMore more1 = new ClassifyMore();
        more1.setcId(1007);
        more1.setcName("歌手");
        more1.setOrderable(1);
        ClassifyMore more2 = new ClassifyMore();
        more2.setcId(1009);
        more2.setcName("颜值");
        more2.setOrderable(1);
        ClassifyMore more3 = new ClassifyMore();
        more3.setcId(1001);
        more3.setcName("新秀");
        more3.setOrderable(1);

        tabs.add(more1);
        tabs.add(more2);
        tabs.add(more3);

        return tabs;
    }


    private <T> T readLocalCache(Context context, String key, Class<T> tClass) {
        try {
            // If the stored value is null, String.valueOf turns it into the text null, which Gson
            // parses to a null result; malformed JSON throws, is caught here, and also yields
            // null.
            Object object = PreferenceUtils.get(context, key, null);
            String json = String.valueOf(object);
            return new Gson().fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void writeLocalCache(Context context, String key, Object object) {
        // A null object writes nothing, so the previous entry under the key stays in place.
        if (object != null) {
            PreferenceUtils.put(context, key, new Gson().toJson(object));
        }
    }

    /**
     * Stored as JSON through Gson, which reads and writes the private fields directly; modifyTime
     * is the value compared against the server's modifyTime in loadTabsAsync.
     */
    private static class LocalCacheData implements PtcBaseEntity {
        private long modifyTime;
        private List<ClassifyMore> classifyMores;

        public List<ClassifyMore> getClassifyMores() {
            return classifyMores;
        }
    }
}
