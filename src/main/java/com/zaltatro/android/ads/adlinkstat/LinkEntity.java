package com.zaltatro.android.ads.adlinkstat;

/**
 * A third-party ad tracking link to report: the link, the event it reports (a name such as
 * "start" or "view", or an event code), the play start time for play events, and whether link
 * reporting is on (the callers pass the user switch, UserPrefs.isKey40Enabled(), or true for a
 * click).
 */
public class LinkEntity {
    private final String url;
    private final String event;
    private final long startTime;
    private final boolean enabled;

    private LinkEntity(String url, String event, long startTime, boolean enabled) {
        this.url = url;
        this.event = event;
        this.startTime = startTime;
        this.enabled = enabled;
    }

    /** A link reported as it is, such as a click link. */
    public static LinkEntity create(String url, boolean enabled) {
        return new LinkEntity(url, null, 0, enabled);
    }

    /** A link for a named event, such as "view" or a feedback event. */
    public static LinkEntity fromEvent(String url, String event, boolean enabled) {
        return new LinkEntity(url, event, 0, enabled);
    }

    /** A link for a play event such as "start", with the time the play started. */
    public static LinkEntity fromPlayEvent(String url, String event, long startTime, boolean enabled) {
        return new LinkEntity(url, event, startTime, enabled);
    }

    /** A link for an event given by its numeric code. */
    public static LinkEntity fromEventCode(String url, int eventCode, boolean enabled) {
        return new LinkEntity(url, String.valueOf(eventCode), 0, enabled);
    }

    public String getUrl() {
        return url;
    }

    public String getEvent() {
        return event;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "LinkEntity{url=" + url + ", event=" + event + ", startTime=" + startTime + ", enabled=" + enabled + "}";
    }
}
