/*
 * Read-only holder for a program's name, type and count, fixed at construction.
 */
package com.zaltatro.android.mymusic.program.event;

/**
 * 节目信息
 */
public class ProgramInfo {
    private String name;
    private int type;
    private int count;
    /**
     * Argument order is name, type, count: str becomes the name and i the type.
     */
    public ProgramInfo(String str,int i,int count) {
        this.name = str;
        this.type = i;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
