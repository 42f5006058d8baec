package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.common.entity.KGSong;

/** The rows of the recommend-setting pages: the locked sources, the added songs and the blacklist. */
public final class ItemContracts {
    private ItemContracts() {
    }

    /** A row of the recommend setting: its type, and whether the recommendation is locked to it. */
    public static class RecommendSettingItem {
        private int type;
        private boolean lock;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /** The list's view type of the row: its type. */
        public int getItemViewType() {
            return type;
        }

        public boolean isLock() {
            return lock;
        }

        public void setLock(boolean lock) {
            this.lock = lock;
        }
    }

    /**
     * A song the recommendation starts from, and the source it came from. Parcelable, so the
     * locked songs travel to the add page in its arguments.
     */
    public static class RecommendSettingSongCommonItem extends RecommendSettingItem implements Parcelable {
        private String songHash;
        private String songName;
        private String singerName;
        private int fromType;

        public static final Creator<RecommendSettingSongCommonItem> CREATOR = new Creator<RecommendSettingSongCommonItem>() {
            @Override
            public RecommendSettingSongCommonItem createFromParcel(Parcel in) {
                RecommendSettingSongCommonItem item = new RecommendSettingSongCommonItem();
                item.setType(in.readInt());
                item.setLock(in.readInt() != 0);
                item.songHash = in.readString();
                item.songName = in.readString();
                item.singerName = in.readString();
                item.fromType = in.readInt();
                return item;
            }

            @Override
            public RecommendSettingSongCommonItem[] newArray(int size) {
                return new RecommendSettingSongCommonItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(getType());
            dest.writeInt(isLock() ? 1 : 0);
            dest.writeString(songHash);
            dest.writeString(songName);
            dest.writeString(singerName);
            dest.writeInt(fromType);
        }

        public String getSongHash() {
            return songHash;
        }

        public void setSongHash(String songHash) {
            this.songHash = songHash;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public int getFromType() {
            return fromType;
        }

        public void setFromType(int fromType) {
            this.fromType = fromType;
        }
    }

    /** A blacklisted singer (type 769) or song (type 770). */
    public static class RecommendSettingAbandonCommonItem extends RecommendSettingItem {
        private TrashEntries.SingerEntry singerItem;
        private TrashEntries.SongEntry songItem;

        public TrashEntries.SingerEntry getSingerItem() {
            return singerItem;
        }

        public void setSingerItem(TrashEntries.SingerEntry singerItem) {
            this.singerItem = singerItem;
        }

        public TrashEntries.SongEntry getSongItem() {
            return songItem;
        }

        public void setSongItem(TrashEntries.SongEntry songItem) {
            this.songItem = songItem;
        }
    }

    /** A song offered to add to the recommendation, with whether it can be added (1024) or is added (1025). */
    public static class SongRecommendItem {
        private KGSong song;
        private int status;

        public SongRecommendItem(KGSong song) {
            this.song = song;
        }

        public KGSong getSong() {
            return song;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
