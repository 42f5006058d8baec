package com.zaltatro.android.app.crossplatform.bean;

/** A packet that starts an exchange: business, action and a new sequence number. */
public abstract class AbsRequestPackage extends AbsPackage {

    public AbsRequestPackage(String type, int cmd, int sequence) {
        this.type = type;
        this.cmd = cmd;
        this.sequence_id = sequence;
    }
}
