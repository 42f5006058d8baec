package com.zaltatro.fanxing.pro.imp.classify;

/** The end-of-list marker that the room list adapters append when no more pages follow. */
public class RoomInfoLastPage extends RoomInfo {
}
