package com.zaltatro.android.netmusic.discovery.flow.zone.event;

/** Posted on the EventBus when the posts of the zone changed, so the pages that list them reload. */
public class ZoneRefreshEvent {
}
