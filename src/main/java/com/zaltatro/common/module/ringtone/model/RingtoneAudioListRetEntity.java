package com.zaltatro.common.module.ringtone.model;

import java.util.List;

/**
 * One page of the ringtone list as the ringtone service returns it: the result code ("000000"
 * on success), the link of the next page (empty on the last one), the total count and the
 * ringtones of this page.
 */
public class RingtoneAudioListRetEntity {

    /** The result code of a successful query. */
    public static final String RES_CODE_OK = "000000";

    private String resCode;
    private String nextPage;
    private int resCounter;
    private List<ImageRingtone> response;

    public boolean isOK() {
        return RES_CODE_OK.equals(resCode);
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public int getResCounter() {
        return resCounter;
    }

    public void setResCounter(int resCounter) {
        this.resCounter = resCounter;
    }

    public List<ImageRingtone> getResponse() {
        return response;
    }

    public void setResponse(List<ImageRingtone> response) {
        this.response = response;
    }
}
