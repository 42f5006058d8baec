/*
 * Event payload that carries one status id in a public, mutable long field.
 */
package com.zaltatro.android.userCenter.newest.event;

public class StatusIdHolder {
    public long statusId;

    public StatusIdHolder(long statusId) {
        this.statusId = statusId;
    }
}
