package com.zaltatro.android.userCenter.invite;

/** Posted on the EventBus when the matched contacts are ready (or changed), so contact lists reload. */
public class ContactRefreshEvent {
}
