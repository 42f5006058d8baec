package com.zaltatro.android.mv.report;

/** The play report of an ad MV: its id and genre. */
public class MvPlayReport {
    public int status;
    public String genre;
}
