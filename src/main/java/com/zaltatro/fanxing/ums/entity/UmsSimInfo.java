package com.zaltatro.fanxing.ums.entity;

/** The SIM's operator code (MCC and MNC). */
public class UmsSimInfo {
    public final String mccMnc;

    public UmsSimInfo(String mccMnc) {
        this.mccMnc = mccMnc;
    }
}
