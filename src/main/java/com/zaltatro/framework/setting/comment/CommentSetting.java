package com.zaltatro.framework.setting.comment;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The special radio's saved songs between runs (the queue it played, as a JSON array of songs),
 * kept in the preference file "comment_setting"; cleared when the radio's settings are reset.
 */
public class CommentSetting extends BasePreference {
    static final String KEY_MUSICS_HISTORY = "musics_history";

    private static volatile CommentSetting instance;

    private CommentSetting(String name) {
        super(name);
    }

    public static CommentSetting getInstance() {
        if (instance == null) {
            synchronized (CommentSetting.class) {
                if (instance == null) {
                    instance = new CommentSetting("comment_setting");
                }
            }
        }
        return instance;
    }

    public String getMusicsHistory() {
        return readString(KEY_MUSICS_HISTORY, "");
    }

    public void setMusicsHistory(String history) {
        writeString(KEY_MUSICS_HISTORY, history);
    }

    public void clear() {
        removeKey(KEY_MUSICS_HISTORY);
    }
}
