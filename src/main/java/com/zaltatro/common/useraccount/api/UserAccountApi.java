package com.zaltatro.common.useraccount.api;

/**
 * The account service as the registration screens reach it. The requests that a screen sends go
 * through the protocol classes beside it; the screen keeps one of these for the time it is open.
 */
public class UserAccountApi {
}
