package com.zaltatro.fanxing.shortvideo.player.event;

/** Posted once the player shows its first frame, so the host hides its placeholder and loading view. */
public class RemoveShortVideoPlayerMask {
}
