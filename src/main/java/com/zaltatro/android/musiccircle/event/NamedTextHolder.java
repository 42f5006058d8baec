/*
 * Holds one public String field, null until a caller assigns it.
 */
package com.zaltatro.android.musiccircle.event;

public class NamedTextHolder {
    public String text;
}
