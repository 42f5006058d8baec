/*
 * Holds one audio ad's display text, icons, media file data, click and tracking info, and play
 * state, and carries it across process boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor move every field in the same fixed order, so the two must change together. The
 * status field follows a 0 to 3 scale read by isIdle, isLoading, isPlaying and isFinished. adType
 * picks banner (1) or splash (2). Most other members are plain accessors.
 */
package com.zaltatro.framework.audioad.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAudioAdInfo implements Parcelable{
    /**
     * The Parcelable framework needs this to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<SimpleAudioAdInfo> CREATOR = new Parcelable.Creator<SimpleAudioAdInfo>() {
        public SimpleAudioAdInfo createFromParcel(Parcel parcel) {
            return new SimpleAudioAdInfo(parcel);
        }

        public SimpleAudioAdInfo[] newArray(int size) {
            return new SimpleAudioAdInfo[size];
        }
    };


    private String requestId;
    private int adId;
    private boolean showAdMark;
    private boolean showWifiLoad;
    private String playbarIcon;
    private String playbarText;
    private String adTitle;
    private String advertiser;
    private String playPageSkinText;
    private String playPageIcon;
    private long recycleValidTime;
    private long recycleDuration;
    private String recycleAdTitle;
    private String recycleAdvertiser;
    private String recycleIcon;
    private String mediaFiles;
    private long mediaFilesDuration;
    private long mediaFilesSkinOffset;
    /**
     * Only read by isMediaTypeTwo, which compares it with 2, and by parcelling.
     */
    private int mediaType;
    private String lockScreenIcon;
    private String notificationIcon;

    /**
     * Kept apart from mediaFiles and parcelled with it. This class never fills it in itself; only
     * the setter or a parcel does.
     */
    private String mediaFilesLocalPath;

    private SimpleAudioAdClickInfo clickInfo;

    private AudioAdTrackingEntity trackingEntity;

    private String clickUrl;

    private String extraInfo;

    /**
     * 1 for banner, 2 for splash. Any other value makes both isBanner and isSplash false.
     */
    private int adType;

    /**
     * False unless set through setLongAudio or read from a parcel.
     */
    private boolean isLongAudio;

    /**
     * Play state: 0 idle, 1 loading, 2 playing, 3 finished, as the is* checks read it. Any other
     * value makes all four checks false.
     */
    private int status = 0;
    private int position;
    /**
     * May be null; writeParcelable and readParcelable carry a null through unchanged.
     */
    private com.zaltatro.android.common.entity.KGMusic music;

    /**
     * Starts idle (status 0) with an empty click info object, so getClickInfo is not null for ads
     * built here. Text, media and tracking fields stay null or zero until set.
     */
    public SimpleAudioAdInfo(int adType) {
        isLongAudio = false;
        clickInfo = new SimpleAudioAdClickInfo();
        this.adType = adType;
    }


    /**
     * Reads must follow writeToParcel exactly, field for field and type for type; a missing or
     * reordered read shifts every later value. Each boolean comes back from a byte, with any
     * nonzero byte meaning true.
     */
    protected SimpleAudioAdInfo(Parcel parcel) {
        isLongAudio = false;
        this.status = 0;
        this.requestId = parcel.readString();
        this.adId = parcel.readInt();
        this.showAdMark = parcel.readByte() != 0;
        this.showWifiLoad = parcel.readByte() != 0;
        this.playbarIcon = parcel.readString();
        this.playbarText = parcel.readString();
        this.adTitle = parcel.readString();
        this.advertiser = parcel.readString();
        this.playPageSkinText = parcel.readString();
        this.playPageIcon = parcel.readString();
        this.recycleValidTime = parcel.readLong();
        this.recycleDuration = parcel.readLong();
        this.recycleAdTitle = parcel.readString();
        this.recycleAdvertiser = parcel.readString();
        this.recycleIcon = parcel.readString();
        this.mediaFiles = parcel.readString();
        this.mediaFilesDuration = parcel.readLong();
        this.mediaFilesSkinOffset = parcel.readLong();
        this.mediaType = parcel.readInt();
        this.lockScreenIcon = parcel.readString();
        this.notificationIcon = parcel.readString();
        this.mediaFilesLocalPath = parcel.readString();
        // Passing the class's own loader lets the nested Parcelable class be found when
        // unmarshalling. A null written on the other side comes back as null, so clickInfo can be
        // null after unparcelling.
        this.clickInfo = ((SimpleAudioAdClickInfo) parcel.readParcelable(SimpleAudioAdClickInfo.class.getClassLoader()));
        this.trackingEntity = ((AudioAdTrackingEntity) parcel.readParcelable(AudioAdTrackingEntity.class.getClassLoader()));
        this.clickUrl = parcel.readString();
        this.extraInfo = parcel.readString();
        this.adType = parcel.readInt();
        // The parcelled status and long-audio flag replace the defaults set at the top of this
        // constructor.
        this.status = parcel.readInt();
        this.isLongAudio = parcel.readByte() != 0;
        this.position = parcel.readInt();
        // Last read, matching the last write in writeToParcel.
        this.music = parcel.readParcelable(com.zaltatro.android.common.entity.KGMusic.class.getClassLoader());
    }

    /** The song that the ad plays before. */
    public void setMusic(com.zaltatro.android.common.entity.KGMusic music) {
        this.music = music;
    }

    /** Where the ad plays, as the ad server gives it. */
    public void setPosition(int position) {
        this.position = position;
    }


    public void setLongAudio(boolean longAudio) {
        isLongAudio = longAudio;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read in the Parcel constructor at the same position, or
     * every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeInt(this.adId);
        // Booleans go out as a single byte, 1 or 0, which the constructor turns back with a
        // nonzero test.
        dest.writeByte((byte) (this.showAdMark ? 1 : 0));
        dest.writeByte((byte) (this.showWifiLoad ? 1 : 0));
        dest.writeString(this.playbarIcon);
        dest.writeString(this.playbarText);
        dest.writeString(this.adTitle);
        dest.writeString(this.advertiser);
        dest.writeString(this.playPageSkinText);
        dest.writeString(this.playPageIcon);
        dest.writeLong(this.recycleValidTime);
        dest.writeLong(this.recycleDuration);
        dest.writeString(this.recycleAdTitle);
        dest.writeString(this.recycleAdvertiser);
        dest.writeString(this.recycleIcon);
        dest.writeString(this.mediaFiles);
        dest.writeLong(this.mediaFilesDuration);
        dest.writeLong(this.mediaFilesSkinOffset);
        dest.writeInt(this.mediaType);
        dest.writeString(this.lockScreenIcon);
        dest.writeString(this.notificationIcon);
        dest.writeString(this.mediaFilesLocalPath);
        // Nested objects pass on the same flags the caller gave.
        dest.writeParcelable(this.clickInfo, flags);
        dest.writeParcelable(this.trackingEntity, flags);
        dest.writeString(this.clickUrl);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.adType);
        dest.writeInt(this.status);
        dest.writeByte((byte) (this.isLongAudio ? 1 : 0));
        dest.writeInt(this.position);
        dest.writeParcelable(this.music, flags);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The four status checks are mutually exclusive, and a fresh object is idle.
     */
    public boolean isIdle() {
        return this.status == 0;
    }

    public boolean isLoading() {
        return this.status == 1;
    }

    public boolean isPlaying() {
        return this.status == 2;
    }

    public boolean isFinished() {
        return this.status == 3;
    }

    public boolean isBanner() {
        return this.adType == 1;
    }


    public boolean isSplash() {
        return this.adType == 2;
    }

    public boolean isLongAudio() {
        return isLongAudio;
    }

    /**
     * Not null for objects from the int constructor; after unparcelling it is whatever was
     * written, possibly null.
     */
    public SimpleAudioAdClickInfo getClickInfo() {
        return clickInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Joins advertiser and title with a spaced dash: advertiser A and title B give "A - B". A
     * missing part prints as null, as in "null - B".
     */
    public String getFullTitle() {
        return getAdvertiser() + " - " + getAdTitle();
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public boolean isShowAdMark() {
        return showAdMark;
    }

    public void setShowAdMark(boolean showAdMark) {
        this.showAdMark = showAdMark;
    }

    public boolean isShowWifiLoad() {
        return showWifiLoad;
    }

    public void setShowWifiLoad(boolean showWifiLoad) {
        this.showWifiLoad = showWifiLoad;
    }

    public String getMediaFilesLocalPath() {
        return mediaFilesLocalPath;
    }

    public void setMediaFilesLocalPath(String mediaFilesLocalPath) {
        this.mediaFilesLocalPath = mediaFilesLocalPath;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getPlaybarIcon() {
        return playbarIcon;
    }

    public void setPlaybarIcon(String playbarIcon) {
        this.playbarIcon = playbarIcon;
    }


    public void setPlaybarText(String playbarText) {
        this.playbarText = playbarText;
    }


    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setPlayPageSkinText(String playPageSkinText) {
        this.playPageSkinText = playPageSkinText;
    }

    public String getPlayPageIcon() {
        return playPageIcon;
    }

    public void setPlayPageIcon(String playPageIcon) {
        this.playPageIcon = playPageIcon;
    }

    public void setRecycleValidTime(long recycleValidTime) {
        this.recycleValidTime = recycleValidTime;
    }

    public long getRecycleDuration() {
        return recycleDuration;
    }

    public void setRecycleDuration(long recycleDuration) {
        this.recycleDuration = recycleDuration;
    }

    public String getRecycleAdTitle() {
        return recycleAdTitle;
    }

    public void setRecycleAdTitle(String recycleAdTitle) {
        this.recycleAdTitle = recycleAdTitle;
    }

    public String getRecycleAdvertiser() {
        return recycleAdvertiser;
    }

    public void setRecycleAdvertiser(String recycleAdvertiser) {
        this.recycleAdvertiser = recycleAdvertiser;
    }

    public String getRecycleIcon() {
        return recycleIcon;
    }

    public void setRecycleIcon(String recycleIcon) {
        this.recycleIcon = recycleIcon;
    }

    public String getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(String mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public long getMediaFilesDuration() {
        return mediaFilesDuration;
    }

    public void setMediaFilesDuration(long mediaFilesDuration) {
        this.mediaFilesDuration = mediaFilesDuration;
    }

    public long getMediaFilesSkinOffset() {
        return mediaFilesSkinOffset;
    }

    public void setMediaFilesSkinOffset(long mediaFilesSkinOffset) {
        this.mediaFilesSkinOffset = mediaFilesSkinOffset;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * True only when mediaType is 2.
     */
    public boolean isMediaTypeTwo() {
        return mediaType == 2;
    }

    public String getLockScreenIcon() {
        return lockScreenIcon;
    }

    public void setLockScreenIcon(String lockScreenIcon) {
        this.lockScreenIcon = lockScreenIcon;
    }

    public String getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(String notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    /**
     * Null until set; the int constructor leaves it unset.
     */
    public AudioAdTrackingEntity getTrackingEntity() {
        return trackingEntity;
    }

    public void setTrackingEntity(AudioAdTrackingEntity trackingEntity) {
        this.trackingEntity = trackingEntity;
    }

    /**
     * Lists the ad's text, icon, media and recycle fields plus id and flags. Click info, tracking,
     * click url, extra info, type, status, position and music are left out. Some labels differ in
     * case from the field names, such as requestID.
     */
    @Override
    public String toString() {
        return "SimpleAudioAdInfo{"
                + "requestID='" + requestId + '\''
                + ", adId=" + adId
                + ", isLongAudio=" + isLongAudio
                + ", showAdMark=" + showAdMark
                + ", showWifiLoad=" + showWifiLoad
                + ", playbarIcon='" + playbarIcon + '\''
                + ", playbarText='" + playbarText + '\''
                + ", adTitle='" + adTitle + '\''
                + ", advertiser='" + advertiser + '\''
                + ", playPageSkinText='" + playPageSkinText + '\''
                + ", playPageIcon='" + playPageIcon + '\''
                + ", recycleValidTime=" + recycleValidTime
                + ", recycleDuration=" + recycleDuration
                + ", recycleADTitle='" + recycleAdTitle + '\''
                + ", recycleAdvertiser='" + recycleAdvertiser + '\''
                + ", recycleIcon='" + recycleIcon + '\''
                + ", mediaFiles='" + mediaFiles + '\''
                + ", mediaFilesDuration=" + mediaFilesDuration
                + ", mediaFilesSkinOffset=" + mediaFilesSkinOffset
                + ", lockScreenICon='" + lockScreenIcon + '\''
                + ", notificationIcon='" + notificationIcon + '\''
                + ", mediaFilesLocalFilePath='" + mediaFilesLocalPath + '\''
                + '}';
    }
}
