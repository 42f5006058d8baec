package com.zaltatro.common.youngmode;

/** Posted on the EventBus after a young-mode prompt was asked for, so that pages check young mode again. */
public class YoungModeCheckEvent {
}
