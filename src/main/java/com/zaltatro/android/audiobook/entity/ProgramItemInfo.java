/*
 * Holds one row of a program list: a type, title and subtitle from the constructor, an index, an
 * optional index range and audio, and a selected flag; the setters return the item so calls can
 * chain.
 */
package com.zaltatro.android.audiobook.entity;

/**
 * 节目项信息管理
 */

public class ProgramItemInfo {

    public int type = 1;
    public int startIndex = 0;
    public int endIndex = 0;
    public String title;
    public int index;
    public String subtitle;
    public KGLongAudio audio;
    public boolean selected = false;


    public ProgramItemInfo(int type, String title, String subtitle) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    public ProgramItemInfo setIndex(int index) {
        this.index = index;
        return this;
    }

    public ProgramItemInfo setRange(int start, int end) {
        this.startIndex = start;
        this.endIndex = end;
        return this;
    }

    public ProgramItemInfo setAudio(KGLongAudio audio) {
        this.audio = audio;
        return this;
    }


}
