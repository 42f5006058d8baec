package com.zaltatro.android.app.player.domain.menu;

import com.zaltatro.framework.avatar.entity.AuthorIDName;

import java.util.List;

/** What the player page's menus tell of the playing song. */
public class PlayerMenuData {

    /** The song (by hash), its artist line and the authors that line resolves to. */
    public static class SongAuthorInfo {
        public String hash;
        public String artistName;
        public List<AuthorIDName> authors;
    }
}
