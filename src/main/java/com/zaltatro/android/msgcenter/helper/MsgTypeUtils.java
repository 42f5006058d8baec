/*
 * Classifies message entities by tag prefix: a chat message needs a chat prefix and msgtype 5, an
 * mchat message only its prefix.
 */
package com.zaltatro.android.msgcenter.helper;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

public class MsgTypeUtils {
	public static boolean isChatMessage(MsgEntity msg) {
		return (msg.tag.startsWith("mchat:") || msg.tag.startsWith("mixeschat:") || msg.tag
				.startsWith("singer:"))
				&& (msg.msgtype == 5);
	}

	public static boolean isMchatMessage(MsgEntity msg) {
		if (msg.tag.startsWith("mchat:")) {
			return true;
		}
		return false;
	}
}
