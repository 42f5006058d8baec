/*
 * Gives each mini game or mini app its own DiskCache directory and serves key-value get, set,
 * remove and clear calls from JS. Calls come either through invoke, with results on jsCallback, or
 * through invokeSync, with a direct return or an exception. Each storage entry point calls
 * checkAndInit first, which opens the cache lazily on first use and again after onPause or
 * onDestroy has closed it and cleared the success flag. Keys are prefixed with the current page id
 * before they touch the cache, and removal stores an empty string instead of deleting the entry.
 */
package com.zaltatro.android.app.miniapp.api.storage;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.api.ApisManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.page.game.event.StorageSyncEvent;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.cache.DiskCache;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageApi extends BaseApi {
    /**
     * Passed to DiskCache.open as the cache version.
     */
    private static final int VERSION = 1;
    public static final String KEY_setStorage = "setStorage";
    public static final String KEY_getStorage = "getStorage";
    private static final String KEY_clearStorage = "clearStorage";
    private static final String KEY_removeStorage = "removeStorage";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_DATA = "data";
    /**
     * 10485760 is 10 × 1024 × 1024, the size limit handed to DiskCache.open for the whole
     * directory.
     */
    private static final long MAX_CACHE_SIZE = 10485760L; //10m
    /**
     * 1048576 is 1024 × 1024; setStorage compares it with data.length(), which counts UTF-16
     * chars, not bytes.
     */
    private static final long ITEM_MAX_SIZE = 1048576L;

    private static final String KEY_setStorageSync = "setStorageSync";
    private static final String KEY_removeStorageSync = "removeStorageSync";
    private static final String KEY_getStorageSync = "getStorageSync";
    private static final String KEY_clearStorageSync = "clearStorageSync";
    private static final String KEY_useStorageSync = "useStorageSync";

    /**
     * Set only by checkAndInit and cleared by onPause and onDestroy; while it is false, invoke
     * reports failure and invokeSync throws.
     */
    private boolean cacheSpaceInitSuccess;
    private volatile DiskCache simpleDiskCache;

    public StorageApi(Context context) {
        super(context);
    }

    /**
     * Returns at once once the cache is open; otherwise it builds the per-game or per-app
     * directory and opens the cache there.
     */
    private void checkAndInit() {
        if (cacheSpaceInitSuccess) {
            return;
        }
        // Without a session the flag is left false, so the caller sees 初始化失败 or an
        // IllegalStateException.
        if (!MiniAppManager.getInstance().hasValidSession()) {
            return;
        }
        String storageRoot = MiniAppUtils.storageDir;

        MiniAppState miniAppState = MiniAppManager.getInstance().getAppSession().getState();
        String directoryName;
        // Games are keyed by a positive game id, other apps by the route's pid, e.g. game id 42
        // gives storageDir + "game/42".
        if (miniAppState.getGameId() > 0) {
            directoryName = storageRoot + "game/" + miniAppState.getGameId();
        } else {
            directoryName = storageRoot + "app/" + miniAppState.getCurrentRoute().getPid();
        }

        File cacheDirectory = new File(directoryName);
        if (!cacheDirectory.exists()) {
            // A failed mkdirs does not skip the open below, whose outcome alone decides the flag.
            if (!cacheDirectory.mkdirs()) {
                cacheSpaceInitSuccess = false;
            }
        }
        try {
            simpleDiskCache = DiskCache.open(cacheDirectory, VERSION, MAX_CACHE_SIZE);
            cacheSpaceInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            cacheSpaceInitSuccess = false;
        }
    }

    @Override
    public String[] apis() {
        return new String[]{
                KEY_setStorage, KEY_removeStorage, KEY_getStorage, KEY_clearStorage,
                KEY_setStorageSync, KEY_removeStorageSync, KEY_getStorageSync, KEY_clearStorageSync, KEY_useStorageSync
        };
    }

    @Override
    public void invoke(String api, JSONObject paramJson, IJSCallback jsCallback) {
        checkAndInit();

        if (!cacheSpaceInitSuccess) {
            jsCallback.onFail("初始化失败", 40100);
            return;
        }

        // The Sync keys other than useStorageSync have no case here, so invoke leaves them without
        // any callback; invokeSync handles them.
        switch (api) {
            case KEY_setStorage:
                setStorage(paramJson, jsCallback);
                break;
            case KEY_removeStorage:
                removeStorage(paramJson, jsCallback);
                break;
            case KEY_getStorage:
                getStorage(paramJson, jsCallback);
                break;
            case KEY_clearStorage:
                clearAllStorage(jsCallback);
                break;

            case KEY_useStorageSync:
                // 此处只发通知，返回success
                EventBus.getDefault().post(new StorageSyncEvent());
                jsCallback.onSuccess(null);
                break;
        }
    }

    @Override
    public Object invokeSync(String api, String params) {
        JSONObject p;
        try {
            p = new JSONObject(params);
        } catch (JSONException e) {
            // Malformed params surface as IllegalStateException, the same type thrown when the
            // cache cannot be opened.
            throw new IllegalStateException();
        }
        checkAndInit();
        if (!cacheSpaceInitSuccess) {
            throw new IllegalStateException();
        }

        switch (api) {
            case KEY_setStorageSync:
                String key = p.optString(PARAM_KEY);
                String data = p.optString(PARAM_DATA);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
                    throw new UnsupportedOperationException();
                }
                setStorage(p, ApisManager.getEmptyCallback());
                break;
            case KEY_removeStorageSync:
                if (TextUtils.isEmpty(p.optString(PARAM_KEY))) {
                    throw new UnsupportedOperationException();
                }
                removeStorage(p, ApisManager.getEmptyCallback());
                break;
            case KEY_getStorageSync:
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("kg_miniapp", "KEY_getStorageSync");
                }
                if (TextUtils.isEmpty(p.optString(PARAM_KEY))) {
                    throw new UnsupportedOperationException();
                }
                // Only getStorageSync returns a value: the stored string, or an empty string when
                // the entry is missing or reading fails.
                return getStorage(p, ApisManager.getEmptyCallback());
            case KEY_clearStorageSync:
                clearAllStorage(ApisManager.getEmptyCallback());
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return null;
    }

    /**
     * Reports to jsCallback and also returns the value, so invoke and invokeSync can share it.
     */
    private String getStorage(JSONObject p, IJSCallback jsCallback) {
        try {
            String key = p.optString(PARAM_KEY);
            if (TextUtils.isEmpty(key)) {
                jsCallback.onFail("key 为空", 40102);
                return "";
            }
            DiskCache.Snapshot snapshot = simpleDiskCache.get(genAppIdCacheKey(key));
            // A never-set key yields success with null, while a removed key still has an entry
            // holding an empty string and yields {data: ""}.
            if (snapshot == null) {
                // 未找到存档，返回空
                jsCallback.onSuccess(null);
                return "";
            }
            callbackSuccessJsonObj(ApiParams.create().putParam(PARAM_DATA, snapshot.getString()).getParams(), jsCallback);
            return snapshot.getString();
        } catch (IOException e) {
            e.printStackTrace();
            jsCallback.onFail();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            jsCallback.onFail();
        }
        return "";
    }

    /**
     * Unlike the JSON path, this ignores the init flag and lets IOException reach the caller; a
     * missing entry returns an empty string.
     */
    public String getStorage(String key) throws IOException {
        checkAndInit();
        DiskCache.Snapshot snapshot = simpleDiskCache.get(genAppIdCacheKey(key));
        if (snapshot != null) {
            return snapshot.getString();
        }
        return "";
    }

    /**
     * No emptiness or size check here, unlike setStorage(JSONObject, IJSCallback).
     */
    public void setStorage(String key, String data) throws IOException {
        checkAndInit();
        simpleDiskCache.put(genAppIdCacheKey(key), data);
    }

    /**
     * Acts on the store obtained from the cache as a whole, not on keys built by genAppIdCacheKey.
     */
    private void clearAllStorage(IJSCallback jsCallback) {
        try {
            simpleDiskCache.getStore().clear();
            jsCallback.onSuccess(null);
        } catch (IOException e) {
            e.printStackTrace();
            jsCallback.onFail();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            jsCallback.onFail();
        }
    }

    /**
     * Checks run in order: key and data must be non-empty, then data may be at most ITEM_MAX_SIZE
     * chars, so a 1048576-char string is stored and one char more is rejected with 40102.
     */
    public void setStorage(JSONObject p, IJSCallback jsCallback) {
        checkAndInit();
        try {
            String key = p.optString(PARAM_KEY);
            String data = p.optString(PARAM_DATA);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
                jsCallback.onFail("key 和 data 不能为空", 40102);
                return;
            }

            if (data.length() > ITEM_MAX_SIZE) {
                jsCallback.onFail("data length 过大", 40102);
                return;
            }
            simpleDiskCache.put(genAppIdCacheKey(key), data);
            jsCallback.onSuccess(null);
        } catch (IOException e) {
            e.printStackTrace();
            jsCallback.onFail();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            jsCallback.onFail();
        }
    }

    /**
     * Writes an empty string under the key instead of deleting it, so later reads still find an
     * entry, with empty data.
     */
    private void removeStorage(JSONObject p, IJSCallback jsCallback) {
        String key = p.optString(PARAM_KEY);
        if (TextUtils.isEmpty(key)) {
            jsCallback.onFail("key 为空", 40102);
            return;
        }
        try {
            simpleDiskCache.put(genAppIdCacheKey(key), "");
            jsCallback.onSuccess(null);
        } catch (IOException e) {
            e.printStackTrace();
            jsCallback.onFail();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            jsCallback.onFail();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field keeps the closed cache, but clearing the flag makes the next checkAndInit open
        // a new one before any use.
        if (simpleDiskCache != null) {
            simpleDiskCache.close();
            cacheSpaceInitSuccess = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleDiskCache != null) {
            simpleDiskCache.close();
            cacheSpaceInitSuccess = false;
        }
    }

    /**
     * 添加prefix.
     */
    private String genAppIdCacheKey(String key) {
        // Plain concatenation with no separator, e.g. page id p1 and key score give p1score.
        return MiniAppManager.getInstance().getApisManager().getPageId().concat(key);
    }
}
