/*
 * Describes one coloured span as a colour string, a start and a length, filled from the profile
 * message's "colors" array.
 */
package com.zaltatro.android.app.msgchat.bean;

public class ColorRange {
    String color;
    int start;
    int length;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the stored start minus one: a stored start of 1 gives 0 and 5 gives 4, so the stored
     * value counts from one.
     */
    public int getStart() {
        return start - 1;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

}
