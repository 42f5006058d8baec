/*
 * Pages album-square content for a feed tab. buildJson turns the queue state into a request for
 * the current page, and applyResponse merges the returned entities into the inherited items list
 * and advances pageIndex. createResult wraps the items added since position into one
 * AlbumStoryModel. The page number travels in the BitrateCommand's bitrate field, which ties
 * createRequest, buildJson and applyResponse together, while pageIndex and position carry progress
 * between calls.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.tabting.feed.model.AlbumStoryModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.BitrateCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.AlbumResponse;
import com.zaltatro.android.app.tabting.protocol.MusicPicProtocolHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AlbumContentCache extends PageLoader<AlbumContentEntity, BitrateCommand, AlbumResponse> {
	// 分页页码
	private int pageIndex = 1;

	/** 数据源请求接口 */
	private MusicPicProtocolHelper dataSource = new MusicPicProtocolHelper();

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Copies items[start, end) into a new list so the model does not hold a view of the cache, and
	 * subList throws if start > end or end exceeds the size. An empty range yields null; otherwise
	 * the same copy is also handed to addPendingItems and addNewItems.
	 */
	public AlbumStoryModel buildPage(int start, int end, int mode) {
		ArrayList<AlbumContentEntity> temp = new ArrayList<>();
		temp.addAll(items.subList(start, end));
		if (temp.size() <= 0) {
			return null;
		}
		AlbumStoryModel model = new AlbumStoryModel();
		model.albums = temp;
		model.setSortIndex(getBasePage());
		model.setDisplayMode(mode);
		addPendingItems(temp);
		addNewItems(temp);
		return model;
	}

	/**
	 * 清除数据
	 */
	@Override
	public void clearItems() {
		super.clearItems();
		// Reset so the next request starts again at the first page.
		pageIndex = 1;
	}

	public BitrateCommand createRequest(PlayQueueState state) {
		BitrateCommand command = new BitrateCommand();
		// Only when maxSize is 2 is the stored page sent; any other level always asks for page 1.
		// The bitrate field carries the page number here, while retryCount and maxSize go into
		// priority and level.
		command.setBitrate(state.maxSize == 2 ? getPageIndex() : 1).setPriority(state.retryCount)
				.setLevel(state.maxSize);
		return command;
	}

	@Override
	public JSONObject buildJson(PlayQueueState state, boolean onpush, QueueItem model) {
		if (state == null) {
			return null;
		}
		JSONObject json = null;
		BitrateCommand command = createRequest(state);

		if (command != null && command.isValidType()) {
			json = fetchJson(command.getBitrate());
		}
		// The command is recorded under "musicphoto" only when a request body was produced, so a
		// build that yields no JSON leaves the state untouched.
		if (json != null) {
			state.putCommand("musicphoto", command);
		}

		return json;
	}

	private JSONObject fetchJson(int pageIndex) {
		return dataSource.getRequestJson(pageIndex);
	}

	@Override
	public TabModel createResult(int mode, QueueItem model) {
		if (model == null) {
			return null;
		}
		if (items.size() <= 0) {
			return null;
		}
		// Emits everything from position to the end as one page, then moves position to the end,
		// so a second call with no new items returns null.
		AlbumStoryModel temp = buildPage(position, items.size(), mode);
		position = items.size();
		if (temp != null) {
			// 设置请求队列
			temp.setLoader(model);
		}
		return temp;
	}

	@Override
	public boolean applyResponse(BitrateCommand command, AlbumResponse result, int mode, int errCode) {
		if (result != null && result.albumContent != null) {
			List<AlbumContentEntity> temp = result.albumContent.data;
			if (null == temp) {
				return false;
			}

			int pageIndex = command.getBitrate();
			boolean increase = temp.size() > 0;

			// Mode 2 appends and modes 1 and 4 prepend, both after removing duplicates. Modes 5 to
			// 8 replace the list without deduplication, and any other mode leaves items as they
			// are but still updates the page.
			if (mode == 2) {
				temp = filterDuplicates(temp);
				addItems(temp);
			} else if (mode == 1 || mode == 4) {
				temp = filterDuplicates(temp);
				insertItems(0, temp);
			} else if (mode == 7 || mode == 8 || mode == 6 || mode == 5) {
				replaceItems(temp);
			}

			// Example: a response to page 3 with 10 entries sets pageIndex to 4, while an empty
			// one leaves it at 3 so the same page is asked for again.
			setPageIndex(pageIndex);

			if (increase) {
				setPageIndex(pageIndex + 1);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResponse(PlayQueueState state, BitrateCommand command, AlbumResponse response) {
		if (command != null && command.isValidType()) {
			dataSource.assembleData(state.maxSize, response);
		}
	}

	public List<AlbumContentEntity> filterDuplicates(List<AlbumContentEntity> temp) {
		if (temp == null || temp.isEmpty() || items == null || items.size() <= 0) {
			return temp;
		}
		// 提取可能重复的数据
		int size = items.size();
		// Only the last 100 cached items are compared, so with 250 items start is 150. Because
		// incoming entries are added to the same set, repeats inside the response are dropped too.
		// The passed list is modified in place, so it must support removal.
		int start = (size <= 100) ? 0 : size - 100;
		HashSet<AlbumContentEntity> temp1 = new HashSet<AlbumContentEntity>(items.subList(start, size));
		for (Iterator<AlbumContentEntity> it = temp.iterator(); it.hasNext();) {
			AlbumContentEntity item = it.next();
			if (!temp1.add(item)) {
				it.remove();
			}
		}
		return temp;
	}
}
