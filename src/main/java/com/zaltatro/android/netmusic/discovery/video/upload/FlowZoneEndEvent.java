package com.zaltatro.android.netmusic.discovery.video.upload;

/**
 * Posted on EventBus when a post is released from the release page: the discovery feed opens the
 * post zone in answer.
 */
public class FlowZoneEndEvent {
}
