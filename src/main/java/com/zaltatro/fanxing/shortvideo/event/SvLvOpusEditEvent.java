package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted on the default EventBus when the user's own short-video list was edited, so that pages
 * that show it load it again.
 */
public class SvLvOpusEditEvent {
}
