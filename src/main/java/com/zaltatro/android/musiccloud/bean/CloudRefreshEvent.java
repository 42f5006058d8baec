package com.zaltatro.android.musiccloud.bean;

/** Posted after files were deleted from the music cloud, so that the other cloud pages reload. */
public class CloudRefreshEvent {
}
