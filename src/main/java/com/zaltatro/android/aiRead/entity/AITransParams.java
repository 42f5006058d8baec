/*
 * Parcelable holder for voice and text-conversion settings plus a transId, audioUrl and text. The
 * default constructor sets starting values and then passes itself to
 * TransParamsHelper.applyDefaultParams with VoiceConfig.defaultVoice, so those defaults can
 * override the values set here. Parceling writes and reads the eleven fields in one fixed order.
 */
package com.zaltatro.android.aiRead.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.aiRead.config.TransParamsHelper;
import com.zaltatro.android.aiRead.config.VoiceConfig;

public class AITransParams implements Parcelable {

    public int voiceType = 1;
    public int speedLevel = 1;

    public String voiceName;
    public int volume;
    public int pitch;
    public int tone;
    public int emotion;
    public String transId;
    public String audioUrl;
    public String text;
    public int lang = 1;

    public AITransParams() {
        voiceName = VoiceConfig.voiceIds[0];
        volume = 5;
        pitch = 5;
        tone = 5;
        emotion = 3;
        TransParamsHelper.applyDefaultParams(VoiceConfig.defaultVoice, this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added on one side must
     * take the same position on the other, or later values are read into the wrong fields.
     */
    protected AITransParams(Parcel in) {
        this.transId = in.readString();
        this.voiceType = in.readInt();
        this.speedLevel = in.readInt();
        this.voiceName = in.readString();
        this.volume = in.readInt();
        this.pitch = in.readInt();
        this.tone = in.readInt();
        this.emotion = in.readInt();
        this.audioUrl = in.readString();
        this.text = in.readString();
        this.lang = in.readInt();
    }

    /**
     * Copies only transId, voiceName, volume, pitch and tone; every other field comes from the
     * default constructor, so a source with emotion 7 yields a copy with the default emotion
     * instead.
     */
    public AITransParams copy() {
        AITransParams ret = new AITransParams();
        ret.transId = this.transId;
        ret.voiceName = this.voiceName;
        ret.volume = this.volume;
        ret.pitch = this.pitch;
        ret.tone = this.tone;
        return ret;
    }

    public static final Creator<AITransParams> CREATOR = new Creator<AITransParams>() {
        @Override
        public AITransParams createFromParcel(Parcel in) {
            return new AITransParams(in);
        }

        @Override
        public AITransParams[] newArray(int size) {
            return new AITransParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.transId);
        parcel.writeInt(this.voiceType);
        parcel.writeInt(this.speedLevel);
        parcel.writeString(this.voiceName);
        parcel.writeInt(this.volume);
        parcel.writeInt(this.pitch);
        parcel.writeInt(this.tone);
        parcel.writeInt(this.emotion);
        parcel.writeString(this.audioUrl);
        parcel.writeString(this.text);
        parcel.writeInt(this.lang);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
