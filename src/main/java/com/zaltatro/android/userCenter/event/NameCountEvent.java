/*
 * Event pairing a name with a count, both fixed at construction and read through getters.
 */
package com.zaltatro.android.userCenter.event;

public class NameCountEvent {

    private String name;
    private int count;

    public NameCountEvent(String name, int count){
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
