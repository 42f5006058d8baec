/*
 * Extends SingerProgram with per-programme fields kept locally: a title, a sequence, a duration, a
 * type value, a flag, a list position and a last-read position. getProgramId returns the inherited
 * getId, so the id itself lives in the parent class.
 */
package com.zaltatro.android.mymusic.program.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

public class LocalProgram extends SingerProgram {

    private String title;
    
    public long getProgramId() {
        return getId();
    }

    public String getProgramTitle(){
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    private long sequence;

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
    
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
    
    private int type2;
    
    /**
     * Returns the type2 field that setType2 writes. It reads no type value held by SingerProgram.
     */
    public int getType() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }
    
    private int flag;
    
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
    
    /**
     * Starts at -1, so an instance whose setPosition was never called reports -1 rather than 0.
     */
    private int position = -1;
    
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The chapter the user last read up to, which the position is compared against. */
    private int lastReadPosition;

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

}
