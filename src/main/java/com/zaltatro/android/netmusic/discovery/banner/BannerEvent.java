package com.zaltatro.android.netmusic.discovery.banner;

/** A banner that was shown: its ad id and title, as BannerEventSender reports it. */
public class BannerEvent {
    public int id;
    public String title;
}
