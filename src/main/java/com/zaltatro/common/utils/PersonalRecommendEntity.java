/*
 * Holds one record of ten values fixed at construction, read back through getters and printed by
 * toString; with no setters, an instance never changes after it is built.
 */
package com.zaltatro.common.utils;

public class PersonalRecommendEntity {


    private int id;

    private long userId;

    private long addTime;

    private int eventSourceInt;

    private String eventSourceString;

    private int eventType;

    private long sid;

    private long mixId;

    private String hashValue;

    private int uploadType;
    /**
     * Arguments go straight into the fields in this order. Neighbours often share a type (userId
     * and addTime, sid and mixId are long; eventSourceInt, eventType and uploadType are int), so
     * swapped arguments still compile.
     */
    public PersonalRecommendEntity(int id, long userId, long addTime, int eventSourceInt, String eventSourceString, int eventType, long sid, long mixId, String hashValue, int uploadType){
        this.id = id;
        this.userId = userId;
        this.addTime = addTime;
        this.eventSourceInt = eventSourceInt;
        this.eventSourceString = eventSourceString;
        this.eventType = eventType;
        this.sid = sid;
        this.mixId = mixId;
        this.hashValue = hashValue;
        this.uploadType = uploadType;
    }

    public int getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getEventSourceInt() {
        return eventSourceInt;
    }

    public String getEventSourceString() {
        return eventSourceString;
    }

    public int getEventType() {
        return eventType;
    }

    public long getSid() {
        return sid;
    }

    public long getMixId() {
        return mixId;
    }

    public String getHashValue() {
        return hashValue;
    }

    public int getUploadType() {
        return uploadType;
    }

    @Override
    public String toString(){
        return "PersonalRecommendEntity{" +
                "_id=" + id +
                ", userId=" + userId +
                ", addTime=" + addTime +
                ", eventSourceInt=" + eventSourceInt +
                ", eventSourceString='" + eventSourceString + '\'' +
                ", eventType=" + eventType +
                ", sid=" + sid +
                ", mixId=" + mixId +
                ", hashValue='" + hashValue + '\'' +
                ", uploadType=" + uploadType +
                '}';
    }

}
