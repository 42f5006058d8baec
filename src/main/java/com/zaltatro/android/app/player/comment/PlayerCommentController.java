package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.player.PlayerFragment;

/**
 * Takes over the player page's comment entry while it is set on the page: told when the page
 * finishes, and when it lets go of the page.
 */
public interface PlayerCommentController {
    /** The player page finishes; {@code byUser} when the user closed it. */
    void onPlayerFinish(PlayerFragment fragment, boolean byUser);

    /** The controller lets go of the page; {@code byUser} when the user caused it. */
    void detach(PlayerFragment fragment, boolean byUser);
}
