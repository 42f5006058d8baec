/*
 * Starts playback of a recommended list chosen from spoken arguments. In the constructor, the
 * daily-recommend value fetches the daily songs through a registered RequestItem. The
 * guess-you-like and new-song values, or an empty queue, load favorites, and anything else leaves
 * no list. execute then plays that list, or calls plain play() when no list was chosen or the list
 * came back null or empty.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.component.service.ServiceRegistry;
import com.zaltatro.framework.netmusic.protocol.request.RequestItem;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayRecommendCommand extends BaseCommand {
    public List<KGSong> songList;
    private boolean hasSongList;
    /**
     * Set only for the daily choice. Both execute and getReply check it against the login state at
     * their own call time.
     */
    private boolean dailyRecommend;

    public PlayRecommendCommand(SemanticResult result, JSONObject json) {
        super(result, json);

        JSONArray jsonArray = getJson().optJSONArray("args");
        if (jsonArray != null && jsonArray.length() > 0) {
            Map<String, String> args = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    args.put(object.optString("type"), object.optString("value"));
                }
            }

            String recommend = args.get("recommend");
            if ("每日推荐".equals(recommend)) {
                hasSongList = true;
                dailyRecommend = true;
                // No daily list while the module that loads it isn't registered.
                RequestItem dailySongs = ServiceRegistry.getInstance().get(RequestItem.class);
                songList = dailySongs == null ? null
                        : dailySongs.getDailySongs(KGCommonApplication.getContext());
            } else if ("猜你喜欢".equals(recommend) || "新歌推荐".equals(recommend)
                    || PlaybackServiceUtil.getQueueSize() == 0) {
                hasSongList = true;
                songList = loadFavoriteSongs();
            }
        } else if (PlaybackServiceUtil.getQueueSize() == 0) {
            hasSongList = true;
            songList = loadFavoriteSongs();
        }
    }

    @Override
    public int execute(Context context) {
        if (hasSongList) {
            // Without a valid user, a daily request returns 2 before playing anything, and
            // getReply gives the login prompt.
            if (dailyRecommend && !UserPrefs.hasValidUser()) {
                return 2;
            }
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
