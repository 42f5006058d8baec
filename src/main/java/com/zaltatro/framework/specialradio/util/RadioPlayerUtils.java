/*
 * Persists and restores the special radio's channel and its song history, and finds the playing
 * song in a restored list. The channel goes through PlayModeSetting as the entity's JSON, the
 * history through CommentSetting as a JSON array of wrapper objects. Each load returns null or an
 * empty array rather than throwing when the stored text is absent or unreadable. The tracker-info
 * helpers drop expired tracker data from wrappers, the idle variant only when nothing is playing.
 */
package com.zaltatro.framework.specialradio.util;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.CommentSetting;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayerUtils {
    public static void saveChannel(SpecialRadioEntity specialRadioEntity) {
        // A null entity saves nothing.
        if (specialRadioEntity != null) {
            PreferenceBundle preferenceBundle = new PreferenceBundle();
            try {
                preferenceBundle.put("special_radio_channel", specialRadioEntity.toJsonObject().toString());
                PlayModeSetting.getInstance().save(preferenceBundle);
            } catch (Exception e) {
                // Failures are only logged, so the previously stored channel stays.
                DebugLog.logError(e);
            }
        }
    }

    public static SpecialRadioEntity loadChannel() {
        String channelJson = PlayModeSetting.getInstance().getChannelJson();
        // Missing or empty text, malformed JSON and a missing required key all give null.
        if (TextUtils.isEmpty(channelJson)) {
            return null;
        }
        try {
            SpecialRadioEntity specialRadioEntity = new SpecialRadioEntity();
            specialRadioEntity.fromJson(new JSONObject(channelJson));
            return specialRadioEntity;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveChannelMusicsHistory(KGMusicWrapper[] kGMusicWrapperArr) {
        // Null or empty input returns before writing, so the stored history keeps its previous
        // value instead of being cleared.
        if (kGMusicWrapperArr == null || kGMusicWrapperArr.length <= 0) {
            if (!DebugLog.enabled) {
                return;
            }
            DebugLog.logDebug("SpecialRadioPlayerUtils", "saveChannelMusicsHistory history is null or 0");
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.logDebug("SpecialRadioPlayerUtils", "saveChannelMusicsHistory size:" + kGMusicWrapperArr.length);
        }
        JSONArray jSONArray = new JSONArray();
        for (int i = 0; i < kGMusicWrapperArr.length; i++) {
            KGMusicWrapper kGMusicWrapper = kGMusicWrapperArr[i];
            // Null entries are skipped, and a wrapper whose toJsonObject throws is logged and left
            // out, so the saved array can be shorter than the input.
            if (kGMusicWrapper != null) {
                if (DebugLog.enabled) {
                    DebugLog.logDebug("SpecialRadioPlayerUtils", "name:" + kGMusicWrapper.getName());
                }
                try {
                    jSONArray.put(kGMusicWrapper.toJsonObject());
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        }
        // Overwrites the whole stored history with this array.
        CommentSetting.getInstance().setMusicsHistory(jSONArray.toString());
    }

    /** Stores the restored queue as the playing special radio's song history. */
    public static void updateRadioQueue(List<KGMusicWrapper> queue) {
        // A null queue, or any playback mode other than special radio, leaves the stored history
        // untouched.
        if (queue != null && PlaybackServiceUtil.isSpecialRadioMode()) {
            saveChannelMusicsHistory(queue.toArray(new KGMusicWrapper[0]));
        }
    }

    public static void clearTrackerInfoWhenIdle(List<KGMusicWrapper> list) {
        // While something plays, nothing is cleared.
        if (PlaybackServiceUtil.isPlaying()) {
            return;
        }
        clearTrackerInfo(list);
    }

    public static void clearTrackerInfo(List<KGMusicWrapper> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // Iterates over a copy of the list, so the loop walks a fixed snapshot; the wrappers
        // themselves are shared and changed in place. Only tracker info that reports itself
        // expired is removed.
        for (KGMusicWrapper kGMusicWrapper : new ArrayList<>(list)) {
            if (kGMusicWrapper.getTrackerInfo() != null && kGMusicWrapper.getTrackerInfo().isExpired()) {
                kGMusicWrapper.setTrackerInfo((TrackerInfo) null);
            }
        }
    }

    public static KGMusicWrapper[] loadChannelMusicsHistory() {
        if (DebugLog.enabled) {
            DebugLog.logDebug("SpecialRadioPlayerUtils", "start loadChannelMusicsHistory");
        }
        String musicsHistory = CommentSetting.getInstance().getMusicsHistory();
        int length = musicsHistory != null ? musicsHistory.length() : 0;
        ArrayList arrayList = new ArrayList();
        // Text of length two or less, such as "[]", counts as no history and is not parsed.
        if (length > 2) {
            try {
                JSONArray jSONArray = new JSONArray(musicsHistory);
                int length2 = jSONArray.length();
                for (int i = 0; i < length2; i++) {
                    KGMusicWrapper kGMusicWrapper = new KGMusicWrapper((JSONObject) jSONArray.get(i));
                    if (DebugLog.enabled) {
                        DebugLog.logDebug("SpecialRadioPlayerUtils", "name:" + kGMusicWrapper.getName());
                    }
                    arrayList.add(kGMusicWrapper);
                }
            } catch (JSONException e) {
                DebugLog.logError(e);
            } catch (IllegalArgumentException e2) {
                DebugLog.logError(e2);
            }
        }
        KGMusicWrapper[] kGMusicWrapperArr = new KGMusicWrapper[arrayList.size()];
        arrayList.toArray(kGMusicWrapperArr);
        if (DebugLog.enabled) {
            DebugLog.logDebug("SpecialRadioPlayerUtils", "loadChannelMusicsHistory size:" + kGMusicWrapperArr.length);
        }
        return kGMusicWrapperArr;
    }

    public static int findCurrentMusicIndex(KGMusicWrapper[] kGMusicWrapperArr) {
        if (kGMusicWrapperArr == null) {
            return -1;
        }
        int i = 0;
        // No current song gives -1 before the list is scanned.
        KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper(false);
        if (currentWrapper == null) {
            return -1;
        }
        int length = kGMusicWrapperArr.length;
        int i2 = 0;
        // Linear scan for the first entry that isSameSong matches; i and i2 advance together, so
        // i2 ends as the match index. With three entries and a match at the second, the loop stops
        // at i2 = 1; with no match i2 reaches 3 and the method returns -1.
        while (i < length && !currentWrapper.isSameSong(kGMusicWrapperArr[i])) {
            i2++;
            i++;
        }
        if (i2 == kGMusicWrapperArr.length) {
            return -1;
        }
        return i2;
    }
}
