/*
 * A Parcelable holder for the interception dialog's inputs, so they can travel as an Intent extra
 * to the intercept web activity. Most setters return this for chaining. setHash, setSource,
 * setChannel and setTimestamp return void, so they cannot sit inside a chain. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.zaltatro.framework.musicfees.feefront;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 *   @文件描述：收费前置拦截弹窗的参数实体类
 * </pre>
 */
public class FeeFrontInterceptDialogEntity implements Parcelable {

  /**
   * Parcelled as a single byte, 1 for true and 0 for false.
   */
  private boolean closeable;
  private int feeType;
  private boolean trial;
  /**
   * FeeFrontInterceptDialogUtils stores the fee tip text here and passes it on as the intercept
   * dialog text, so the value is not always a URL.
   */
  private String bannerUrl;
  private String songName;
  private String singerName;
  private String title;
  private String subtitle;
  private int moduleId;
  private long songId;
  private long timestamp;
  /**
   * Zero is the default. jumpToVipPage treats 0 as "use the global user-id tail list" and any
   * other value as a key into the per-channel tail map.
   */
  private int channel = 0;
  private String hash;
  private int source;

  public FeeFrontInterceptDialogEntity() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: two flag bytes, three ints, two strings, two
   * longs, then three strings. Any nonzero byte gives true. A new field must be added at the same
   * position in both methods, or every later field is read from the wrong bytes.
   */
  protected FeeFrontInterceptDialogEntity(Parcel in) {
    closeable = in.readByte() != 0;
    trial = in.readByte() != 0;
    feeType = in.readInt();
    channel = in.readInt();
    moduleId = in.readInt();
    bannerUrl = in.readString();
    songName = in.readString();
    songId = in.readLong();
    timestamp = in.readLong();
    singerName = in.readString();
    title = in.readString();
    subtitle = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (closeable ? 1 : 0));
    dest.writeByte((byte) (trial ? 1 : 0));
    dest.writeInt(feeType);
    dest.writeInt(channel);
    dest.writeInt(moduleId);
    dest.writeString(bannerUrl);
    dest.writeString(songName);
    dest.writeLong(songId);
    dest.writeLong(timestamp);
    dest.writeString(singerName);
    dest.writeString(title);
    dest.writeString(subtitle);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Required by Parcelable. Android uses it to rebuild single instances and arrays when the extra
   * is read back.
   */
  public static final Creator<FeeFrontInterceptDialogEntity> CREATOR = new Creator<FeeFrontInterceptDialogEntity>() {
    @Override
    public FeeFrontInterceptDialogEntity createFromParcel(Parcel in) {
      return new FeeFrontInterceptDialogEntity(in);
    }

    @Override
    public FeeFrontInterceptDialogEntity[] newArray(int size) {
      return new FeeFrontInterceptDialogEntity[size];
    }
  };

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public int getSource() {
    return source;
  }

  public void setSource(int source) {
    this.source = source;
  }

  public boolean isTrial() {
    return trial;
  }

  public int getChannel() {
    return channel;
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  public FeeFrontInterceptDialogEntity setTrial(boolean trial) {
    this.trial = trial;
    return this;
  }

  public String getSongName() {
    return songName;
  }

  public FeeFrontInterceptDialogEntity setSongName(String songName) {
    this.songName = songName;
    return this;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public long getSongId() {
    return songId;
  }

  public FeeFrontInterceptDialogEntity setSongId(long songId) {
    this.songId = songId;
    return this;
  }

  public String getSingerName() {
    return singerName;
  }

  public FeeFrontInterceptDialogEntity setSingerName(String singerName) {
    this.singerName = singerName;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public FeeFrontInterceptDialogEntity setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public FeeFrontInterceptDialogEntity setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public boolean isCloseable() {
    return closeable;
  }

  public int getFeeType() {
    return feeType;
  }

  public int getModuleId() {
    return moduleId;
  }

  public String getBannerUrl() {
    return bannerUrl;
  }

  public FeeFrontInterceptDialogEntity setFeeType(int feeType) {
    this.feeType = feeType;
    return this;
  }

  public FeeFrontInterceptDialogEntity setModuleId(int moduleId) {
    this.moduleId = moduleId;
    return this;
  }

  public FeeFrontInterceptDialogEntity setCloseable(boolean closeable) {
    this.closeable = closeable;
    return this;
  }

  public FeeFrontInterceptDialogEntity setBannerUrl(String bannerUrl) {
    this.bannerUrl = bannerUrl;
    return this;
  }
}
