package com.zaltatro.android.albumsquare.square.content.inter;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;

import java.util.List;

/**
 * Results of AlbumDraftHelper's asynchronous load, save and delete. The helper calls onLoaded,
 * onSaved and onDeleted; callers that name them onDraftsLoaded, onSaveResult and onDeleteResult
 * get them through the defaults.
 */
public interface DraftCallback {

    default void onLoaded(List<AlbumContentDraft> drafts) {
        onDraftsLoaded(drafts);
    }

    default void onSaved(boolean success, AlbumContentDraft draft) {
        onSaveResult(success, draft);
    }

    default void onDeleted(boolean success, AlbumContentDraft draft) {
        onDeleteResult(success, draft);
    }

    default void onDraftsLoaded(List<AlbumContentDraft> drafts) {
    }

    default void onSaveResult(boolean success, AlbumContentDraft draft) {
    }

    default void onDeleteResult(boolean success, AlbumContentDraft draft) {
    }
}
