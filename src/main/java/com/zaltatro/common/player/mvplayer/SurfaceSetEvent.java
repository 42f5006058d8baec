package com.zaltatro.common.player.mvplayer;

/**
 * Posted on the EventBus when the MV player wants the playing page's surface again (after it
 * recreated its decoder), so the page hands its SurfaceHolder back to PlayerEngine.
 */
public class SurfaceSetEvent {
}
