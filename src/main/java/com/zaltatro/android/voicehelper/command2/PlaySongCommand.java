/*
 * Starts playback for a play-song request, choosing a list from the theme string in the args
 * object. The constructor picks favorites, the daily list from a registered RequestItem, or no
 * list. execute plays the chosen list or falls back to plain play(). A daily request without a
 * valid user returns 2 and gets a login reply instead.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.component.service.ServiceRegistry;
import com.zaltatro.framework.netmusic.protocol.request.RequestItem;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import org.json.JSONObject;

public class PlaySongCommand extends BaseCommand {
    private List<KGSong> songList;
    private boolean hasSongList;
    private boolean dailyRecommend;

    public PlaySongCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        // Here args is read as an object, not as the array of type and value entries that other
        // commands use. optString yields an empty theme when the key is absent.
        JSONObject object = getJson().optJSONObject("args");
        if (object != null) {
            String theme = object.optString("theme");
            if (DebugLog.enabled) {
                DebugLog.log("voice helper", "PlaySongCommand theme" + theme);
            }

            // An empty queue loads favorites unless the daily theme was asked for.
            if (!"daily_recommend".equals(theme)
                    && ("recommend".equals(theme) || PlaybackServiceUtil.getQueueSize() == 0)) {
                hasSongList = true;
                songList = loadFavoriteSongs();
            } else if ("daily_recommend".equals(theme)) {
                hasSongList = true;
                dailyRecommend = true;
                // No daily list while the module that loads it isn't registered.
                RequestItem dailySongs = ServiceRegistry.getInstance().get(RequestItem.class);
                songList = dailySongs == null ? null
                        : dailySongs.getDailySongs(KGCommonApplication.getContext());
            }
        } else if (PlaybackServiceUtil.getQueueSize() == 0) {
            hasSongList = true;
            songList = loadFavoriteSongs();
        }
    }

    @Override
    public int execute(Context context) {
        if (hasSongList) {
            if (dailyRecommend && !UserPrefs.hasValidUser()) {
                return 2;
            }

            // A null list, as from an unregistered RequestItem, or an empty one both fall back to
            // play().
            if (songList != null && !songList.isEmpty()) {
                PlaybackHelper.playSongs(context, songList);
            } else {
                PlaybackServiceUtil.play();
            }
        } else {
            PlaybackServiceUtil.play();
        }
        return 1;
    }

    @Override
    public String getReply() {
        if (dailyRecommend && !UserPrefs.hasValidUser()) {
            return "请登录后再操作";
        }
        return super.getReply();
    }
}
