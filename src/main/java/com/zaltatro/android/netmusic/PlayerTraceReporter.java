/*
 * Sends analytics events through UmsAgent when a live-room result is shown or clicked, either in
 * the player or on the lock screen. Every method takes a FanxingValidResult and a song name, and
 * result.type, checked for 3 through MusicReportParams.isTypeThree, selects the payload or the
 * event name. Player events send an ordered map of p1, p2 and aid, while lock-screen events pass
 * the user id and song name as two plain parameters.
 */
package com.zaltatro.android.netmusic;

import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerTraceReporter {

    /**
     * 歌曲信息展现次数
     *
     */
    public static void traceExpose(FanxingValidResult result, String songName) {
        if (DebugLog.debugEnabled) {
            DebugLog.log("gehu.trace", "tracePlayerOnExpose:displayName:" + songName);
        }
        // p1 joins the type, the current playback hash, and then either the room id for type 3 or
        // the hash again for type 1. For type 3 with room id 88 it is "3," + hash + ",88". Any
        // other type leaves p1 empty, and the key is then omitted.
        String p1 = "";
        if (MusicReportParams.isTypeThree(result.type)) {
            p1 = "3" + "," + PlaybackServiceUtil.getCurrentHashvalue() + "," + result.roomId;
        } else if (result.type == 1) {
            p1 = 1 + "," + PlaybackServiceUtil.getCurrentHashvalue() + "," + PlaybackServiceUtil.getCurrentHashvalue();
        }
        // LinkedHashMap keeps p1, p2 and aid in insertion order for the event.
        Map<String, String> kv = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(p1)) {
            kv.put("p1", p1);
        }
        kv.put("p2", songName);
        kv.put("aid", String.valueOf(result.userId));
        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_music_play_exposure", null, kv);
    }

    /**
     * 歌曲信息点击次数
     *
     */
    public static void traceClick(FanxingValidResult result, String songName) {
        if (DebugLog.debugEnabled) {
            DebugLog.log("gehu.trace", "tracePlayerOnClick:displayName:" + songName);
        }
        // Builds p1 by the same rule as traceExpose; only the event name sent differs.
        String p1 = "";
        if (MusicReportParams.isTypeThree(result.type)) {
            p1 = "3" + "," + PlaybackServiceUtil.getCurrentHashvalue() + "," + result.roomId;
        } else if (result.type == 1) {
            p1 = 1 + "," + PlaybackServiceUtil.getCurrentHashvalue() + "," + PlaybackServiceUtil.getCurrentHashvalue();
        }
        Map<String, String> kv = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(p1)) {
            kv.put("p1", p1);
        }
        kv.put("p2", songName);
        kv.put("aid", String.valueOf(result.userId));
        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_playerclick", null, kv);
    }

    /**
     * 锁屏展现次数
     *
     */
    public static void traceLockScreenExpose(FanxingValidResult result, String songName) {
        if (DebugLog.debugEnabled) {
            DebugLog.log("gehu.trace", "traceLockScreenOnExpose:displayName:" + songName);
        }
        // Lock-screen exposure is reported only for results that are not type 3.
        if (!MusicReportParams.isTypeThree(result.type)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_music_lock_live_exposure", null, String.valueOf(result.userId), songName);
        }
    }

    /**
     * 锁屏点击次数
     *
     */
    public static void traceLockScreenClick(FanxingValidResult result, String songName) {
        if (DebugLog.debugEnabled) {
            DebugLog.log("gehu.trace", "traceLockScreenOnClick:displayName:" + songName);
        }
        // Each click always sends this generic lock-screen event, then one more chosen by type:
        // playback for type 3 and live for every other type, so each click yields two events.
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_lockscreenclick", null, String.valueOf(result.userId), songName);
        if (MusicReportParams.isTypeThree(result.type)) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_music_lock_playback_click", null, String.valueOf(result.userId), songName);
        } else {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_music_lock_live_click", null, String.valueOf(result.userId), songName);
        }
    }
}
