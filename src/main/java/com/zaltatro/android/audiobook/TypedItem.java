/*
 * Contract for items that report an int type; the tag items in this package implement it.
 */
package com.zaltatro.android.audiobook;

public interface TypedItem {

    public int getType();
}
