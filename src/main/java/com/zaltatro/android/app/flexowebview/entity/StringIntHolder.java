/*
 * Pairs a mutable text with an int code in one shareable object.
 */
package com.zaltatro.android.app.flexowebview.entity;

public class StringIntHolder {
    public String text;
    public int code;

    public StringIntHolder(String text, int code) {
        this.text = text;
        this.code = code;
    }
}
