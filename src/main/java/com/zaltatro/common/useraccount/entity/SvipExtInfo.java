package com.zaltatro.common.useraccount.entity;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The super-VIP details that a user entity carries besides its own fields: type, level and score.
 * Subclasses write them into their JSON with toJson and read them back with parseToBean.
 */
public class SvipExtInfo implements Serializable {
    private int svipType;
    private int svipLevel;
    private int svipScore;

    /** The super-VIP details of this entity, which are its own fields. */
    public SvipExtInfo getSVIPExtInfo() {
        return this;
    }

    public int getSvipType() {
        return svipType;
    }

    public void setSvipType(int svipType) {
        this.svipType = svipType;
    }

    public int getSvipLevel() {
        return svipLevel;
    }

    public void setSvipLevel(int svipLevel) {
        this.svipLevel = svipLevel;
    }

    public int getSvipScore() {
        return svipScore;
    }

    public void setSvipScore(int svipScore) {
        this.svipScore = svipScore;
    }

    protected void toJson(JSONObject json) throws JSONException {
        json.put("svip_type", svipType);
        json.put("svip_level", svipLevel);
        json.put("svip_score", svipScore);
    }

    protected static void parseToBean(SvipExtInfo info, JSONObject json) {
        info.setSvipType(json.optInt("svip_type"));
        info.setSvipLevel(json.optInt("svip_level"));
        info.setSvipScore(json.optInt("svip_score"));
    }

    /** Writes the super-VIP details after a subclass's own fields; {@link #createFParcel} reads them back. */
    protected void write2Parcel(Parcel dest) {
        dest.writeInt(svipType);
        dest.writeInt(svipLevel);
        dest.writeInt(svipScore);
    }

    protected static void createFParcel(SvipExtInfo info, Parcel source) {
        info.setSvipType(source.readInt());
        info.setSvipLevel(source.readInt());
        info.setSvipScore(source.readInt());
    }
}
