package com.zaltatro.android.musiccircle.Utils;

/**
 * Whether the music circle's feeds record when the song info of the feed was last reported (at
 * most once a period); on unless turned off.
 */
public class ReportSwitch {
    public static volatile boolean isEnabled = true;
}
