package com.zaltatro.fanxing.event;

/** Asks an open live room to close, e.g. before a push or message click opens another page. */
public class FxCloseLiveRoomEvent {
}
