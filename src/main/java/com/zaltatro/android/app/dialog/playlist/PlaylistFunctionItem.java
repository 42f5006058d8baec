/*
 * Holds one row of a playlist function list: a type code, a playlist, a tag, an enabled flag and a
 * selected flag that can change. Its static helpers store a set of chosen playlists in settings
 * preferences as a comma-separated string of list IDs. saveMsdRemPlaylists writes that string
 * together with a flag that says whether it is non-empty, and getMsdRemPlaylistIds parses the same
 * string back into integers.
 */
package com.zaltatro.android.app.dialog.playlist;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单功能列表项
 */
public class PlaylistFunctionItem {

    private int type;
    private Playlist playlist;
    private String tag;
    private boolean enabled;
    /**
     * The constructor does not set selected, so it stays false until setSelected is called.
     */
    private boolean selected;

    public PlaylistFunctionItem(int type, Playlist playlist, String tag, boolean enabled) {
        this.type = type;
        this.playlist = playlist;
        this.tag = tag;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 获取上次保存的选中歌单ID列表
     */
    public static ArrayList<Integer> getMsdRemPlaylistIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // The stored value is the comma-joined string written by saveMsdRemPlaylists, for example
        // "12,34".
        String str = SettingPreferences.getInstance().getMsdRemPlaylists();
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayListFunctionItem", "getMSDRemPlaylists: " + str);
        }
        if (!TextUtils.isEmpty(str)) {
            // split drops trailing empty pieces but keeps interior ones, so "12,,34" gives "12",
            // "" and "34", and the emptiness check below skips the blank.
            String[] array = str.split(",");
            if (array.length > 0) {
                for (String id : array) {
                    if (!TextUtils.isEmpty(id)) {
                        try {
                            // A non-numeric or out-of-range piece throws, which is caught and
                            // ignored, so only that entry is dropped. A missing or empty stored
                            // value returns an empty list, never null.
                            int listId = Integer.valueOf(id);
                            ids.add(Integer.valueOf(listId));
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
        return ids;
    }

    /**
     * 保存选中歌单
     */
    public static void saveMsdRemPlaylists(List<Playlist> selectedPlaylists) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(selectedPlaylists)) {
            for (Playlist item : selectedPlaylists) {
                if (item != null) {
                    // A comma goes only before the second and later IDs, so playlists with IDs 12
                    // and 34 become "12,34". Null entries are skipped.
                    sb.append(sb.length() > 0 ? "," : "");
                    sb.append(item.getListId());
                }
            }
        }
        SettingPreferences.getInstance().setMsdRemPlaylists(sb.toString());
        // With null or empty input, or only null items, the saved string is empty and the flag is
        // saved as false.
        SettingPreferences.getInstance().setHasMsdRemPlaylists(!TextUtils.isEmpty(sb));
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayListFunctionItem", "setMSDRemPlaylists: " + sb.toString());
        }
    }
}
