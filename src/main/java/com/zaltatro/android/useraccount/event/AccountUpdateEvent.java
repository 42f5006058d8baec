package com.zaltatro.android.useraccount.event;

/** The user's account details changed; pages that show them reload. */
public class AccountUpdateEvent {
}
