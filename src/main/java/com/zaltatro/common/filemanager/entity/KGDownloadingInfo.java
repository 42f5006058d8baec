/*
 * Extends the parcelable file download info with the live progress of a download: its state,
 * offset, total, downloaded and cached byte counts, pause, Wi-Fi and auto-resume flags, save path
 * and initiator. Instances travel through Android's Parcel. writeToParcel writes the superclass
 * fields first and then these fields in a fixed order. CREATOR rebuilds an instance through the
 * Parcel constructor, which reads the fields back in that same order. Adding or reordering a field
 * needs the same change in both methods.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.player.manager.Initiator;

public class KGDownloadingInfo extends KGFileDownloadInfo {
    
    private DownloadState state;
    private long          offset;
    private long          totalSize;
    private long          downloadedSize;
    private long          cacheSize;
    private boolean       paused;
    private boolean       wifiOnly;
    private String        savePath;
    private boolean       autoResume;
    private Initiator initiator;
    
    
    
    public DownloadState getState() {
        return state;
    }
    
    
    public void setState(DownloadState state) {
        this.state = state;
    }
    
    
    public long getOffset() {
        return offset;
    }
    
    
    public void setOffset(long offset) {
        this.offset = offset;
    }
    
    
    public long getTotalSize() {
        return totalSize;
    }
    
    
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    
    
    public long getDownloadedSize() {
        return downloadedSize;
    }
    
    
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
    
    
    public long getCacheSize() {
        return cacheSize;
    }
    
    
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }
    
    
    public boolean isPaused() {
        return paused;
    }
    
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    
    public boolean isWifiOnly() {
        return wifiOnly;
    }
    
    
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
    
    
    public String getSavePath() {
        return savePath;
    }
    
    
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
    
    
    public boolean isAutoResume() {
        return autoResume;
    }
    
    
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }
    
    
    
    public Initiator getInitiator() {
        return initiator;
    }


    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }



    /**
     * A new instance starts in FILE_DOWNLOAD_STATE_NONE, so writeToParcel has a non-null state to
     * write unless setState(null) is called later. Numbers start at 0, flags at false and
     * references at null.
     */
    public KGDownloadingInfo() {
        state = DownloadState.FILE_DOWNLOAD_STATE_NONE;
    }
    
    
    
    protected KGDownloadingInfo(Parcel in) {
        super(in);

        // The state travels as its enum ordinal. Reordering the DownloadState constants changes
        // what a parcel decodes to, and an ordinal outside the current values throws
        // ArrayIndexOutOfBoundsException.
        state = DownloadState.values()[in.readInt()];
        offset = in.readLong();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        cacheSize = in.readLong();
        // Booleans are sent as ints, and only 1 reads back as true; any other value reads as
        // false.
        paused = in.readInt() == 1;
        wifiOnly = in.readInt() == 1;
        savePath = in.readString();
        autoResume = in.readInt() == 1;
        // Initiator's class loader is passed so the parcel can rebuild the Initiator; a null
        // initiator written by writeToParcel comes back as null.
        initiator = in.readParcelable(Initiator.class.getClassLoader());
    }
    
    
    @Override
    public void writeToParcel(Parcel desc, int flags) {
        super.writeToParcel(desc, flags);

        // state must be non-null here, because calling ordinal() on null throws
        // NullPointerException.
        desc.writeInt(state.ordinal());
        desc.writeLong(offset);
        desc.writeLong(totalSize);
        desc.writeLong(downloadedSize);
        desc.writeLong(cacheSize);
        desc.writeInt(paused ? 1 : 0);
        desc.writeInt(wifiOnly ? 1 : 0);
        desc.writeString(savePath);
        desc.writeInt(autoResume ? 1 : 0);
        desc.writeParcelable(initiator, flags);
    }
    
    
    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<KGDownloadingInfo> CREATOR = new Parcelable.Creator<KGDownloadingInfo>() {

        @Override
        public KGDownloadingInfo[] newArray(int size) {
            return new KGDownloadingInfo[size];
        }

        @Override
        public KGDownloadingInfo createFromParcel(Parcel source) {
            return new KGDownloadingInfo(source);
        }

    };
    
    
    
}
