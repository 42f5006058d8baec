package com.zaltatro.android.albumsquare.square.content.inter;

/**
 * A click on the item at a position of one of the album square's lists. Adapters report tags,
 * comments and share-mission days under their own names; all of them reach onItemClick unless the
 * listener handles them itself.
 */
public interface AlbumContentCallback {

    default void onItemClick(int position) {
    }

    default void onTagSelected(int position) {
        onItemClick(position);
    }

    default void onCommentClick(int position) {
        onItemClick(position);
    }

    /** An image of the picked images' list was tapped (the last place adds more). */
    default void onImageItemClick(int position) {
        onItemClick(position);
    }

    /** A tab of the content page was selected. */
    default void onTabSelected(int position) {
    }

    default void showIncomeTag(int position) {
        onItemClick(position);
    }
}
