package com.zaltatro.android.app.tabting.x.bi.extra;

import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;

/**
 * The fields of the listen tab's live-module reports: those of the live lists' list and room
 * reports, which the module sends through them.
 */
public class TingListExpoBiExtra extends BaseRoomBiExtra {
}
