package com.zaltatro.android.netmusic.bills.singer.detail.header;

/**
 * Hears the taps on the fans entry of a singer's header: SingerHeaderDelegate tells it of each tap,
 * whether or not the fans page opened.
 */
public interface SingerHeaderHelper {
    void onFansEntryClicked();
}
