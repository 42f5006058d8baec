/*
 * Tracks one room's id, status byte, expiry deadline and last-activity time, drawing instances
 * from an optional shared pool. Call initPool to enable reuse; without it obtain allocates a new
 * object and recycle does nothing.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

import com.zaltatro.fanxing.allinone.base.common.utils.ObjectPool;

public class RoomState {
    private static ObjectPool<RoomState> pool;

    public long roomId;
    public byte status;

    private long expireTime;
    private long lastActiveTime;

    public static void initPool(int size) {
        pool = new ObjectPool<>(new ObjectPool.Factory<RoomState>() {
            @Override
            public RoomState create() {
                return new RoomState();
            }
        }, size);
    }

    /**
     * Takes an absolute epoch-millisecond deadline, not a duration, since isExpired compares it
     * directly with currentTimeMillis; left at 0 it reads as expired at once.
     */
    public void setExpireTime(long ms) {
        expireTime = ms;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

    @Override
    public String toString() {
        return "RoomState{" +
                "roomId=" + roomId +
                ", status=" + status +
                '}';
    }

    public static RoomState obtain() {
        if (pool != null) {
            return pool.acquire();
        }
        return new RoomState();
    }

    /**
     * Fields are not reset here, so a reused instance keeps its old roomId, status and times until
     * overwritten.
     */
    public static void recycle(RoomState roomState) {
        if (pool != null) {
            pool.release(roomState);
        }
    }

    public void markActive() {
        lastActiveTime = System.currentTimeMillis();
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }
}
