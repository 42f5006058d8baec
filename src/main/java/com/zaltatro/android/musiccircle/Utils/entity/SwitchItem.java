/*
 * Plain holder of an id and a flag that starts enabled.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

public class SwitchItem {
    public long id;
    public boolean enabled = true;
}
