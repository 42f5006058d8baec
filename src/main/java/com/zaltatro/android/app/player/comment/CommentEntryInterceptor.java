package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Takes over the player page's comment entry, for a song that was opened from a live room: it
 * answers whether the player's own comment page is still to open.
 */
public interface CommentEntryInterceptor {
    boolean intercept(DelegateFragment fragment, boolean animate);
}
