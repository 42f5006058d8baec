package com.zaltatro.android.albumsquare.square.content.inter;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;

/**
 * A DraftCallback whose save and delete results arrive as onDraftSaved and onDraftDeleted.
 */
public interface AlbumDraftCallback extends DraftCallback {

    @Override
    default void onSaveResult(boolean success, AlbumContentDraft draft) {
        onDraftSaved(success, draft);
    }

    @Override
    default void onDeleteResult(boolean success, AlbumContentDraft draft) {
        onDraftDeleted(success, draft);
    }

    default void onDraftSaved(boolean success, AlbumContentDraft draft) {
    }

    default void onDraftDeleted(boolean success, AlbumContentDraft draft) {
    }
}
