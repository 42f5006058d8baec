package com.zaltatro.common.player.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * One update of the player's media session, as PlayerManager sends it to the session listeners
 * (ISessionListener): the session, its play state and what changed (changeType), the position
 * and duration in ms at timestamp (elapsed realtime), the speed, and the song.
 */
public class KGPlayerSessionEntity implements Parcelable {
    private int sessionId;
    private int playState;
    private int changeType;
    private long position;
    private long duration;
    private long timestamp;
    private boolean dlnaMode;
    private boolean crossPlatformMode;
    private float speed = 1f;
    private KGMusicWrapper music;

    public KGPlayerSessionEntity() {
    }

    protected KGPlayerSessionEntity(Parcel in) {
        sessionId = in.readInt();
        playState = in.readInt();
        changeType = in.readInt();
        position = in.readLong();
        duration = in.readLong();
        timestamp = in.readLong();
        dlnaMode = in.readInt() != 0;
        crossPlatformMode = in.readInt() != 0;
        speed = in.readFloat();
        music = in.readParcelable(KGMusicWrapper.class.getClassLoader());
    }

    public static final Creator<KGPlayerSessionEntity> CREATOR = new Creator<KGPlayerSessionEntity>() {
        @Override
        public KGPlayerSessionEntity createFromParcel(Parcel in) {
            return new KGPlayerSessionEntity(in);
        }

        @Override
        public KGPlayerSessionEntity[] newArray(int size) {
            return new KGPlayerSessionEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeInt(playState);
        dest.writeInt(changeType);
        dest.writeLong(position);
        dest.writeLong(duration);
        dest.writeLong(timestamp);
        dest.writeInt(dlnaMode ? 1 : 0);
        dest.writeInt(crossPlatformMode ? 1 : 0);
        dest.writeFloat(speed);
        dest.writeParcelable(music, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSessionId() { return sessionId; }
    public void setSessionId(int sessionId) { this.sessionId = sessionId; }
    public int getPlayState() { return playState; }
    public void setPlayState(int playState) { this.playState = playState; }
    public int getChangeType() { return changeType; }
    public void setChangeType(int changeType) { this.changeType = changeType; }
    public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isDlnaMode() { return dlnaMode; }
    public void setDlnaMode(boolean dlnaMode) { this.dlnaMode = dlnaMode; }
    public boolean isCrossPlatformMode() { return crossPlatformMode; }
    public void setCrossPlatformMode(boolean crossPlatformMode) { this.crossPlatformMode = crossPlatformMode; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public KGMusicWrapper getMusic() { return music; }
    public void setMusic(KGMusicWrapper music) { this.music = music; }

    @Override
    public String toString() {
        return "KGPlayerSessionEntity{session=" + sessionId + ", state=" + playState + ", change=" + changeType
                + ", position=" + position + "/" + duration + ", speed=" + speed + "}";
    }
}
