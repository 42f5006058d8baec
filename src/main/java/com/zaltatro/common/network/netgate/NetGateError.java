package com.zaltatro.common.network.netgate;

/** Why the netgate could not give hosts: a code and its message. */
public class NetGateError {
    public final int code;
    public final String message;

    public NetGateError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
