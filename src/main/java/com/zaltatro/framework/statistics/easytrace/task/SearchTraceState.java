package com.zaltatro.framework.statistics.easytrace.task;

/**
 * What the search traces need to know of the search going on: the position of the results
 * (cursor), whether a special song matched and was clicked, whether the results were valid, the
 * trace mode and its switch, and which one-off traces are still to be sent. A new search resets the
 * search's part.
 */
public class SearchTraceState {
    public static int cursor;
    public static boolean clickedSpecialSong;
    public static boolean hasClickedSpecialSong;
    public static boolean hasSpecialMatch;
    public static boolean resultValid;
    public static int mode;
    public static boolean enabled;
    public static boolean needValidUseTrace;
    public static boolean needSourceTrace;
}
