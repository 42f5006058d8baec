package com.zaltatro.android.mv.protocol;

import com.zaltatro.android.netmusic.discovery.StyleListResult;
import com.zaltatro.android.netmusic.discovery.TagListResponse;

/**
 * A user's styles: the user tags that {@link UserTagProtocol} fetches, handed on as a
 * StyleListResult. Blocking: run it off the main thread.
 */
public class UserStyleProtocol {

    /** null when the request fails. */
    public StyleListResult fetchUserTags(long userId) {
        TagListResponse response = new UserTagProtocol().fetchUserTags(userId);
        if (response == null) {
            return null;
        }
        StyleListResult result = new StyleListResult();
        result.status = response.status;
        result.errCode = response.errCode;
        result.styles = response.tags;
        return result;
    }
}
