package com.zaltatro.android.resumeplaylist;

import com.zaltatro.android.resumeplaylist.entity.ResumeSong;

import java.util.ArrayList;
import java.util.List;

/** The selection in a recoverable playlist's song list changed; it carries the songs now selected. */
public class ResumeListChangedEvent {
    private final List<ResumeSong> selection;

    public ResumeListChangedEvent(List<ResumeSong> selection) {
        this.selection = selection == null ? new ArrayList<ResumeSong>() : selection;
    }

    public List<ResumeSong> getSelection() {
        return selection;
    }
}
