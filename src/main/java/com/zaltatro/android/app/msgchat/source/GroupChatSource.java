/*
 * Identifies one member's group chat conversation by a tag built from the group and member ids,
 * and marks it as both cacheable and syncable.
 */
package com.zaltatro.android.app.msgchat.source;

import com.zaltatro.common.msgcenter.entity.MsgTagHelper;

public class GroupChatSource implements ChatSource {

	private long memberId;
	private long groupId;

	public GroupChatSource(long memberId, long groupId) {
		this.memberId = memberId;
		this.groupId = groupId;
	}

	@Override
	public String getKey() {
		return MsgTagHelper.buildMixChatTag(this.groupId, this.memberId);
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public boolean isSyncable() {
		return true;
	}

}
