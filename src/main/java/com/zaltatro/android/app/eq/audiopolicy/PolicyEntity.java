package com.zaltatro.android.app.eq.audiopolicy;

/** The audio policy of one song, keyed as the song was asked for. */
public class PolicyEntity {

    public final long hashId;
    public final long hashId2;
    public final String fileName;
    public final String hashKey;
    public final PolicyData data;

    public PolicyEntity(long hashId, long hashId2, String fileName, String hashKey, PolicyData data) {
        this.hashId = hashId;
        this.hashId2 = hashId2;
        this.fileName = fileName;
        this.hashKey = hashKey;
        this.data = data == null ? PolicyData.DEFAULT : data;
    }

    /** The policy of the song with hash, mix id and audio id, as the player names it. */
    public PolicyEntity(String hash, long mixId, String fileName, long audioId, PolicyData data) {
        this(mixId, audioId, fileName, hash, data);
    }

    /** No policy was found for the song. */
    public boolean isDefault() {
        return data == PolicyData.DEFAULT;
    }

    /** The song's policy keeps the sound effects off. */
    public boolean isEffectDisabled() {
        return data.effectDisabled;
    }

    @Override
    public String toString() {
        return "PolicyEntity{" + fileName + ", hashKey=" + hashKey + ", default=" + isDefault()
                + ", effectDisabled=" + isEffectDisabled() + "}";
    }
}
