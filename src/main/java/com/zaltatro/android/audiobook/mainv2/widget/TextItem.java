/*
 * Holds one string, set at construction and read with getText.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

public class TextItem {
    private String text;
    public TextItem(String text){
        this.text = text;
    }
    public String getText(){
        return text;
    }
}
