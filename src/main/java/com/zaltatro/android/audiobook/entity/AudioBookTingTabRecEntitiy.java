package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.List;

/**
 * The albums that the listen tab recommends (status 1 is success), with the server time of the answer so that a
 * cached copy can tell its age.
 */
public class AudioBookTingTabRecEntitiy implements INotObfuscateEntity {
    /** One page of the recommendation holds this many albums. */
    private static final int PAGE_SIZE = 6;

    private int status;
    private long servertime;
    private DataBean data;
    private transient boolean cache;
    public transient ApmRecord netApmData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** A success that holds albums. */
    public boolean isValid() {
        return isSuccess() && getAlbumDatas() != null && !getAlbumDatas().isEmpty();
    }

    /** Seconds since the epoch when the server answered. */
    public long getServerTime() {
        return servertime;
    }

    public DataBean getData() {
        return data;
    }

    public List<AudioBookAlbumBean> getAlbumDatas() {
        return data == null ? null : data.albums;
    }

    public boolean isMoreThanOnePage() {
        List<AudioBookAlbumBean> albums = getAlbumDatas();
        return albums != null && albums.size() > PAGE_SIZE;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int total;
        private List<AudioBookAlbumBean> albums;

        public int getTotal() {
            return total;
        }

        public List<AudioBookAlbumBean> getAlbums() {
            return albums;
        }
    }
}
