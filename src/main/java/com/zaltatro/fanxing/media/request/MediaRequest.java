package com.zaltatro.fanxing.media.request;

/**
 * A room-list request that a room list keeps, so that the live room can load the next page of
 * the same list.
 */
public interface MediaRequest {
}
