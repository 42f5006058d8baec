package com.zaltatro.framework.netmusic.entity;

/**
 * A list answer of the music pages. PageItem is one live room of it.
 */
public class ListResponse {

    /**
     * One live room: its room id, its anchor (user id, name and avatar), the state (1 while
     * live), when it started and its place in the answer. The views read the fields under the
     * names of what they show.
     */
    public static class PageItem {
        private String roomId;
        private long uid;
        private String anchorName;
        private String anchorAvatar;
        private int status;
        private long startTime;
        private int roomIndex;
        private String songName;
        private String requestId;

        public String getRoomId() {
            return roomId;
        }

        /** The room id, which names the room in reports. */
        public String getDescription() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public long getId() {
            return uid;
        }

        public long getSingerId() {
            return uid;
        }

        public long getKugouId() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setAnchorId(long anchorId) {
            this.uid = anchorId;
        }

        public String getName() {
            return anchorName;
        }

        public String getNickName() {
            return anchorName;
        }

        public String getCreatedAt() {
            return anchorName;
        }

        public String getDuration() {
            return anchorName;
        }

        public void setAnchorName(String anchorName) {
            this.anchorName = anchorName;
        }

        /** The singer the room is opened for, who is its anchor. */
        public void setTargetId(String anchorName) {
            this.anchorName = anchorName;
        }

        public String getAvatarUrl() {
            return anchorAvatar;
        }

        public void setAnchorAvatar(String anchorAvatar) {
            this.anchorAvatar = anchorAvatar;
        }

        public int getStatus() {
            return status;
        }

        public int getLiveStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setRoomIndex(int roomIndex) {
            this.roomIndex = roomIndex;
        }

        /** The song the anchor is singing. */
        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }
}
