package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;

/**
 * A notice the server asks to show after a comment is sent (read by Gson by these names): its
 * title, text, the button's word and where the button goes; show is 1 when it is to be shown.
 */
public class CommentShowConfig {
    public int show;
    public String title;
    public String content;
    public String button;
    public String url;

    public boolean canShow() {
        return show == 1 && !TextUtils.isEmpty(content);
    }
}
