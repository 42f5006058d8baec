package com.zaltatro.android.useraccount.event;

/** The user bound another account (a phone, a third-party login) to theirs; pages that show it reload. */
public class AccountBindEvent {
}
