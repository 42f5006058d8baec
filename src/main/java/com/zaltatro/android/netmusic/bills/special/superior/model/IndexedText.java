/*
 * Pairs an integer index with a text. The constructor sets both fields.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

public class IndexedText {
    public int index;
    public String text;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
