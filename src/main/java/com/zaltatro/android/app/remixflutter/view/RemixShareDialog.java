package com.zaltatro.android.app.remixflutter.view;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.framework.share.common.ShareUtils;

/**
 * Shares what the remix page asks for (a song, a mix, a page): its title, its text (or "singer -
 * song" when it has none) and its link go to the system's share sheet.
 */
public class RemixShareDialog {

    /** What is shared; the ids tell the song or album the share is about. */
    public static class Params {
        public String title;
        public String content;
        public String imageUrl;
        public String url;
        public String songName;
        public String singerName;
        public String hash;
        public long mixId;
        public long albumId;
        public String source;
        public String extra;
        public boolean fromPlayer;
    }

    private final Activity activity;
    private final Params params;

    public RemixShareDialog(Activity activity, Params params) {
        this.activity = activity;
        this.params = params;
    }

    static String shareText(Params params) {
        if (!TextUtils.isEmpty(params.content)) {
            return params.content;
        }
        if (TextUtils.isEmpty(params.songName)) {
            return "";
        }
        return TextUtils.isEmpty(params.singerName) ? params.songName : params.singerName + " - " + params.songName;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || params == null) {
            return;
        }
        ShareUtils.shareCustom(activity, params.title, shareText(params), null, params.url);
    }
}
