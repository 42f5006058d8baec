package com.zaltatro.android.app.miniapp.main.page.game.compete;

/**
 * Aborts matching an opponent for a game: 1 when the user's data could not be had from the host,
 * otherwise the server's error code (373411, say).
 */
public class MatchErrorException extends RuntimeException {
    private final int code;

    public MatchErrorException(int code) {
        super("match failed: " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
