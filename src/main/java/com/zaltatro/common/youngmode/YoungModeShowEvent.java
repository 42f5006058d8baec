package com.zaltatro.common.youngmode;

/** Posted on the EventBus when the player's short videos find that the young-mode prompt is due. */
public class YoungModeShowEvent {
}
