package com.zaltatro.framework.mymusic.cloudtool;

/** Posted on the EventBus when a cloud sync has read the server's list versions. */
public class playlistType {
}
