/*
 * Marker type with no fields; only its class carries meaning.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumTickSignal {
}
