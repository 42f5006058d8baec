/*
 * Holds one numbered payload and turns it into a wire frame: two ints, the payload length and then
 * the sequence, followed by the payload bytes. It is also Parcelable, but only sequence and
 * payload go into the parcel; type is not written, so an entity rebuilt by CREATOR has type 0.
 */
package com.zaltatro.datacollect.bi.senter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.datacollect.net.ByteUtil;

/**
 * 客户端与服务端载体
 */

public class CsccEntity implements Parcelable {

    private CsccEntity() {
    }

    /**
     * 数据包分隔格式为 长度 标识 数据
     */
    int type = 0;

    public CsccEntity(int sequence, byte[] packet, int type) {
        this.sequence = sequence;
        this.payload = packet;
        this.type = type;
    }

    int sequence;

    private byte[] payload;

    public byte[] serialize() {
        return buildFrame();
    }

    private byte[] buildFrame() {
        byte[] body = payload;
        // For a 3-byte payload with sequence 7 the prefix holds 3 then 7; payload must be non-null
        // or body.length throws.
        byte[] identifier = encodeLength(body.length);
        byte[] payload = new byte[identifier.length + body.length];
        System.arraycopy(identifier, 0, payload, 0, identifier.length);
        System.arraycopy(body, 0, payload, identifier.length, body.length);
        return payload;
    }

    /**
     * Appends the given number and then this.sequence, so the prefix is two ByteUtil int encodings
     * long.
     */
    private byte[] encodeLength(int number) {
        byte[] result = new byte[0];
        result = ByteUtil.appendInt(result, number);
        result = ByteUtil.appendInt(result, this.sequence);
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.sequence);
        parcel.writeByteArray(this.payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Parcelable.Creator<CsccEntity> CREATOR = new Parcelable.Creator<CsccEntity>() {

        @Override
        public CsccEntity createFromParcel(Parcel source) {
            CsccEntity entity = new CsccEntity();
            entity.sequence = source.readInt();
            entity.payload = source.createByteArray();
            return entity;
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };
}
