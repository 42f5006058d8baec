/*
 * Holds one mutable integer count, set by the constructor and read or changed through the public
 * field.
 */
package com.zaltatro.android.app.navigation.badge;

public class BadgeCount {
    public int count;
    public BadgeCount (int count){
        this.count = count;
    }
}
