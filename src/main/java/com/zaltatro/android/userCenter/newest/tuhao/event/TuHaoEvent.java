package com.zaltatro.android.userCenter.newest.tuhao.event;

/**
 * Posted when the user's gifts or assets changed (a red packet was sent), so the user page shows
 * them again.
 */
public class TuHaoEvent {
}
