package com.zaltatro.android.download;

/**
 * A downloaded-files list as its batch actions read it: how many of its rows are files, and the
 * type of the row at a position (a file row, or the footer after the last file).
 */
public interface BatchSelectDataSource {

    /** How many rows are files (the footer and end hint left out). */
    int getDataCount();

    /** The type of the row at the position. */
    int getViewTypeForPosition(int position);
}
