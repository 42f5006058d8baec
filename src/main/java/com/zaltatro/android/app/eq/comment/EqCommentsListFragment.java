package com.zaltatro.android.app.eq.comment;

import com.zaltatro.android.app.player.comment.CommentsListFragment;

/**
 * The comment page of a sound effect (a shared viper effect or the multi-room effect): the
 * player's comment list, opened with the effect as the commented item (request_children_id and
 * request_children_name) under the effects' comment code.
 */
public class EqCommentsListFragment extends CommentsListFragment {
}
