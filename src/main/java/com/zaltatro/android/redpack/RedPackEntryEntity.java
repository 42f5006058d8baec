package com.zaltatro.android.redpack;

/**
 * The red packet entrance's answer (RedPackEntryFetcher), parsed from its JSON by Gson; no screen
 * of this build reads its fields yet, so it declares none.
 */
public class RedPackEntryEntity {
}
