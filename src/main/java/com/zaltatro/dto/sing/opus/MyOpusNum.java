package com.zaltatro.dto.sing.opus;

/** How many opuses the karaoke service holds for a player, and the name shown with that count. */
public class MyOpusNum {
    private int opusNum;
    private String opusName;

    public int getOpusNum() {
        return opusNum;
    }

    public String getOpusName() {
        return opusName;
    }
}
