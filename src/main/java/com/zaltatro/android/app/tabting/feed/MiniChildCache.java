/*
 * Pages mini-room members for a feed tab. createRequest and buildJson send the current page in a
 * DelayCommand's delay field, and applyResponse merges the returned MiniChildBean2 list into items
 * and moves pageIndex on. createResult turns the items added since position into a FishVoiceModel.
 * Unlike the other loaders here, createResult only emits when the queue item's count is 1 and
 * position still points inside items.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.app.tabting.feed.model.FishVoiceModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.DelayCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.KuqunResponse;
import com.zaltatro.android.app.tabting.protocol.KuqunProtocolHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 迷你房间缓存
 */
public class MiniChildCache extends PageLoader<MiniChildBean2, DelayCommand, KuqunResponse> {

	// 分页页码
	private int pageIndex = 1;

	/** 数据源请求接口 */
	private KuqunProtocolHelper dataSource = new KuqunProtocolHelper();

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Copies items[start, end) into a fresh list. An empty range returns null; otherwise the copy
	 * is also registered through addPendingItems and addNewItems.
	 */
	public FishVoiceModel buildPage(int start, int end, int mode) {
		ArrayList<MiniChildBean2> temp = new ArrayList<>();
		temp.addAll(items.subList(start, end));
		if (temp.size() <= 0) {
			return null;
		}
		FishVoiceModel fishModel = new FishVoiceModel();
		fishModel.members = temp;
		fishModel.setSortIndex(getBasePage());
		fishModel.setDisplayMode(mode);
		addPendingItems(temp);
		addNewItems(temp);
		return fishModel;
	}

	/**
	 * 请求成功时创建页列表模型
	 *
	 * @param mode  显示模式
	 * @param model 请求队列
	 */
	@Override
	public TabModel createResult(int mode, QueueItem model) {
		if (model == null) {
			return null;
		}
		if (items.size() <= 0) {
			return null;
		}
		// 监测到有新的数据被添加才能输出
		FishVoiceModel tempPage = null;
		// Emits only when unread items exist and model.getCount() is 1. With position 5 and 5
		// items nothing is built, while with 8 items, items 5 to 7 form the page.
		if (position >= 0 && position < items.size() && model.getCount() == 1) {
			tempPage = buildPage(position, items.size(), mode);
			if (tempPage != null) {
				// position advances only when a page was produced, so a skipped call leaves the
				// new items for the next one.
				position = items.size();
			}
		}

		if (tempPage != null) {
			// 设置请求队列
			tempPage.setLoader(model);
		}
		return tempPage;
	}

	/**
	 * 对请求到的数据进行处理
	 *
	 * @param command 命令
	 * @param result  请求结果
	 */
	@Override
	public boolean applyResponse(DelayCommand command, KuqunResponse result, int mode, int errCode) {
		if (result != null && result.kuqunInfo != null) {
			List<MiniChildBean2> temp = result.kuqunInfo.getInfo();
			if (null == temp) {
				return false;
			}

			int pageIndex = command.getDelay();
			boolean increase = temp.size() > 0;

			// Mode 2 appends and modes 1 and 4 prepend, both after deduplication. Modes 5 to 8
			// replace without it, and any other mode keeps items but still moves the page.
			if (mode == 2) {
				temp = filterDuplicates(temp);
				addItems(temp);
			} else if (mode == 1 || mode == 4) {
				temp = filterDuplicates(temp);
				insertItems(0, temp);
			} else if (mode == 7 || mode == 8 || mode == 6 || mode == 5) {
				replaceItems(temp);
			}

			// Example: a response to page 4 with members sets pageIndex to 5, while an empty one
			// keeps 4 so that page is fetched again.
			setPageIndex(pageIndex);

			if (increase) {
				setPageIndex(pageIndex + 1);
			}

			return true;
		}
		return false;
	}


	@Override
	public void onResponse(PlayQueueState state, DelayCommand command, KuqunResponse response) {
		if (command != null && command.isValidType()) {
			dataSource.handleResponse(state.maxSize, response);
		}
	}

	/**
	 * 清除数据
	 */
	@Override
	public void clearItems() {
		super.clearItems();
		// Restart paging from page 1.
		pageIndex = 1;
	}

	/**
	 * 构建请求参数
	 *
	 * @param state
	 */
	public DelayCommand createRequest(PlayQueueState state) {
		DelayCommand command = new DelayCommand();
		// Only level 2 requests the stored page; other maxSize values always ask for page 1.
		// Priority and level copy retryCount and maxSize.
		command.setDelay(state.maxSize == 2 ? getPageIndex() : 1).setPriority(state.retryCount).setLevel(state.maxSize);
		return command;
	}

	/**
	 * 生成请求的 JSON
	 *
	 * @param state  请求状态
	 */
	@Override
	public JSONObject buildJson(PlayQueueState state, boolean onpush, QueueItem model) {
		if (state == null) {
			return null;
		}

		JSONObject json = null;
		DelayCommand command = createRequest(state);
		if (command != null && command.isValidType()) {
			json = fetchJson(command.getDelay());
		}
		// The command is saved under "kugroup" only when a request body exists.
		if (json != null) {
			state.putCommand("kugroup", command);
		}
		return json;
	}

	private JSONObject fetchJson(int pageIndex) {
		return dataSource.getRequestJson(pageIndex);
	}

	public List<MiniChildBean2> filterDuplicates(List<MiniChildBean2> members) {
		if (!CollectionUtils.isNotEmpty(members)) {
			return members;
		}

		if (CollectionUtils.isNotEmpty(items)) {
			// 提取可能重复的数据
			int size = items.size();
			// Only the latest 100 cached members are checked, so for 300 items the window starts
			// at 200. Members repeated within the response are also removed, and the passed list
			// is changed in place.
			int start = (size <= 100) ? 0 : size - 100;
			HashSet<MiniChildBean2> temp = new HashSet<>(items.subList(start, size));
			for (Iterator<MiniChildBean2> it = members.iterator(); it.hasNext();) {
				MiniChildBean2 item = it.next();
				if (!temp.add(item)) {
					it.remove();
				}
			}
		}
		return members;
	}
}
