package com.zaltatro.android.albumsquare.square.content.inter;

/**
 * The DraftCallback under the name that the publish manager uses.
 */
public interface AlbumDraftListener extends DraftCallback {
}
