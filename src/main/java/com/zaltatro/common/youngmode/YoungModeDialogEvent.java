package com.zaltatro.common.youngmode;

/**
 * Posted on the EventBus when the short video page's play record finds that young mode limits
 * playback now (YoungModeManager.checkAndShowDialog asked for its dialog), so that pages playing
 * on their own hear of it.
 */
public class YoungModeDialogEvent {
}
