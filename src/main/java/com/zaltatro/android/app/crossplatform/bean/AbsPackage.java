package com.zaltatro.android.app.crossplatform.bean;

import java.io.Serializable;

/**
 * A packet of the cross-platform link, serialized with Gson into the "data" of a link message:
 * the business it belongs to (type: "playlist", "setting", "state", "user" ...), the action (cmd)
 * and the sender's sequence number, which an answer quotes back.
 */
public abstract class AbsPackage implements Serializable {
    protected String type;
    protected int cmd;
    protected int sequence_id;

    public String getType() {
        return type;
    }

    public int getCmd() {
        return cmd;
    }

    public int getSequence_id() {
        return sequence_id;
    }
}
