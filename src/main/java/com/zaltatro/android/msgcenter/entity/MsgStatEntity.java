/*
 * Plain data holder for an action type, state code, session id, nickname and extra info.
 */
package com.zaltatro.android.msgcenter.entity;

public class MsgStatEntity {

    public int actionType;

    public int stateCode;

    public long sessionId;

    public String nickName;
    
    public String extraInfo;
}
