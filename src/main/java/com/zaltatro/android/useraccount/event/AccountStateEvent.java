package com.zaltatro.android.useraccount.event;

/** Posted when the account was signed out under the user (its session ended): the main screen clears the sign-in and goes back to its first tab. */
public class AccountStateEvent {
}
