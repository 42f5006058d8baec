/*
 * Pages mini-game entries for a feed tab. createRequest puts the current page into a
 * QualityCommand, and buildJson turns it into a request body. applyResponse merges the returned
 * list into items and advances pageIndex, and createResult wraps the unseen tail of items into a
 * GameCenterModel. hasMore and createResult share the inherited position to tell how much has
 * already been shown.
 */
package com.zaltatro.android.app.tabting.feed;

import android.os.Build;

import com.zaltatro.android.app.minigame.api.GameContentEntity;
import com.zaltatro.android.app.tabting.feed.model.GameCenterModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.QualityCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.GameResponse;
import com.zaltatro.android.app.tabting.protocol.MusicGameProtocolHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 音乐游戏缓存
 */
public class GameContentCache extends PageLoader<GameContentEntity, QualityCommand, GameResponse> {

	// 分页页码
	private int pageIndex = 1;

	/**
	 * 数据源请求接口
	 */
	private MusicGameProtocolHelper dataSource = new MusicGameProtocolHelper();

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void clearItems() {
		super.clearItems();
		// Back to the first page once the cache is emptied.
		pageIndex = 1;
	}

	@Override
	public void removeNewItems() {
		super.removeNewItems();
	}

	@Override
	public boolean hasMore() {
		// True only when at least four items lie beyond position: with position 10, 14 items give
		// true and 13 give false.
		return items.size() > 0 && items.size() >= (position + 4);
	}

	public QualityCommand createRequest(PlayQueueState state) {
		QualityCommand command = new QualityCommand();
		// Only level 2 sends the stored page; any other maxSize requests page 1. The quality field
		// carries the page number here.
		command.setQuality(state.maxSize == 2 ? getPageIndex() : 1).setPriority(state.retryCount)
				.setLevel(state.maxSize);
		return command;
	}

	@Override
	public JSONObject buildJson(PlayQueueState state, boolean onpush, QueueItem model) {
		if (state == null) {
			return null;
		}
		JSONObject json = null;
		QualityCommand command = createRequest(state);
		// No JSON is built below API 21. fetchJson receives the command's quality value.
		if (command != null && command.isValidType() && isApi21Plus()) {
			json = fetchJson(command.getQuality());
		}
		// The command is stored under "music_game" whenever it exists, including when json stays
		// null, as it does below API 21.
		if (command != null) {
			state.putCommand("music_game", command);
		}
		return json;
	}

	private JSONObject fetchJson(int pageIndex) {
		JSONObject jsonObject = dataSource.getRequestJson(pageIndex);
		return jsonObject;
	}

	@Override
	public TabModel createResult(int mode, QueueItem model) {
		if (model == null) {
			return null;
		}
		if (items.size() <= 0) {
			return null;
		}
		// Everything from position to the end becomes one page and position jumps to the end, so
		// calling again without new items returns null.
		GameCenterModel temp = buildPage(position, items.size(), mode);
		position = items.size();

		if (temp != null) {
			// 设置请求队列
			temp.setLoader(model);
		}
		return temp;
	}

	/**
	 * Copies the range so the model does not share the cache's backing list. An empty range gives
	 * null, and subList throws on an invalid one.
	 */
	public GameCenterModel buildPage(int start, int end, int mode) {
		ArrayList<GameContentEntity> temp = new ArrayList<>();
		temp.addAll(items.subList(start, end));
		if (temp.size() <= 0) {
			return null;
		}
		GameCenterModel model = new GameCenterModel();
		model.games = temp;
		model.setSortIndex(getBasePage());
		model.setDisplayMode(mode);
		addPendingItems(temp);
		addNewItems(temp);
		return model;
	}

	@Override
	public boolean applyResponse(QualityCommand command, GameResponse result, int mode, int errCode) {
		// Each level of the nested response must be present; otherwise nothing changes and false
		// is returned.
		if (result != null && result.gameContent != null && result.gameContent.data != null) {
			List<GameContentEntity> temp = result.gameContent.data.list;
			if (null == temp) {
				return false;
			}

			int pageIndex = command.getQuality();
			boolean increase = temp.size() > 0;

			// Mode 2 appends and modes 1 and 4 prepend, both after deduplication. Modes 5 to 8
			// replace without it, and other modes only update the page.
			if (mode == 2) {
				temp = filterDuplicates(temp);
				addItems(temp);
			} else if (mode == 1 || mode == 4) {
				temp = filterDuplicates(temp);
				insertItems(0, temp);
			} else if (mode == 7 || mode == 8 || mode == 6 || mode == 5) {
				replaceItems(temp);
			}

			// Example: page 2 with entries moves pageIndex to 3, while an empty page leaves it at
			// 2.
			setPageIndex(pageIndex);

			if (increase) {
				setPageIndex(pageIndex + 1);
			}
			return true;
		}
		return false;
	}

	public List<GameContentEntity> filterDuplicates(List<GameContentEntity> temp) {
		if (temp == null || temp.isEmpty() || items == null || items.size() <= 0) {
			return temp;
		}
		// 提取可能重复的数据
		int size = items.size();
		// Compares against at most the last 100 items, for example indices 150 to 249 of 250.
		// Duplicates inside the incoming list are dropped as well, and the list is edited in
		// place.
		int start = (size <= 100) ? 0 : size - 100;
		HashSet<GameContentEntity> temp1 = new HashSet<GameContentEntity>(items.subList(start, size));
		for (Iterator<GameContentEntity> it = temp.iterator(); it.hasNext(); ) {
			GameContentEntity item = it.next();
			if (!temp1.add(item)) {
				it.remove();
			}
		}
		return temp;
	}

	@Override
	public void onResponse(PlayQueueState state, QualityCommand command, GameResponse response) {
		if (command != null && command.isValidType()) {
			dataSource.assembleData(state.maxSize, response);
		}
	}


	private boolean isApi21Plus() {
		return Build.VERSION.SDK_INT >= 21;
	}

}
