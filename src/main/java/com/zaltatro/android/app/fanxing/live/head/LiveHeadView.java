package com.zaltatro.android.app.fanxing.live.head;

/** The head of the live tab: the part above its lists, kept for the user's live identity (fs). */
public interface LiveHeadView {

    /** The user's live identity that the head was made for. */
    String getFs();
}
