package com.zaltatro.android.app.player.comment.entity;

/**
 * The poker-face emoji answer that PokerFaceProtocol fetches: the server's status (1 for success).
 */
public class EmojiPokerFaceResult {
    private int status;

    public int getStatus() {
        return status;
    }
}
