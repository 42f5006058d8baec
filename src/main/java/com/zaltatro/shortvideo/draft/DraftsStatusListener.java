package com.zaltatro.shortvideo.draft;

/** Hears how many short videos wait as drafts, and the newest of them (null when there are none). */
public interface DraftsStatusListener {
    void onDraftsLoaded(int draftCount, SimpleVideoDraft entry);
}
