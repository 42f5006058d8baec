package com.zaltatro.framework.mymusic.cloudtool;

/** Posted on the EventBus when the user's collected playlists changed, so that lists of them reload. */
public class RightMenuBuilder {
}
