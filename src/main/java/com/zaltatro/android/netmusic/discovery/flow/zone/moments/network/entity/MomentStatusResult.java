package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity;

/** The answer to a moment status request: the server's status (1 on success) and error code. */
public class MomentStatusResult {
    public int status;
    public int errorCode;
}
