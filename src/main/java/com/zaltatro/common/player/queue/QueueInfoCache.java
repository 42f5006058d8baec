/*
 * Persists the current play queue as JSON under one key of the recent_queue_list cache, rebuilds
 * it through QueueInfoFactory, and can remove it. Saving also keeps or clears the run-mode play id
 * and type in AudioEffectPreferences, depending on whether the saved queue belongs to the active
 * run mode.
 */
package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.common.player.queue2.QueueInfoFactory;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class QueueInfoCache {

    public static String curQueueInfoKey = "key_cur_queue_info";

    /**
     * 保存指定队列信息
     */
    public static void saveCurQueue(QueueInfoEntity queueInfo) {
        //播放列表信息
        if (queueInfo != null) {

            DebugLog.log("queue_debug", "saveCurQueueInfo");

            // Nothing is written when toJson returns null, but the run-mode check below still
            // runs.
            JSONObject jsonObject = queueInfo.toJson();
            if (jsonObject != null) {
                String jsonStr = jsonObject.toString();
                QueueCacheFactory.createCache(KGCommonApplication.getContext(), "recent_queue_list").putString(curQueueInfoKey, jsonStr);
            }
            // When the queue id differs from the run-mode id, run mode is reset to 0 unless the
            // queue has link source 1023 and its id pairs with the current run-mode id. The pairs
            // are 617 or 618 with -1003, 619 or 620 with -1004, and 616 to 620 or -1 with -1001.
            // For example, id 618 keeps run mode under -1003 but resets it under -1004.
            if(queueInfo.id != AudioEffectPreferences.getInstance().getRunModePlayId()) {
                if(queueInfo.musicLinkSource == 1023) {

                    boolean isMiddleRunRadio = ((queueInfo.id == 617 || queueInfo.id == 618)
                            && AudioEffectPreferences.getInstance().getRunModePlayId() == -1003);
                    boolean isFastRunRadio = ((queueInfo.id == 619 || queueInfo.id == 620)
                            && AudioEffectPreferences.getInstance().getRunModePlayId() == -1004);
                    boolean isAutoStep = (((queueInfo.id >= 616 && queueInfo.id <= 620) || queueInfo.id == -1)
                            && AudioEffectPreferences.getInstance().getRunModePlayId() == -1001);
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.log("queue_debug", "isMiddleRunRadio" + isMiddleRunRadio + "  isFastRunRadio" + isFastRunRadio + "  isAutoStep" + isAutoStep);
                    }
                    if(isMiddleRunRadio || isFastRunRadio || isAutoStep) {
                        return;
                    }
                }
                DebugLog.log("queue_debug", "setRunModePlayId-0");
                AudioEffectPreferences.getInstance().setRunModePlayId(0);
                AudioEffectPreferences.getInstance().setRunModeType(0);
            }
        }
    }

    /**
     * 加载最后播放的队列
     */
    public static QueueInfoEntity loadCurQueue() {
        String jsonStr = QueueCacheFactory.createCache(KGCommonApplication.getContext(), "recent_queue_list").getString(curQueueInfoKey);
        QueueInfoEntity queueInfo = null;
        // An empty or absent string yields null, so callers must handle having no saved queue.
        if (!TextUtils.isEmpty(jsonStr)) {
            QueueInfoFactory factory = new QueueInfoFactory();
            queueInfo = factory.createFromJson(jsonStr);
        }
        return queueInfo;
    }

    /**
     * 清除当前歌单
     */
    public static void clearCurQueue() {
        QueueCacheFactory.createCache(KGCommonApplication.getContext(), "recent_queue_list").remove(curQueueInfoKey);
    }

}
