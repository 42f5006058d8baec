package com.zaltatro.android.app.player.toppop.record;

/** How often the record ad under one key (an album) was shown, and when last. */
public class UniqueRecord {
    public String key;
    public String adId;
    public int count;
    public long time;

    public UniqueRecord(String key, String adId, int count) {
        this.key = key;
        this.adId = adId;
        this.count = count;
        this.time = System.currentTimeMillis();
    }
}
