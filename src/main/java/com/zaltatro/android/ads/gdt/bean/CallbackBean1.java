package com.zaltatro.android.ads.gdt.bean;

import com.google.gson.annotations.SerializedName;

/**
 * What an ad page's call asks to be answered through (filled by Gson from the call's JSON): the
 * page's function that takes the answer, and the callbackid the answer echoes back.
 */
public class CallbackBean1 {
    @SerializedName(value = "callback", alternate = {"bridgeName", "bridge"})
    private String bridgeName;
    @SerializedName(value = "callbackid", alternate = {"callbackId"})
    private String callbackId;

    public String getBridgeName() {
        return bridgeName;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
