package com.zaltatro.android.app.player.comment;

/**
 * A song's comments as one plain list instead of the tabbed song comment page: what
 * CommentsListFragment.start opens for the song code when key_jump_to_commentlist_page is 1
 * (an album's or a recommendation's jump straight to the comment list).
 */
public class CommentNewSongListFragment extends CommentsListFragment {
}
