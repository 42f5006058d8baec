package com.zaltatro.common.useraccount.app.helper;

/** An account helper that the web page logic keeps a field for; it calls none of its members. */
public class AccountHelper {
}
