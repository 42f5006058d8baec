package com.zaltatro.dto.sing.song.newsongs;

import com.zaltatro.ktv.framework.common.entity.SingleSongBuyTranPram;

/**
 * The server's answer on whether a song may be sung now: status 0 means it was taken down; else
 * the privileges of its versions, the member hashes and the purchase data.
 */
public class RespSongStatus {
    private int status;
    private int accOriginPrivilege;
    private int composePrivilege;
    private String accOriginPriDesc;
    private String composePriDesc;
    private int comOriginPrivilege;
    private int accoOriginPrivilege;
    private int reportTypeValue;
    private int memberPrivilege;
    private int unableNextStep;
    private String accOriginHash;
    private String composeHash;
    private String topicUrl;
    private SingleSongBuyTranPram singleSongBuyTranPram;

    public int getStatus() {
        return status;
    }

    public int getAccOriginPrivilege() {
        return accOriginPrivilege;
    }

    public int getComposePrivilege() {
        return composePrivilege;
    }

    public String getAccOriginPriDesc() {
        return accOriginPriDesc;
    }

    public String getComposePriDesc() {
        return composePriDesc;
    }

    public int getComOriginPrivilege() {
        return comOriginPrivilege;
    }

    public int getAccoOriginPrivilege() {
        return accoOriginPrivilege;
    }

    public int getReportTypeValue() {
        return reportTypeValue;
    }

    public int getMemberPrivilege() {
        return memberPrivilege;
    }

    public int getUnableNextStep() {
        return unableNextStep;
    }

    public String getAccOriginHash() {
        return accOriginHash;
    }

    public String getComposeHash() {
        return composeHash;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public SingleSongBuyTranPram getSingleSongBuyTranPram() {
        return singleSongBuyTranPram;
    }
}
