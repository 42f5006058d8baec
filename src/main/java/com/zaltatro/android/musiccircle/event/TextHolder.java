/*
 * Wraps one String, fixed at construction and read through getText.
 */
package com.zaltatro.android.musiccircle.event;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
