/*
 * Holds one shared, ranked list of scene playlists and hands out a random few, favouring those
 * with the lowest rank. The list is filled by setPlaylists, or lazily from ScenePlaylistCache on
 * the first pick. pickRandomPlaylists sorts it in place and draws from its lowest-ranked part, and
 * updateScores shifts ranks so later picks change. All three methods synchronize on the instance,
 * so sorting and rank updates do not interleave.
 */
package com.zaltatro.android.recommend;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class ScenePlaylistPicker {
    private static volatile ScenePlaylistPicker instance;

    public static ScenePlaylistPicker getInstance() {
        if (instance == null) {
            synchronized (ScenePlaylistPicker.class) {
                if (instance == null) {
                    instance = new ScenePlaylistPicker();
                }
            }
        }
        return instance;
    }

    List<ScenePlaylist> playlists = new ArrayList<>();

    /**
     * Copies the given items into the owned list, so later changes to the caller's list have no
     * effect here; null or empty input leaves it empty.
     */
    public synchronized void setPlaylists(List<ScenePlaylist> playlists) {
        this.playlists.clear();
        if (playlists != null && playlists.size() > 0) {
            this.playlists.addAll(playlists);
        }
    }

    public synchronized List<ScenePlaylist> pickRandomPlaylists(int ignoreId, int count) {
        //1、先加载本地
        if (playlists.size() == 0) {
            List<ScenePlaylist> cachePlaylists = ScenePlaylistCache.getInstance().loadScenePlaylists();
            setPlaylists(cachePlaylists);
        }
        List<ScenePlaylist> randomResult = new ArrayList<>();
        List<ScenePlaylist> pickResult = new ArrayList<>();
        // Fewer than ten playlists, even after loading the cache, yields an empty result.
        if (playlists.size() < 10) {
            return randomResult;
        } else {
            Collections.sort(playlists, new Comparator<ScenePlaylist>() {
                @Override
                public int compare(ScenePlaylist o1, ScenePlaylist o2) {
                    return Integer.compare(o1.rank, o2.rank);
                }
            });

            if (DebugLog.isDebugMode()) {
                DebugLog.debug("主题歌单随机", "开始随机，当前分值");
                for (int i = 0; i < playlists.size(); i++) {
                    ScenePlaylist scenePlaylist = playlists.get(i);
                    if (scenePlaylist != null) {
                        DebugLog.debug("主题歌单随机", scenePlaylist.titleCn + ":" + scenePlaylist.rank);
                    }
                }
                DebugLog.debug("主题歌单随机", "--------------------------------------------------------");
            }
            //2、至少取十项，分值不高于末项的也一并取，尽量在一定范围内取随机
            int minRank = -1;
            for (int i = 0; i < playlists.size(); i++) {
                ScenePlaylist scenePlaylist = playlists.get(i);
                // The list is sorted ascending, so after ten items are taken only ties with the
                // last taken rank still qualify: ranks 1 to 10, then 10, then 11 give eleven
                // candidates. The ignored id is skipped and does not move minRank.
                if (scenePlaylist.rank <= minRank || pickResult.size() < 10) {
                    if (scenePlaylist.id != ignoreId) {
                        pickResult.add(scenePlaylist);
                        minRank = scenePlaylist.rank;
                    }
                }
            }
            if (DebugLog.isDebugMode()) {
                DebugLog.debug("主题歌单随机", "最低选中分数为：" + minRank);
                DebugLog.debug("主题歌单随机", "选中个数为：" + pickResult.size());
                DebugLog.debug("主题歌单随机", "开始随机，随机名单");
                for (int i = 0; i < pickResult.size(); i++) {
                    ScenePlaylist scenePlaylist = pickResult.get(i);
                    if (scenePlaylist != null) {
                        DebugLog.debug("主题歌单随机", scenePlaylist.titleCn + ":" + scenePlaylist.rank);
                    }
                }
                DebugLog.debug("主题歌单随机", "--------------------------------------------------------");
            }

            Random random = new Random();
            // Draws without replacement until count items are chosen or the candidates run out; a
            // count of zero or less returns nothing.
            while (randomResult.size() < count && pickResult.size() > 0) {
                int choose = random.nextInt(pickResult.size());
                randomResult.add(pickResult.remove(choose));
            }
        }
        return randomResult;
    }

    public synchronized void updateScores(int targetId, int delta) {
        if (playlists == null) {
            return;
        }
        for (int i = 0; i < playlists.size(); i++) {
            ScenePlaylist item = playlists.get(i);
            // Every playlist with the id gets the delta; a negative delta lowers its rank and so
            // makes it more likely to be a candidate.
            if (item.id == targetId) {
                item.rank += delta;
            }
        }
    }
}
