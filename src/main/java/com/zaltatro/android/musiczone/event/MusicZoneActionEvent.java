package com.zaltatro.android.musiczone.event;

/**
 * An action on a dynamic that happened on another page, for the lists that show it: the dynamic
 * (its unique key and id), what changed (1 likes, 2 replies, 3 gifts), where (1 a live show, 2 the
 * KTV pages) and the new like state, with the count as a change (live show) or as the new value
 * (KTV).
 */
public class MusicZoneActionEvent {

    public static final int ACTION_LIKE = 1;
    public static final int ACTION_REPLY = 2;
    public static final int ACTION_GIFT = 3;

    public static final int SOURCE_LIVE_SHOW = 1;
    public static final int SOURCE_KTV = 2;

    private final String uniqKey;
    private final String dynamicId;
    private final int action;
    private final int source;
    private final int count;
    private final boolean liked;

    public MusicZoneActionEvent(String uniqKey, String dynamicId, int action, int source, int count, boolean liked) {
        this.uniqKey = uniqKey;
        this.dynamicId = dynamicId;
        this.action = action;
        this.source = source;
        this.count = count;
        this.liked = liked;
    }

    public String getUniqKey() {
        return uniqKey;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public int getAction() {
        return action;
    }

    public int getSource() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public boolean isLiked() {
        return liked;
    }
}
