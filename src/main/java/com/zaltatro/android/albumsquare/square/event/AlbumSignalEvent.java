/*
 * Marker type with no fields; only its class tells receivers anything.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumSignalEvent {
}
