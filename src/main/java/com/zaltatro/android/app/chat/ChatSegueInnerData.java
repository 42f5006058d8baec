/*
 * A Parcelable record of a work shared into chat: uid, id, hash, cover URL, description, type,
 * song id and name. writeToParcel and the Parcel constructor go through these fields in the same
 * fixed order. Parcel keeps no field names, so that order is the whole format. CREATOR rebuilds
 * instances from the stream, and the nested Builder collects the same eight values through chained
 * setters.
 */
package com.zaltatro.android.app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class ChatSegueInnerData
  implements Parcelable, PtcBaseEntity
{
  public long opus_uid;
  public String opus_id;
  public String opus_hash;
  public String cover_url;
  public String descr;
  public int type;
  public int songId;
  public String opus_name;
  
  /**
   * The order of these writes is the wire format. Adding or moving a field needs the same change
   * in the Parcel constructor, or each later read gets the wrong value or type.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeLong(this.opus_uid);
    paramParcel.writeString(this.opus_id);
    paramParcel.writeString(this.opus_hash);
    paramParcel.writeString(this.cover_url);
    paramParcel.writeString(this.descr);
    paramParcel.writeInt(this.type);
    paramParcel.writeInt(this.songId);
    paramParcel.writeString(this.opus_name);
  }
  
  public static final Parcelable.Creator<ChatSegueInnerData> CREATOR = new Parcelable.Creator<ChatSegueInnerData>()
  {
    public ChatSegueInnerData createFromParcel(Parcel paramParcel)
    {
      return new ChatSegueInnerData(paramParcel);
    }
    
    public ChatSegueInnerData[] newArray(int paramInt)
    {
      return new ChatSegueInnerData[paramInt];
    }
  };
  
  public int describeContents()
  {
    return 0;
  }
  
  public ChatSegueInnerData() {}
  
  /**
   * Reads in exactly the order writeToParcel wrote: one long, four strings, two ints, then the
   * name string.
   */
  protected ChatSegueInnerData(Parcel paramParcel)
  {
    this.opus_uid = paramParcel.readLong();
    this.opus_id = paramParcel.readString();
    this.opus_hash = paramParcel.readString();
    this.cover_url = paramParcel.readString();
    this.descr = paramParcel.readString();
    this.type = paramParcel.readInt();
    this.songId = paramParcel.readInt();
    this.opus_name = paramParcel.readString();
  }
  
  /**
   * Debug text listing every field. String fields are wrapped in single quotes, so a null one
   * prints as 'null'.
   */
  public String toString()
  {
    return "ChatSegueInnerData{opus_uid=" + this.opus_uid + ", opus_id='" + this.opus_id + '\'' + ", opus_hash='" + this.opus_hash + '\'' + ", cover_url='" + this.cover_url + '\'' + ", descr='" + this.descr + '\'' + ", type=" + this.type + ", songId=" + this.songId + ", opus_name='" + this.opus_name + '\'' + '}';
  }
  
  /**
   * Holds the same eight values under camel-case names. The constructor is private, so instances
   * come only from create(), and each setter returns this so calls can be chained.
   */
  public static final class Builder
  {
    private long opusUid;
    private String opusId;
    private String opusHash;
    private String coverUrl;
    private String descr;
    private int type;
    private int songId;
    private String opusName;
    
    private Builder() {}
    
    public static Builder create()
    {
      return new Builder();
    }
    
    public Builder setOpusUid(long paramLong)
    {
      this.opusUid = paramLong;
      return this;
    }
    
    public Builder setOpusId(String paramString)
    {
      this.opusId = paramString;
      return this;
    }
    
    public Builder setOpusHash(String paramString)
    {
      this.opusHash = paramString;
      return this;
    }
    
    public Builder setCoverUrl(String paramString)
    {
      this.coverUrl = paramString;
      return this;
    }
    
    public Builder setDescr(String paramString)
    {
      this.descr = paramString;
      return this;
    }
    
    public Builder setType(int paramInt)
    {
      this.type = paramInt;
      return this;
    }
    
    public Builder setSongId(int paramInt)
    {
      this.songId = paramInt;
      return this;
    }
    
    public Builder setOpusName(String paramString)
    {
      this.opusName = paramString;
      return this;
    }
  }
}
