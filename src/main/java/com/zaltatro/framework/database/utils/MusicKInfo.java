/*
 * Identifies a music item by one of four keys in a fixed priority: a positive mixId, else the hash
 * value, else the file path, else the display name. String keys are compared without regard to
 * case. hashCode and equals both follow that order. The same four fields travel through Parcel,
 * Java serialization and JSON, with the keys mixId, hashvalue, filepath and displayname.
 */
package com.zaltatro.framework.database.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.entity.FileFavKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicKInfo implements Parcelable, Serializable {
   private long mixId;
   private String hashValue;
   private String filePath;
   private String displayName;
   /**
    * Reads the fields in the order writeToParcel writes them; Java evaluates constructor arguments
    * left to right, so the reads line up with mixId, hashValue, filePath and displayName.
    */
   public static final Creator<MusicKInfo> CREATOR = new Creator<MusicKInfo>() {
      @Override
      public MusicKInfo createFromParcel(Parcel parcel) {
         return new MusicKInfo(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString());
      }

      @Override
      public MusicKInfo[] newArray(int size) {
         return new MusicKInfo[size];
      }
   };

   public MusicKInfo() {
   }

   public MusicKInfo(long mixId, String hashValue, String filePath, String displayName) {
      this.mixId = mixId;
      this.hashValue = hashValue;
      this.filePath = filePath;
      this.displayName = displayName;
   }

   public long getMixId() {
      return this.mixId;
   }

   public String getHashValue() {
      return this.hashValue;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public String getFilePath() {
      return this.filePath;
   }

   /**
    * Seeds with 17 * 31 = 527 and adds the hash of the first key present. Example: mixId 5 gives
    * 527 + hashLong(5) = 527 + 5 = 532. String keys are lower-cased, so values that differ only in
    * case hash alike, matching equalsIgnoreCase in equals.
    */
   @Override
   public int hashCode() {
      byte result = 17;
      int result1 = result * 31;
      if(this.mixId > 0L) {
         result1 += hashLong(this.mixId);
      } else if(!TextUtils.isEmpty(this.hashValue)) {
         result1 += this.hashValue.toLowerCase().hashCode();
      } else if(!TextUtils.isEmpty(this.filePath)) {
         result1 += this.filePath.toLowerCase().hashCode();
      } else {
         if(TextUtils.isEmpty(this.displayName)) {
            // With no key at all the identity hash is used; equals then treats the object as equal
            // only to itself.
            return super.hashCode();
         }

         result1 += this.displayName.toLowerCase().hashCode();
      }

      return result1;
   }

   /**
    * Once either object has a positive mixId, the two are compared by mixId alone, so mixId 5 and
    * mixId 0 differ even if their hash values match. Otherwise the first non-empty string key of
    * this object decides, compared case-insensitively with the same field of the other object.
    */
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o == null) {
         return false;
      } else if(this.getClass() != o.getClass()) {
         return false;
      } else if(o instanceof MusicKInfo) {
         MusicKInfo info = (MusicKInfo)o;
         if(this.mixId <= 0L && info.getMixId() <= 0L) {
            if(this.mixId <= 0L && info.getMixId() <= 0L && !TextUtils.isEmpty(this.hashValue)) {
               return this.hashValue.equalsIgnoreCase(info.getHashValue());
            } else if(!TextUtils.isEmpty(this.filePath)) {
               return this.filePath.equalsIgnoreCase(info.getFilePath());
            } else if(!TextUtils.isEmpty(this.displayName)) {
               return this.displayName.equalsIgnoreCase(info.getDisplayName());
            } else {
               return false;
            }
         } else {
            return this.mixId == info.getMixId();
         }
      } else {
         return super.equals(o);
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * The write order here must match the read order in CREATOR; changing one requires changing the
    * other.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.mixId);
      dest.writeString(this.hashValue);
      dest.writeString(this.filePath);
      dest.writeString(this.displayName);
   }

   @Override
   public String toString() {
      return "MusicKInfo{mixId=" + this.mixId + ", hashvalue=\'" + this.hashValue + '\'' + ", filepath=\'" + this.filePath + '\'' + ", displayname=\'" + this.displayName + '\'' + '}';
   }

   public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("mixId", this.mixId);
         jsonObject.put("hashvalue", this.hashValue);
         jsonObject.put("filepath", this.filePath);
         jsonObject.put("displayname", this.displayName);
      } catch (JSONException e) {
         DebugLog.logException(e);
      }

      return jsonObject;
   }

   /**
    * Returns null for a null, empty or malformed string. Absent keys come back from optLong and
    * optString as 0 and empty strings, which hashCode and equals treat as unset.
    */
   public static MusicKInfo fromJson(String jsonString) {
      if(!TextUtils.isEmpty(jsonString)) {
         try {
            JSONObject jsonObject = new JSONObject(jsonString);
            MusicKInfo info = new MusicKInfo();
            info.mixId = jsonObject.optLong("mixId");
            info.hashValue = jsonObject.optString("hashvalue");
            info.filePath = jsonObject.optString("filepath");
            info.displayName = jsonObject.optString("displayname");
            return info;
         } catch (JSONException e) {
            DebugLog.logException(e);
         }
      }

      return null;
   }

   /**
    * Uses the same field mapping as the string overload, for an object that is already parsed;
    * only a null argument yields null.
    */
   public static MusicKInfo fromJson(JSONObject jsonObject) {
      if(jsonObject != null) {
         MusicKInfo info = new MusicKInfo();
         info.mixId = jsonObject.optLong("mixId");
         info.hashValue = jsonObject.optString("hashvalue");
         info.filePath = jsonObject.optString("filepath");
         info.displayName = jsonObject.optString("displayname");
         return info;
      } else {
         return null;
      }
   }

   /**
    * Folds the upper 32 bits into the lower ones before the int cast, as Long.hashCode does.
    * Example: 2^32 + 2 gives (2^32 + 2) ^ 1 = 2^32 + 3, which casts to 3.
    */
   public static int hashLong(long value) {
      return (int)(value ^ value >>> 32);
   }
}
