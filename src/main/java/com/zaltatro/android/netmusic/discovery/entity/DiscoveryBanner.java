package com.zaltatro.android.netmusic.discovery.entity;

/**
 * One big banner of the video tab: what a click opens (type 1 an MV, 2 an MV channel, 3 a web
 * page), the ad id it is reported under, and what each kind of target needs.
 */
public class DiscoveryBanner {
    public int type;
    public int adId;
    public String title;
    /** The web page of a type 3 banner. */
    public String url;
    /** The MV channel of a type 2 banner, and the identifier its page is traced under. */
    public int channelId;
    public String customIdentifier;
    /** The MV of a type 1 banner: its singer and state. */
    public String singerName;
    public int status;
}
