package com.zaltatro.fanxing.shortvideo.player.event;

/** Posted when a share to WeChat has come back successfully. */
public class WXShareCompleteEvent {
}
