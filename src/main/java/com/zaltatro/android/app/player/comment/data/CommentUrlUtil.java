package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The addresses of the comment web pages: a user's music comments (the user centre's "my music
 * comments" entry). The online config gives the page under comment_user_page_url.
 */
public final class CommentUrlUtil {
    static final ConfigKey USER_COMMENT_PAGE_URL = new ConfigKey("comment_user_page_url");
    private static final String DEFAULT_USER_COMMENT_PAGE = "https://m.comment.example/user/comments";

    private CommentUrlUtil() {
    }

    /** The page of the comments of the user userId. */
    public static String getUserCommentUrl(long userId) {
        String base = ConfigManager.getInstance().getConfig(USER_COMMENT_PAGE_URL);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_USER_COMMENT_PAGE;
        }
        return base + (base.contains("?") ? "&" : "?") + "userid=" + userId;
    }
}
