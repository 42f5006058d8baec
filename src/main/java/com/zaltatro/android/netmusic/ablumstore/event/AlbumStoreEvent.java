package com.zaltatro.android.netmusic.ablumstore.event;

/**
 * Posted on the EventBus when the record store's inner page changed, so that
 * AlbumConcertMainFragment works out its title action again.
 */
public class AlbumStoreEvent {
}
