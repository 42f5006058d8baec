package com.zaltatro.framework.mymusic.cloudtool;

/** Posted on the EventBus when songs of a cloud list were replaced by other versions of them. */
public class SongReplacedEvent {
}
