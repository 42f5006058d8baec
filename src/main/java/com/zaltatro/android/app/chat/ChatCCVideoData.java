/*
 * A Parcelable chat message that carries a CCVideoInfo payload with its alert text and message
 * type. writeToParcel and the Parcel constructor must keep the same order: msgtype, alert, then
 * data. Parcel values are read back by position, so a mismatch would misread every later field.
 * Android uses CREATOR to rebuild instances.
 */
package com.zaltatro.android.app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class ChatCCVideoData
  implements Parcelable, PtcBaseEntity
{
  public CCVideoInfo data;
  public String alert;
  public int msgtype;
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.msgtype);
    paramParcel.writeString(this.alert);
    paramParcel.writeParcelable(this.data, paramInt);
  }
  
  public static final Parcelable.Creator<ChatCCVideoData> CREATOR = new Parcelable.Creator<ChatCCVideoData>()
  {
    public ChatCCVideoData createFromParcel(Parcel paramParcel)
    {
      return new ChatCCVideoData(paramParcel);
    }
    
    public ChatCCVideoData[] newArray(int paramInt)
    {
      return new ChatCCVideoData[paramInt];
    }
  };
  
  public int describeContents()
  {
    return 0;
  }
  
  public ChatCCVideoData() {}
  
  protected ChatCCVideoData(Parcel paramParcel)
  {
    this.msgtype = paramParcel.readInt();
    this.alert = paramParcel.readString();
    // The class loader of CCVideoInfo is passed so readParcelable can resolve the nested type; a
    // null written by writeParcelable comes back as null.
    this.data = ((CCVideoInfo)paramParcel.readParcelable(CCVideoInfo.class.getClassLoader()));
  }
}
