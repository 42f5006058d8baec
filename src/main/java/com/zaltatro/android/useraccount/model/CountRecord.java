/*
 * Plain mutable holder pairing an int count with a long timestamp.
 */
package com.zaltatro.android.useraccount.model;

public class CountRecord {

    public int count;

    public long timestamp;

}
