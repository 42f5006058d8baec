package com.zaltatro.fanxing.push;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;

/** Reads the live-service fields of a push: whether its tag is a live one, and its group id. */
public class FxPushTagHelper {

    /** Live-service tags (fxfollow, fxwaken, ...) are the ones whose clicks are reported as artist-online pushes. */
    public static boolean isArtistOnlineTag(String tag) {
        return MsgTagHelper.isFxTag(tag);
    }

    /** The group id the server gave the message, as the report sends it. */
    public static String getGid(MsgEntity entity) {
        return entity == null ? "" : String.valueOf(entity.groupId);
    }
}
