package com.zaltatro.common.userCenter.wid;

/**
 * Asks the add-friend page to open the list of recommended friends from the contacts.
 */
public class RecFriendEvent {
}
