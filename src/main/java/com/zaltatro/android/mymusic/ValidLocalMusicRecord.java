package com.zaltatro.android.mymusic;

/**
 * The result of counting the user's local songs for the once-a-day validity report: how many songs
 * the local list holds and how many of them still have their file.
 */
public class ValidLocalMusicRecord {

    public int totalCount;
    public int validCount;

    public ValidLocalMusicRecord(int totalCount, int validCount) {
        this.totalCount = totalCount;
        this.validCount = validCount;
    }

    /** The songs whose file is gone. */
    public int getInvalidCount() {
        return Math.max(0, totalCount - validCount);
    }
}
