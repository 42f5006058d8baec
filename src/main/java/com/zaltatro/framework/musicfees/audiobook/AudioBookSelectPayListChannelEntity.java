package com.zaltatro.framework.musicfees.audiobook;

/**
 * One page (channel) of the select-and-pay list of an audio book album, as its tab shows it, e.g.
 * "1-50".
 */
public class AudioBookSelectPayListChannelEntity {
    private final String showText;

    public AudioBookSelectPayListChannelEntity(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }
}
