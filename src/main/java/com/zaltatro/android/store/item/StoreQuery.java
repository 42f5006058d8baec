/*
 * Queue command carrying the store request type; its type name is the fixed "j".
 */
package com.zaltatro.android.store.item;

import com.zaltatro.android.app.tabting.x.queue.data.command.QueueCommand;

public class StoreQuery extends QueueCommand {
	private int type;

	public int getType() {
		return type;
	}
	public StoreQuery setType(int type) {
		this.type = type;
		return this;
	}
	@Override
	public String getTypeName() {
		return "j";
	}
}
