package com.zaltatro.android.mv.comment;

/** The comment input of the MV page, as the page tells it how a send ended. */
public interface CommentInputHelper {
    /** Closes the sending state; a failed send keeps the text for another try. */
    void onPostFinished(boolean success);
}
