package com.zaltatro.android.userCenter.newest.event;

/**
 * A sung work of the user page started playing in the work player; carries no data.
 */
public class KtvOpusPlayEvent {
}
