package com.zaltatro.android.netmusic.bills.special.superior.model;

/**
 * 歌单参数
 */
public class SpecialParams {
    private long specialId;

    private String name;

    private long userId;

    /** Whether the user has collected the playlist (1) or not (0). */
    private int collectState;

    public long getSpecialId() {
        return specialId;
    }

    /**
     * Setters return this so calls can be chained. userId has a setter but no getter, so it cannot
     * be read back through this class.
     */
    public SpecialParams setSpecialId(long specialId) {
        this.specialId = specialId;
        return this;
    }

    public String getName() {
        return name;
    }

    public SpecialParams setName(String name) {
        this.name = name;
        return this;
    }

    public SpecialParams setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    /** The playlist's id as text, to match either a global collection id or a special id. */
    public String getId() {
        return String.valueOf(specialId);
    }

    public int getCollectState() {
        return collectState;
    }

    public SpecialParams setCollectState(int collectState) {
        this.collectState = collectState;
        return this;
    }
}
