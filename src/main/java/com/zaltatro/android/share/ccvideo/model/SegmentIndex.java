/*
 * Mutable holder for a single segment index value.
 */
package com.zaltatro.android.share.ccvideo.model;

public class SegmentIndex {
    public int index;
    public SegmentIndex(int index){
        this.index = index;
    }
}
