package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;

/**
 * One page of a karaoke search: the sung works found, how many there are in all, whether this is
 * the last page, and the server's correction of the search words when it found nothing.
 */
public class PageResponse implements com.zaltatro.framework.netmusic.data.protocol.LogTarget {
    /** The server's error code when nothing matched the words. */
    public static final int ERROR_NO_DATA = 145;

    private int status;
    private int errorCode;
    private int total;
    private boolean lastPage;
    private String correctionInfo;
    private String traceInfo;
    private ArrayList<FeedItem> items;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's error code of the page (ERROR_NO_DATA: nothing matched); 0 when it had none. */
    public int offset() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getCorrectionInfo() {
        return correctionInfo;
    }

    public void setCorrectionInfo(String correctionInfo) {
        this.correctionInfo = correctionInfo;
    }

    /** What the search's trace report carries for this page. */
    public String getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }

    public ArrayList<FeedItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FeedItem> items) {
        this.items = items;
    }

    /**
     * One sung work found: the work (id, name, hash, when it was made), the song it sings, the
     * singer who sang it, and what the list shows of it.
     */
    public static class FeedItem {
        public long opusId;
        public String opusName;
        public String opusHash;
        public long createTime;
        public long feedId;

        public String songName;
        public String singerName;
        public String songHash;
        public int songId;

        public long playerId;
        public String nickname;
        public String headImg;

        public String coverUrl;
        public String backupCoverUrl;
        public String bannerUrl;
        public String avatarUrl;
        public long listenCount;
        /** The colour that the search words take in the names. */
        public int highlightColor;

        /** The id of the work. */
        public long endTime() {
            return opusId;
        }

        /** The name of the work. */
        public String subtitle() {
            return opusName;
        }

        /** The hash of the work. */
        public String likes() {
            return opusHash;
        }

        /** When the work was made. */
        public long thumbnail() {
            return createTime;
        }

        /** The hash of the song that the work sings. */
        public String text() {
            return songHash;
        }

        /** The id of the song that the work sings. */
        public int link() {
            return songId;
        }

        /** The nickname of the singer who made the work. */
        public String title() {
            return nickname;
        }

        /** The user id of the singer who made the work. */
        public long getDuration() {
            return playerId;
        }

        /** The picture of the singer who made the work. */
        public String summary() {
            return headImg;
        }

        public long getFeedId() {
            return feedId;
        }

        public String getSongName() {
            return songName;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getBackupCoverUrl() {
            return backupCoverUrl;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public long getListenCount() {
            return listenCount;
        }

        public int getHighlightColor() {
            return highlightColor;
        }
    }
}
