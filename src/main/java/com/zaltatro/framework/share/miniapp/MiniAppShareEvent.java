package com.zaltatro.framework.share.miniapp;

/** Posted on the EventBus when a mini app's or game's share has been handed on: the share's empty host activity closes on it. */
public class MiniAppShareEvent {
}
