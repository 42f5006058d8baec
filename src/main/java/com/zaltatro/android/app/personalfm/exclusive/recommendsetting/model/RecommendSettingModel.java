package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;

/** The songs the user picked for the personal FM's recommendations. */
public class RecommendSettingModel {

    /**
     * One picked song: where it was picked from (type; 8 is the search), when, the song's id,
     * hash and name, and its status (1 while stored). Records are keyed by the song hash.
     */
    public static class RecommendSettingRecord {
        private int type;
        private long time;
        private long songId;
        private String songHash;
        private String songName;
        private int status;

        public void setType(int type) {
            this.type = type;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setSongId(long songId) {
            this.songId = songId;
        }

        public void setSongHash(String songHash) {
            this.songHash = songHash;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getKey() {
            return songHash;
        }

        public String getHash() {
            return songHash;
        }

        public String getSongName() {
            return songName;
        }

        public String getSn() {
            return songName;
        }

        /** The record as the item that the recommendation settings list and sync. */
        public ItemContracts.RecommendSettingSongCommonItem toCommonItem() {
            ItemContracts.RecommendSettingSongCommonItem item = new ItemContracts.RecommendSettingSongCommonItem();
            item.setSongHash(songHash);
            item.setSongName(songName);
            item.setFromType(type);
            return item;
        }

        public int getType() {
            return type;
        }

        public long getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }
    }
}
