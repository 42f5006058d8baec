/*
 * Holds a set of audio ids and audio keys, read from a semicolon-separated server config value,
 * for which audio ads are suppressed. Each instance registers with EventBus when built, so every
 * FeeConfigChangedEvent rebuilds the set on a background thread while isWrapperBlocked and
 * isKeyBlocked read it from other threads; the copy-on-write set lets those reads run without
 * locking. Until loadBlackList has run, the set is empty and nothing is blocked.
 */
package com.zaltatro.framework.audioad.filter;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigChangedEvent;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdBlackList {
    // 用于存储黑名单音频ID的Set
    private Set<String> blackList = new CopyOnWriteArraySet<>();

    public AdBlackList() {
        EventBus.getDefault().register(this);
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the shared instance
     * and its EventBus registration are created lazily and once.
     */
    private static class InstanceHolder {
        private static final AdBlackList INSTANCE = new AdBlackList();
    }

    public static AdBlackList getInstance() {
        return AdBlackList.InstanceHolder.INSTANCE;
    }

    /**
     * 服务端配置变化回调
     */
    public void onEventBackgroundThread(FeeConfigChangedEvent event) {
        // 服务端配置发生变化时，加载黑名单
        loadBlackList();
    }

    /**
     * 从服务端配置加载黑名单
     */
    public void loadBlackList() {
        // 创建临时Set用于存储加载的黑名单
        HashSet<String> ids = new HashSet<>();
        // 从服务端配置中获取黑名单，分号分隔
        String idStr = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AUDIOAD_LONGAUDIO_BLACKLIST_CONFIG);
        // 解析并添加到临时Set中
        if (!TextUtils.isEmpty(idStr)) {
            String regx = ";";
            String[] sources = idStr.split(regx);
            if (sources != null && sources.length > 0) {
                for (String id : sources) {
                    // Empty pieces, as from "12;;34", are dropped, leaving {12, 34}.
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
        }
        // 清空现有黑名单并添加新的黑名单
        blackList.clear();
        // Parsing into a local set first keeps blackList empty only for the span between clear and
        // addAll.
        blackList.addAll(ids);
    }

    /**
     * 判断是否需要在指定长音频进行广告屏蔽（仅针对长音频生效）
     *
     * @param wrapper
     * @return
     */
    public boolean isWrapperBlocked(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return false;
        }
        // Only wrappers that PurchaseUtils.isWrapperPaid accepts are checked; any other wrapper is
        // never blocked, whatever the list holds.
        if (!PurchaseUtils.isWrapperPaid(wrapper)) {
            if (DebugLog.isDebug) DebugLog.info("AudioAdBlackListDelegate", "not longaudio.");
            return false;
        }
        if (DebugLog.isDebug) DebugLog.info("AudioAdBlackListDelegate", "wrapper:["
                + wrapper.getAudioId() + " ," + wrapper.getAudioKey() + "]");
        // Either identifier matching is enough: audio id 123 is tested as the string "123", then
        // the audio key is tested.
        return isKeyBlocked(String.valueOf(wrapper.getAudioId())) || isKeyBlocked(wrapper.getAudioKey());
    }

    public boolean isKeyBlocked(String key) {
        // A null or empty key never matches, so a wrapper without a key is judged on its id alone.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (DebugLog.isDebug) DebugLog.info("AudioAdBlackListDelegate", "contains:" + blackList.contains(key));
        return blackList.contains(key);
    }
}
