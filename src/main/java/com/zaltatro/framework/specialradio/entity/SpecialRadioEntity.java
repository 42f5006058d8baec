/*
 * Holds one special radio channel: its type and id, display name, a reserved string, album audio
 * id, offset, final flag and user id, plus a current next-info and a queue of further next-infos.
 * The same state moves three ways: writeToParcel and the Parcel constructor carry the scalar
 * fields, the string list and the next-info in a fixed order; toJsonObject and fromJson persist
 * only the scalar fields; and the queue travels through none of them. Two entities count as the
 * same radio when type and radio id match, and getRadioKey joins those two values into one string.
 */
package com.zaltatro.framework.specialradio.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialRadioEntity implements Parcelable, Serializable {
    /**
     * Rebuilds entities from a Parcel by handing it to the protected Parcel constructor, which
     * reads the fields back in write order.
     */
    public static final Parcelable.Creator<SpecialRadioEntity> CREATOR = new Parcelable.Creator<SpecialRadioEntity>() {
        @Override
        public SpecialRadioEntity createFromParcel(Parcel parcel) {
            return new SpecialRadioEntity(parcel);
        }

        @Override
        public SpecialRadioEntity[] newArray(int i) {
            return new SpecialRadioEntity[i];
        }
    };
    private long albumAudioId;
    /**
     * Stored, parcelled and written to JSON as an int; only setIsFinal and fromJson change it, and
     * no getter reads it here.
     */
    private int isFinal;
    /**
     * String list that travels through the parcel and appears in toString, but is not written to
     * or read from JSON.
     */
    private ArrayList<String> mHashSet;
    private SpecialRadioNextInfo mNextInfo;
    /**
     * Stays null until setNextQueue receives a non-empty queue; it is neither parcelled nor
     * written to JSON.
     */
    private Queue<SpecialRadioNextInfo> mNextQueue;
    private int offset;
    private String radioId;
    private String reserved;
    private String specialRadioName;
    private String specialRadioType;
    /**
     * Set only by the Parcel constructor and fromJson; no setter exposes it.
     */
    private long userId;

    public SpecialRadioEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Queue<SpecialRadioNextInfo> getNextQueue() {
        return this.mNextQueue;
    }

    // Appends to the existing queue rather than replacing it.
    public void setNextQueue(Queue<SpecialRadioNextInfo> queue) {
        // Null or empty input leaves the queue as it was, so mNextQueue stays null until the first
        // non-empty queue arrives; the ConcurrentLinkedQueue made then takes offers and polls from
        // several threads without locking.
        if (queue != null) {
            if (queue.size() > 0) {
                if (this.mNextQueue == null) {
                    this.mNextQueue = new ConcurrentLinkedQueue<>();
                }
                this.mNextQueue.addAll(queue);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field reads shifted data. mNextQueue is not restored
     * and stays null.
     */
    protected SpecialRadioEntity(Parcel parcel) {
        this.specialRadioType = parcel.readString();
        this.radioId = parcel.readString();
        this.specialRadioName = parcel.readString();
        this.reserved = parcel.readString();
        this.albumAudioId = parcel.readLong();
        this.offset = parcel.readInt();
        this.isFinal = parcel.readInt();
        this.userId = parcel.readLong();
        this.mHashSet = parcel.createStringArrayList();
        this.mNextInfo = (SpecialRadioNextInfo) parcel.readParcelable(SpecialRadioNextInfo.class.getClassLoader());
    }

    public SpecialRadioNextInfo getNextInfo() {
        return this.mNextInfo;
    }

    public void setNextInfo(SpecialRadioNextInfo specialRadioNextInfo) {
        this.mNextInfo = specialRadioNextInfo;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int i) {
        this.offset = i;
    }

    public String getType() {
        return this.specialRadioType;
    }

    public void setType(String str) {
        this.specialRadioType = str;
    }

    public String getRadioId() {
        return this.radioId;
    }

    public void setRadioId(String str) {
        this.radioId = str;
    }

    public String getName() {
        return this.specialRadioName;
    }

    public void setName(String str) {
        this.specialRadioName = str;
    }

    public long getAlbumAudioId() {
        return this.albumAudioId;
    }

    public void setAlbumAudioId(long j) {
        this.albumAudioId = j;
    }

    public void setIsFinal(int i) {
        this.isFinal = i;
    }

    public String getReserved() {
        // Never returns null: a null or empty reserved value comes back as an empty string.
        return TextUtils.isEmpty(this.reserved) ? "" : this.reserved;
    }

    public void setReserved(String str) {
        this.reserved = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is the contract with the Parcel constructor: four strings, long, two ints,
        // long, the string list, then the next-info.
        parcel.writeString(this.specialRadioType);
        parcel.writeString(this.radioId);
        parcel.writeString(this.specialRadioName);
        parcel.writeString(this.reserved);
        parcel.writeLong(this.albumAudioId);
        parcel.writeInt(this.offset);
        parcel.writeInt(this.isFinal);
        parcel.writeLong(this.userId);
        parcel.writeStringList(this.mHashSet);
        parcel.writeParcelable(this.mNextInfo, i);
    }

    @Override
    public String toString() {
        return "SpecialRadioEntity{specialRadioType='" + this.specialRadioType + "', specialRadioId='" + this.radioId + "', specialRadioName='" + this.specialRadioName + "', albumAudioId=" + this.albumAudioId + ", offset=" + this.offset + ", reserved=" + this.reserved + ", isfinal=" + this.isFinal + ", userid=" + this.userId + ", hashSet=" + this.mHashSet + ", specialRadioNextInfo=" + this.mNextInfo + '}';
    }

    /**
     * Builds the persisted form from the scalar fields only; mHashSet, mNextInfo and the queue are
     * left out. A JSONException is printed and the object built so far is still returned, so
     * callers never see an exception.
     */
    public JSONObject toJsonObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("specialRadioType", this.specialRadioType);
            jSONObject.put("specialRadioId", this.radioId);
            jSONObject.put("specialRadioName", this.specialRadioName);
            jSONObject.put("albumAudioId", this.albumAudioId);
            jSONObject.put("offset", this.offset);
            jSONObject.put("isfinal", this.isFinal);
            jSONObject.put("userid", this.userId);
            // Reserved is written only when non-empty, which fromJson matches by reading it with
            // an empty default.
            if (!TextUtils.isEmpty(this.reserved)) {
                jSONObject.put("reserved", this.reserved);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Every key except reserved is read with a get method, so a missing or mistyped key throws
     * JSONException and leaves the entity partly filled; fields set before the failing key keep
     * their new values.
     */
    public void fromJson(JSONObject jSONObject) throws JSONException {
        this.specialRadioType = jSONObject.getString("specialRadioType");
        this.radioId = jSONObject.getString("specialRadioId");
        this.specialRadioName = jSONObject.getString("specialRadioName");
        this.reserved = jSONObject.optString("reserved", "");
        this.albumAudioId = jSONObject.getLong("albumAudioId");
        this.offset = jSONObject.getInt("offset");
        this.isFinal = jSONObject.getInt("isfinal");
        this.userId = jSONObject.getLong("userid");
    }

    public boolean isSameRadio(SpecialRadioEntity specialRadioEntity) {
        // A null argument gives false. TextUtils.equals treats two nulls as equal, so entities
        // with null type and null id match; name, offset and the other fields are ignored.
        return (specialRadioEntity != null && TextUtils.equals(this.specialRadioType, specialRadioEntity.getType())) && TextUtils.equals(this.radioId, specialRadioEntity.getRadioId());
    }

    public String getRadioKey() {
        // Radio id comes first, then type: id "12" with type "singer" gives "12singer".
        return RadioUiHelper.joinStrings(this.radioId, this.specialRadioType);
    }
}
