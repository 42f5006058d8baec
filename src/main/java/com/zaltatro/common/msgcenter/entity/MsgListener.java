/*
 * Callback contract exposing an unread count, readability, and message handling.
 */
package com.zaltatro.common.msgcenter.entity;

public interface MsgListener {
	int getUnreadCount();

	void handleMsg(KuqunInfo2 m);

	boolean isReadable();

}
