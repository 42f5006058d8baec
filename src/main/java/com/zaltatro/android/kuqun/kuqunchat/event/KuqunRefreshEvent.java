package com.zaltatro.android.kuqun.kuqunchat.event;

/** Asks the group pages to reload what they show of the user's groups; carries no data. */
public class KuqunRefreshEvent {
}
