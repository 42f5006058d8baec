/*
 * Holds a theme's playlists and serves them as pages of ten led by one pinned playlist.
 * setPlaylists must be called before nextPage, because updatePinned reads the list. The same list
 * reference is kept, and it is reordered in place as playlists get pinned. Pinning a new playlist
 * resets paging to the first page and updates coverUrl.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;

import java.util.ArrayList;
import java.util.List;

public class ThemePlaylistModel extends TabModel {

    private List<ScenePlaylist> playlists; // 全部歌单
    private ScenePlaylist pinned; // 置顶项
    /**
     * Number of page flips since the pin last changed; nextPage starts reading at nine times this
     * value.
     */
    private int rotation = 0; // 轮播

    public String coverUrl;
    public String title;
    public String tag = "";
    public boolean enabled = true;

    /**
     * Returns 10 items: pinned first, then 9 from playlists starting at 9 * rotation. Indexes wrap
     * to the start of the list. With none left after pinning, the page holds the pinned one alone.
     */
    public List<ScenePlaylist> nextPage(boolean flip) { // flip 为true表示换下一页
        if (flip) {
            rotation++;
        }

        updatePinned();
        List<ScenePlaylist> visiable = new ArrayList<>();

        visiable.add(pinned); // 第一个要固定是pinned

        // Worked example: with 20 playlists left after pinning and rotation 2, reading starts at
        // index 18, takes 18 and 19, then wraps to 0 and takes 0 through 6. With fewer than nine
        // left, the loop repeats them. With none left and nothing pinned, the page is a single
        // null entry.
        int index = 9 * rotation;
        while (visiable.size() < 10 && !playlists.isEmpty()) { // 需要显示10个歌单
            if (index >= playlists.size()) {
                index = index % playlists.size();
            }
            visiable.add(playlists.get(index));
            index++;
        }

        return visiable;
    }

    /**
     * Any playlist now in its show time becomes pinned: it is removed from the list, the previous
     * pinned one takes its slot, and rotation resets. Trace with no prior pin, the list [A,B,C,D]
     * and C in show time: removing C gives [A,B,D], then A moves to index 1, giving [B,A,D] with C
     * pinned.
     */
    private void updatePinned() {
        for (int i = 0; i < playlists.size(); i++) {
            ScenePlaylist playlist = playlists.get(i);
            if (playlist.isInShowTime()) {
                playlist = playlists.remove(i);
                if (pinned != null) {
                    playlists.add(i, pinned);
                } else {
                    if (i != 0) {
                        playlists.add(i - 1, playlists.remove(0));
                    }
                }
                pinned = playlist;
                rotation = 0;
            }
        }
        // When nothing is pinned, a non-null first playlist is taken out of the list and pinned,
        // and coverUrl comes from whichever playlist ends up pinned.
        if (pinned != null) {
            coverUrl = pinned.titleList;
        } else {
            if (playlists != null && playlists.size() > 0 && playlists.get(0) != null) {
                coverUrl = playlists.get(0).titleList;
                pinned = playlists.remove(0);
            }
        }
    }

    public void setPlaylists(List<ScenePlaylist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public String getTitle() {
        return "主题歌单";
    }

    public int getRotation() {
        return rotation;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
