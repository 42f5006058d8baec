/*
 * Stores four integer rectangle edges as public mutable fields, without checking that left ≤ right
 * or top ≤ bottom.
 */
package com.zaltatro.fanxing.allinone.base.fastream.geometry;

public class Region2 {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Region2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
