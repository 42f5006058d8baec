package com.zaltatro.android.splash.record;

/**
 * What is kept of a splash ad after it showed: how often, and how its latest show went (tapped,
 * skipped, how long it stood), with where a tap leads.
 */
public class SplashShowRecord {
    public int id;
    public int showCount;
    public boolean recentHaveClick;
    public boolean recentHaveSkip;
    public long recentDisplayDuration;
    public long durationMillis;
    public long recentDisplayTs;
    public String recentDisplayTime;
    public String redirect;
    public String unifiedUrl;
}
