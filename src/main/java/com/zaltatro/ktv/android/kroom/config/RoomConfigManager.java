/*
 * Process-wide singleton that loads KRoomConfig through RoomConfigRequest and keeps it in the
 * static KTVConfigure.kRoomConfig. It also stores the recommend tab show types in preferences for
 * getRecommendTabType. fetchConfig can answer from that static cache. The loading flag drops calls
 * that arrive while a request is in flight, and their callbacks never run. On failure the callback
 * gets whatever is cached, possibly null, marked as from cache.
 */
package com.zaltatro.ktv.android.kroom.config;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.ktv.android.kroom.request.RoomConfigRequest;
import com.zaltatro.ktv.android.kroom.entity.KRoomConfig;
import com.zaltatro.ktv.android.kroom.entity.KTVConfigure;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

public class RoomConfigManager {

    /**
     * Set just before a request starts and cleared in both the success and the failure callback.
     */
    private boolean loading = false;

    public static RoomConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private RoomConfigManager() {}

    /**
     * 加载推荐列表标签显示类型
     */
    public void loadRecommendTabConfig() {
        // useCache is false, so this always tries the network. If it fails, the previously cached
        // config, if any, is written to preferences again.
        fetchConfig(false, new ConfigCallback() {
            @Override
            public void onConfigLoaded(KRoomConfig config, boolean fromCache) {
                if (config != null) {
                    PreferenceUtil.putInt("kroom_recommend_tab_show_type_cc", config.cc_recommend_type);
                    PreferenceUtil.putInt("kroom_recommend_tab_show_type_kg", config.kg_recommend_type);
                }
            }
        });
    }

    public void fetchConfig(boolean useCache, final ConfigCallback callback) {
        // A cached config is returned at once, with fromCache true.
        if (useCache && KTVConfigure.kRoomConfig != null) {
            if (callback != null) {
                callback.onConfigLoaded(KTVConfigure.kRoomConfig, true);
            }
            return;
        }

        // While a request is running, this call is dropped and its callback is never invoked.
        if (loading) {
            return;
        }
        loading = true;
        RoomConfigRequest configRequest = new RoomConfigRequest(KGCommonApplication.getContext());
        configRequest.requestRoomConfig(new RoomConfigRequest.RoomConfigCallback() {

            @Override
            public void onSuccess(KRoomConfig response) {
                onConfigReceived(response);
            }

            public void onConfigReceived(KRoomConfig config) {
                loading = false;
                // The response replaces the static cache even when it is null.
                KTVConfigure.kRoomConfig = config;
                if (callback != null) {
                    callback.onConfigLoaded(KTVConfigure.kRoomConfig, false);
                }
            }

            @Override
            public void onFail(int what, String errorMessage, ProtocolError error) {
                loading = false;
                if (callback != null) {
                    // A failed load reports the old cached value, which may be null, with
                    // fromCache true.
                    callback.onConfigLoaded(KTVConfigure.kRoomConfig, true);
                }
            }
        });
    }

    /**
     * The ConfigFlagChecker flag picks the kg key over the cc key; def is returned when the chosen
     * key was never stored.
     */
    public int getRecommendTabType(int def) {
        if (ConfigFlagChecker.isConfigFlag1005()) {
            return PreferenceUtil.getInt("kroom_recommend_tab_show_type_kg", def);
        }
        return PreferenceUtil.getInt("kroom_recommend_tab_show_type_cc", def);
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class InstanceHolder {
        private static RoomConfigManager instance = new RoomConfigManager();
    }

    public interface ConfigCallback {

        public void onConfigLoaded(KRoomConfig config, boolean fromCache);
    }
}
