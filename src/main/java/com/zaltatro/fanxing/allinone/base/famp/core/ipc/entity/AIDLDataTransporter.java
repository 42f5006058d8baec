/*
 * Wraps a single value of one of nine kinds so it can cross Binder as a Parcelable. The Object
 * constructor picks a type tag, writeToParcel writes the tag followed by that kind's payload, and
 * readFromParcel reads the tag and then the matching payload, so both sides must agree on the tag
 * numbers. getValue returns the stored value cast to whatever type the caller expects.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 数据传输容器
 *
 */

public class AIDLDataTransporter implements Parcelable {

    /**
     * 数据类型：字节
     */
    private static final int TYPE_BYTE = 1;

    /**
     * 数据类型：整型
     */
    private static final int TYPE_INT = 2;

    /**
     * 数据类型：浮点型
     */
    private static final int TYPE_FLOAT = 3;

    /**
     * 数据类型：双精度浮点型
     */
    private static final int TYPE_DOUBLE = 4;

    /**
     * 数据类型：布尔
     */
    private static final int TYPE_BOOLEAN = 5;

    /**
     * 数据类型：字符串
     */
    private static final int TYPE_STRING = 6;

    /**
     * 数据类型：支持序列化的对象
     */
    private static final int TYPE_PARCELABLE = 7;

    /**
     * 数据类型：支持序列化的对象
     */
    private static final int TYPE_SERIALIZABLE = 8;

    /**
     * Tag for IBinder values, written with writeStrongBinder so the receiver gets a reference to
     * the same Binder object.
     */
    private static final int TYPE_BINDER = 9;

    /**
     * Selects which one of the fields below holds the value; 0 means no value, and all other
     * fields stay null.
     */
    private int dataType;

    private Byte byteValue;

    private Integer intValue;

    private Float floatValue;

    private Double doubleValue;

    private Boolean booleanValue;

    private String stringValue;

    private Parcelable parcelableValue;

    private Serializable serializableValue;

    private IBinder binderValue;

    public AIDLDataTransporter() {
    }

    /**
     * Checks run in this order and the first match wins: a String is stored as TYPE_STRING even
     * though it is Serializable, an object that is both Parcelable and Serializable goes as
     * TYPE_PARCELABLE, and a Long, Short or Character, matched by no earlier case, falls to
     * TYPE_SERIALIZABLE. Null or an object matching nothing leaves dataType 0.
     */
    public AIDLDataTransporter(Object obj) {
        if (obj instanceof Byte) {
            dataType = TYPE_BYTE;
            byteValue = (Byte) obj;
        } else if (obj instanceof Integer) {
            dataType = TYPE_INT;
            intValue = (Integer) obj;
        } else if (obj instanceof Float) {
            dataType = TYPE_FLOAT;
            floatValue = (Float) obj;
        } else if (obj instanceof Double) {
            dataType = TYPE_DOUBLE;
            doubleValue = (Double) obj;
        } else if (obj instanceof Boolean) {
            dataType = TYPE_BOOLEAN;
            booleanValue = (Boolean) obj;
        } else if (obj instanceof String) {
            dataType = TYPE_STRING;
            stringValue = (String) obj;
        } else if (obj instanceof Parcelable) {
            dataType = TYPE_PARCELABLE;
            parcelableValue = (Parcelable) obj;
        } else if (obj instanceof Serializable) {
            dataType = TYPE_SERIALIZABLE;
            serializableValue = (Serializable) obj;
        } else if (obj instanceof IBinder) {
            dataType = TYPE_BINDER;
            binderValue = (IBinder) obj;
        }
    }

    /**
     * Used by CREATOR; fills the fields straight from the parcel.
     */
    protected AIDLDataTransporter(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order; the proxy side of
     * MpAidlCallback also calls it to read a returned value back into an existing instance.
     */
    public void readFromParcel(Parcel in) {
        dataType = in.readInt();
        switch (dataType) {
            case TYPE_BYTE:
                byteValue = in.readByte();
                break;
            case TYPE_INT:
                intValue = in.readInt();
                break;
            case TYPE_FLOAT:
                floatValue = in.readFloat();
                break;
            case TYPE_DOUBLE:
                doubleValue = in.readDouble();
                break;
            case TYPE_BOOLEAN:
                // Booleans travel as an int: 1 is true and any other value is false.
                booleanValue = in.readInt() == 1;
                break;
            case TYPE_STRING:
                stringValue = in.readString();
                break;
            case TYPE_PARCELABLE:
                // The Parcelable's class must be loadable by this class's class loader on the
                // receiving side.
                parcelableValue = in.readParcelable(getClass().getClassLoader());
                break;
            case TYPE_SERIALIZABLE:
                serializableValue = in.readSerializable();
                break;
            case TYPE_BINDER:
                binderValue = in.readStrongBinder();
                break;
            // Tag 0 or an unknown tag: no payload is read, so getValue will return null.
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag goes first so readFromParcel knows which payload follows.
        dest.writeInt(dataType);
        switch (dataType) {
            case TYPE_BYTE:
                dest.writeByte(byteValue);
                break;
            case TYPE_INT:
                dest.writeInt(intValue);
                break;
            case TYPE_FLOAT:
                dest.writeFloat(floatValue);
                break;
            case TYPE_DOUBLE:
                dest.writeDouble(doubleValue);
                break;
            case TYPE_BOOLEAN:
                dest.writeInt(booleanValue ? 1 : 0);
                break;
            case TYPE_STRING:
                dest.writeString(stringValue);
                break;
            case TYPE_PARCELABLE:
                dest.writeParcelable(parcelableValue, flags);
                break;
            case TYPE_SERIALIZABLE:
                dest.writeSerializable(serializableValue);
                break;
            case TYPE_BINDER:
                dest.writeStrongBinder(binderValue);
                break;
            // Tag 0 writes only the tag itself.
            default:
                break;
        }
    }

    /**
     * The cast is unchecked, so a wrong expected type fails with ClassCastException at the
     * caller's assignment rather than here, for example an Integer assigned to a String.
     */
    public <T> T getValue() {
        switch (dataType) {
            case TYPE_BYTE:
                return (T) byteValue;
            case TYPE_INT:
                return (T) intValue;
            case TYPE_FLOAT:
                return (T) floatValue;
            case TYPE_DOUBLE:
                return (T) doubleValue;
            case TYPE_BOOLEAN:
                return (T) booleanValue;
            case TYPE_STRING:
                return (T) stringValue;
            case TYPE_PARCELABLE:
                return (T) parcelableValue;
            case TYPE_SERIALIZABLE:
                return (T) serializableValue;
            case TYPE_BINDER:
                return (T) binderValue;
            default:
                return null;
        }
    }

    /**
     * Required by the Parcelable contract; MpAidlCallback.Stub calls createFromParcel to rebuild
     * an instance from incoming call data.
     */
    public static final Creator<AIDLDataTransporter> CREATOR = new Creator<AIDLDataTransporter>() {
        @Override
        public AIDLDataTransporter createFromParcel(Parcel in) {
            return new AIDLDataTransporter(in);
        }

        @Override
        public AIDLDataTransporter[] newArray(int size) {
            return new AIDLDataTransporter[size];
        }
    };

}
