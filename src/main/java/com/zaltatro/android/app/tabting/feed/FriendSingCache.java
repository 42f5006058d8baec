/*
 * Loads a single friend-recommendation page rather than a paged list, so pageIndex works as a
 * flag: 0 means the page has not been handed out and 1 means it has. buildJson resets it to 0 on a
 * first attempt and only asks for data while it is 0. applyResponse replaces the cached items, and
 * createResult hands out one shared FriendRecommendModel once per reset.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.app.tabting.feed.model.FriendRecommendModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.ChannelCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.MessageResponse;
import com.zaltatro.android.app.tabting.protocol.RecFriendProtocolHelper;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 好友模块缓存
 */
public class FriendSingCache extends PageLoader<MsgFilterConfig.MsgFilterItem, ChannelCommand, MessageResponse> {

	// 分页页码
	private int pageIndex = 0;

	/** 数据源请求接口 */
	private RecFriendProtocolHelper dataSource = new RecFriendProtocolHelper();
	private FriendRecommendModel cachedPage;
	private ChannelCommand request;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Reuses one ChannelCommand across calls and copies the flag into its channel, so an object
	 * returned earlier changes whenever this is called again.
	 */
	public ChannelCommand getOrCreateRequest(PlayQueueState state) {
		if (request == null) {
			request = new ChannelCommand();
		}
		request.setChannel(getPageIndex());
		return request;
	}

	/**
	 * 生成请求的 JSON
	 *
	 * @param state 请求状态
	 */
	@Override
	public JSONObject buildJson(PlayQueueState state, boolean onpush, QueueItem model) {
		if (state == null) {
			return null;
		}
		JSONObject json = null;

		// A retryCount of 0 or 1 counts as a fresh load and rearms the page for output.
		if (state.retryCount <= 1) {
			setPageIndex(0);
		}

		ChannelCommand command = getOrCreateRequest(state);

		if (command != null && command.isValidType() && command.getChannel() == 0) {
			json = dataSource.getRequestJson();
		}

		if (json != null) {
			state.putCommand("friend_sing", command);
		}

		return json;
	}

	@Override
	public TabModel createResult(int mode, QueueItem model) {
		if (getPageIndex() > 0) {
			// 已经输出过
			return null;
		}

		if (items != null && !items.isEmpty()) {
			if (cachedPage == null) {
				cachedPage = new FriendRecommendModel();
				cachedPage.setSortIndex(getBasePage());
				cachedPage.setLoader(model);
			}
			// The model is created once, keeping the first sort index and loader. friends points
			// at the live items list, not a copy.
			cachedPage.friends = items;
		}

		// The check and set happen under the lock so two concurrent callers cannot both receive
		// the page. cachedPage may still be null if no items ever arrived.
		synchronized (this) {
			if (getPageIndex() == 0) {
				setPageIndex(1);
				return cachedPage;
			}
			return null;
		}
	}
	@Override
	public boolean applyResponse(ChannelCommand command, MessageResponse response, int mode, int errCode) {
		if (response != null && response.messageEntity != null) {
			ArrayList<MsgFilterConfig.MsgFilterItem> temp = response.messageEntity.getItems();
			if (temp == null || temp.isEmpty()) {
				return false;
			}

			// Removing in place shifts later elements left, so i is stepped back to revisit the
			// same slot. For types [1, 1, 3], both leading items are dropped and only the third is
			// kept.
			for (int i=0;i < temp.size();i++) {
				MsgFilterConfig.MsgFilterItem item = temp.get(i);
				// 过滤掉类型 1 和 2
				if (item != null && (item.getType() == 1 || item.getType() == 2)) {
					temp.remove(i);
					i--;
				}
			}

			// A response whose items are all filtered out returns false and keeps the previous
			// items.
			if (temp.size() > 0) {
				replaceItems(temp);
				return true;
			}

		}
		return false;
	}

	@Override
	public void onResponse(PlayQueueState state, ChannelCommand command, MessageResponse response) {
		if (command != null && command.isValidType()) {
			dataSource.assembleData(response);
		}
	}
}
