package com.zaltatro.dto.sing.opus;

/** What the karaoke service knows of an opus for the signed-in player: isFavorite is 1 when it is a favorite. */
public class SGetOpusPrivateInfo {
    private int isFavorite;

    public int getIsFavorite() {
        return isFavorite;
    }
}
