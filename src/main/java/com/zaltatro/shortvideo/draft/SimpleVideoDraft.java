package com.zaltatro.shortvideo.draft;

/** A short video kept as a draft, as the pages that show the user's drafts see it: its cover picture. */
public class SimpleVideoDraft {
    /** The local path of the draft's cover picture. */
    public String coverPath;
}
