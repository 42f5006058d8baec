package com.zaltatro.android.app.msgchat.sharesong;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The try-listen clip that a song picker plays beside the queue. */
public class ShareSongPlayManager {

    /** The picker is done: the clip that plays stops. */
    public static void release() {
        PlaybackServiceUtil.stopPlayVoice();
    }
}
