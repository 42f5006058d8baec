/*
 * Resumes playback, or starts the favorites list when asked to or when the queue is empty. The
 * constructor reads the theme of the first args entry only. execute plays the favorites list if
 * one was chosen. Otherwise it returns 5 when there is no current music wrapper and calls play()
 * when there is one.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumePlayCommand extends BaseCommand {
    private List<KGSong> songList;
    private boolean hasSongList;

    public ResumePlayCommand(SemanticResult result, JSONObject json) {
        super(result, json);

        JSONArray jsonArray = getJson().optJSONArray("args");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject object = jsonArray.optJSONObject(0);
            if (object != null) {
                String theme = object.optString("theme");

                if ("recommend".equals(theme) || PlaybackServiceUtil.getQueueSize() == 0) {
                    hasSongList = true;
                    songList = loadFavoriteSongs();
                }
                // Returning here skips the empty-queue check below, which this branch has already
                // made. That check runs only when args is absent or empty, or its first entry is
                // not an object.
                return;
            }
        }
        if (PlaybackServiceUtil.getQueueSize() == 0) {
            hasSongList = true;
            songList = loadFavoriteSongs();
        }
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 恢复播放");
        }
        if (hasSongList) {
            // A null or empty favorites list still calls play() and returns 1, with no wrapper
            // check.
            if (songList != null && !songList.isEmpty()) {
                PlaybackHelper.playSongs(context, songList);
            } else {
                PlaybackServiceUtil.play();
            }
        } else {
            if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                return 5;
            }
            PlaybackServiceUtil.play();
        }
        return 1;
    }

}
