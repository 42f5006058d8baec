package com.zaltatro.android.app.remixflutter.comment;

/** Posted by the remix player's comment panel when the user closes it. */
public class RemixCommentCloseEvent {
}
