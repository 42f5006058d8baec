/*
 * A public pair of a text label and an integer count.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

public class CountLabel  {
    public String label;
    public int count;

}
