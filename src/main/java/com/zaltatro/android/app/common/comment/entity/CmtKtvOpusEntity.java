/*
 * A parcelable data holder for one opus shown alongside comments, made of plain fields with
 * getters and setters. The static factory copies fields from a PBOpusInfo plus a caller-supplied
 * source code. convertToGenericOpus copies the identity and author fields into a KtvGenericOpus,
 * or returns null for an unusable id. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a parcel carries values by position only.
 */
package com.zaltatro.android.app.common.comment.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;

public class CmtKtvOpusEntity implements Parcelable, PtcBaseEntity {

    private String opusId;

    public int getOpusFrom() {
        return opusFrom;
    }
    /**
     * @see 6为KTVAPP
     * @param opusFrom
     */
    public void setOpusFrom(int opusFrom) {
        this.opusFrom = opusFrom;
    }

    /**
     * Stays 0 after the no-arg constructor unless set. isOpusFromKtvApp reads it, and it is the
     * last value written to and read from a parcel.
     */
    private int opusFrom ;
    public String getOpusId() {
        return opusId;
    }

    public void setOpusId(String opusId) {
        this.opusId = opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSelfCover() {
        return selfCover;
    }

    public void setSelfCover(String selfCover) {
        this.selfCover = selfCover;
    }

    public int getIsSnippet() {
        return isSnippet;
    }

    public void setIsSnippet(int isSnippet) {
        this.isSnippet = isSnippet;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public int getOpusTime() {
        return opusTime;
    }

    public void setOpusTime(int opusTime) {
        this.opusTime = opusTime;
    }

    public int getOpusType() {
        return opusType;
    }

    public void setOpusType(int opusType) {
        this.opusType = opusType;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    private String opusName;
    private String opusHash;
    private String cover;
    private String selfCover;
    private int    isSnippet;
    private String score;
    private int    listenNum;
    private int    opusTime;
    private int    opusType;
    private long   playerId;
    private String nickName;
    private String headImg;
    private int songId;
    
    /**
     * Compares against the same source value documented on setOpusFrom, so the default 0 gives
     * false.
     */
    public boolean isOpusFromKtvApp(){
        return  6 == opusFrom;
    }
    /**
     * A "0" id counts as missing as well as a null or empty one, so a factory call whose numeric
     * id is 0 produces an invalid entity, because String.valueOf(0) is "0".
     */
    public boolean isValid(){
        if(TextUtils.isEmpty(opusId) || "0".equals(opusId)){
            return false;
        }
        return true ;
    }
    /**
     * opusInfo must be non-null, since its getters are called directly. listenNum, opusTime and
     * selfCover are not set here and keep their defaults (0, 0, null); the score is copied as the
     * base info's value without parsing.
     */
    public static  CmtKtvOpusEntity createFromKtvOpusInfo( PBOpusInfo opusInfo, int from){
        CmtKtvOpusEntity ret = new CmtKtvOpusEntity();
        ret.setOpusId(String.valueOf(opusInfo.getKtvOpusId()));
        ret.setOpusHash(opusInfo.getKtvOpusHash());
        ret.setOpusName(opusInfo.getKtvOpusName());
        ret.setPlayerId(opusInfo.getKtvOpusAuthorId());
        ret.setNickName(opusInfo.getKtvOpusAuthorName());
        ret.setHeadImg(opusInfo.getKtvOpusAuthorHeadUrl());
        ret.setCover(opusInfo.getAlbumURL());
        ret.setIsSnippet(opusInfo.getBaseInfo().getIsSnippet());
        ret.setOpusType(opusInfo.getBaseInfo().getOpusType());
        ret.setSongId(opusInfo.getBaseInfo().getSongId());
        ret.setScore(opusInfo.getBaseInfo().getScore());
        ret.setOpusFrom(from);
        return  ret ;

    }
    /**
     * Uses the same empty-or-"0" test as isValid, so a caller gets null exactly when isValid() is
     * false. Only author and opus identity fields are copied; the cover, score, type and song id
     * are not carried over.
     */
    public KtvGenericOpus convertToGenericOpus(){
        KtvGenericOpus ret = null ;
        if(TextUtils.isEmpty(getOpusId()) || "0".equals(getOpusId())){
            return  ret ;
        }
        ret = new KtvGenericOpus();
        ret.setKtvOpusAuthorHeadUrl(getHeadImg());
        ret.setKtvOpusAuthorId(getPlayerId());
        ret.setKtvOpusAuthorName(getNickName());
        ret.setKtvOpusHash(getOpusHash());
        ret.setKtvOpusId(NumberParser2.parseInt(getOpusId()));
        ret.setKtvOpusName(getOpusName());
        return ret ;
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. Every value must be read back by the Parcel
        // constructor in this exact order and with the same type, and a new field has to be added
        // in the same position in both places.
        dest.writeString(this.opusId);
        dest.writeString(this.opusName);
        dest.writeString(this.opusHash);
        dest.writeString(this.cover);
        dest.writeString(this.selfCover);
        dest.writeInt(this.isSnippet);
        dest.writeString(this.score);
        dest.writeInt(this.listenNum);
        dest.writeInt(this.opusTime);
        dest.writeInt(this.opusType);
        dest.writeLong(this.playerId);
        dest.writeString(this.nickName);
        dest.writeString(this.headImg);
        dest.writeInt(this.songId);
        dest.writeInt(this.opusFrom);
    }

    public CmtKtvOpusEntity() {
    }

    /**
     * Mirrors writeToParcel step by step. A swapped or skipped read would shift every later field,
     * for example putting the playerId long into nickName's slot.
     */
    protected CmtKtvOpusEntity(Parcel in) {
        this.opusId = in.readString();
        this.opusName = in.readString();
        this.opusHash = in.readString();
        this.cover = in.readString();
        this.selfCover = in.readString();
        this.isSnippet = in.readInt();
        this.score = in.readString();
        this.listenNum = in.readInt();
        this.opusTime = in.readInt();
        this.opusType = in.readInt();
        this.playerId = in.readLong();
        this.nickName = in.readString();
        this.headImg = in.readString();
        this.songId = in.readInt();
        this.opusFrom = in.readInt();
    }

    /**
     * The Parcelable machinery uses this CREATOR to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<CmtKtvOpusEntity> CREATOR = new Creator<CmtKtvOpusEntity>() {
        @Override
        public CmtKtvOpusEntity createFromParcel(Parcel source) {
            return new CmtKtvOpusEntity(source);
        }

        @Override
        public CmtKtvOpusEntity[] newArray(int size) {
            return new CmtKtvOpusEntity[size];
        }
    };
}
