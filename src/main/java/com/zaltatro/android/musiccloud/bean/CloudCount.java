/*
 * Holds one mutable public count, zero until assigned.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudCount {
    public int count;
}
