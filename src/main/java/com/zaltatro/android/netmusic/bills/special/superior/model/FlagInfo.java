/*
 * A mutable holder of text content, an enabled flag and an integer level.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

public class FlagInfo {
    public String content;
    public boolean enabled;
    public int level;
}
