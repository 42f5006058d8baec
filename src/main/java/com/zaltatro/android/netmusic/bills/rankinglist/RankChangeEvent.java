package com.zaltatro.android.netmusic.bills.rankinglist;

/** Posted when the chart shown changes: the chart pages leave edit mode before they reload. */
public class RankChangeEvent {
}
