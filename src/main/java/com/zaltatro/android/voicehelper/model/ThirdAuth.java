package com.zaltatro.android.voicehelper.model;

/**
 * Who asks through the app's open interface, as the voice services check it: the calling app's id
 * and version, the time of its request and its signature over them.
 */
public class ThirdAuth {
    private String clientid;
    private String clientver;
    private long clienttime;
    private String signature;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getClientver() {
        return clientver;
    }

    public void setClientver(String clientver) {
        this.clientver = clientver;
    }

    public long getClienttime() {
        return clienttime;
    }

    public void setClienttime(long clienttime) {
        this.clienttime = clienttime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
