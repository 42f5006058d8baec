package com.zaltatro.android.app.remixflutter.comment;

/** Posted by the remix player's comment panel when its play button asks to play or pause. */
public class RemixCommentPlayEvent {
}
