package com.zaltatro.ktv.level;

/** Hears the comment input page that the karaoke module opens (KtvTarget.getInputFragment). */
public interface KtvCommentInputCallback {
}
