package com.zaltatro.android.netmusic.bills.info;

/**
 * A playlist's detail as the bill pages keep it. The cloud list page only keeps a field of this
 * type and reads nothing from it, so it holds no members.
 */
public class SpecialDetailInfo {
}
