package com.zaltatro.framework.statistics.code;

/** The result codes of the song recognition's statistics. */
public interface StatisticsCodes {
    /** The recording's features were found and matched a song. */
    int FEATURE_MATCHED = 1;
    /** The recording's features were found but matched no song. */
    int FEATURE_UNMATCHED = 2;
    /** The recognition gave no result. */
    int NO_RESULT = 3;
    /** The result named no song. */
    int EMPTY_RESULT = 4;
    /** The user cancelled the recognition. */
    int IDENTIFY_CANCELED = 5;
    /** The recording couldn't be stored: no storage. */
    int NO_STORAGE = 6;
}
