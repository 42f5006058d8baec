package com.zaltatro.android.useraccount;

/** The main screen's handle on the signed-in account, made on first use (MediaActivity.getUserAccountManager). */
public class UserAccountManager {
}
