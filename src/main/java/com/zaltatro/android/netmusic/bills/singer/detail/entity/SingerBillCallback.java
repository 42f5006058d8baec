package com.zaltatro.android.netmusic.bills.singer.detail.entity;

/**
 * What a singer page's bill view reports back to, carried in SingerBillHolder beside the bill's
 * data. The holder's users call nothing on it yet, so it declares nothing.
 */
public interface SingerBillCallback {
}
