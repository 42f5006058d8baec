/*
 * Identifies a one-to-one chat by its id, e.g. id 42 gives the key mchat:42; such chats are
 * neither cached nor synced.
 */
package com.zaltatro.android.app.msgchat.source;

public class UserChatSource implements ChatSource {

	private long chatId;

	public UserChatSource(long chatId) {
		this.chatId = chatId;
	}

	@Override
	public String getKey() {
		return "mchat:" + this.chatId;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public boolean isSyncable() {
		return false;
	}

}
