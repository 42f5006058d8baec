/*
 * Event carrying one public, mutable integer count set at construction.
 */
package com.zaltatro.android.userCenter.event;

public class CountEvent {

    public int count;

    public CountEvent(int count){
        this.count = count;
    }
}
