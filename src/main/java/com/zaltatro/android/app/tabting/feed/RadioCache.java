/*
 * Caches recommended radio tracks for a feed tab. buildJson requests the current page through a
 * SampleRateCommand, and applyResponse trims the answer to six tracks, merges them into items and
 * sets hasMoreFlag. createResult builds a RadioModel from the unseen tail and passes the flag to
 * the queue item. Tracks lacking a description or a positive count are dropped only when a page is
 * built, not when stored.
 */
package com.zaltatro.android.app.tabting.feed;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.SampleRateCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.RadioResponse;
import com.zaltatro.android.app.tabting.protocol.RecRadioProtocolHelper;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 推荐电台缓存
 */
public class RadioCache extends PageLoader<RadioTrack, SampleRateCommand, RadioResponse> {

	// 分页页码
	private int pageIndex = 1;

	// 是否有更多
	public int hasMoreFlag = 0;

	/**
	 * 数据源请求接口
	 */
	private RecRadioProtocolHelper dataSource = new RecRadioProtocolHelper();

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Validity is checked on the copied range, so a range of only invalid tracks still yields a
	 * non-null RadioModel with an empty list; only an empty range returns null.
	 */
	private RadioModel buildPage(int start, int end, int mode) {
		ArrayList<RadioTrack> temp = new ArrayList<RadioTrack>();
		temp.addAll(items.subList(start, end));
		if (temp.size() <= 0) {
			return null;
		}

		RadioModel model = new RadioModel();

		List<RadioTrack> list = filterValid(temp);

		model.radioList = list;
		model.setSortIndex(getBasePage());
		model.setDisplayMode(mode);
		addPendingItems(list);
		addNewItems(list);
		return model;
	}

	/**
	 * 有效性检查
	 * @return
	 */
	private List<RadioTrack> filterValid(List<RadioTrack> temp) {
		List<RadioTrack> list = new ArrayList<RadioTrack>();
		for (RadioTrack radioTrack : temp) {
			// TextUtils.isEmpty treats null and "" alike, so either one excludes a track.
			if (!TextUtils.isEmpty(radioTrack.description) && radioTrack.getCount() > 0) {
				list.add(radioTrack);
			}
		}
		return list;
	}

	/**
	 * 请求成功时创建页列表模型
	 *
	 * @param mode 显示模式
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

		RadioModel temp = buildPage(position, items.size(), mode);
		// position moves past every item in the range, including tracks that filterValid dropped.
		position = items.size();

		if (temp != null) {
			// The flag set by the latest applyResponse rides on the queue item, not on the model.
			model.setExtra(hasMoreFlag);
			// 设置请求队列
			temp.setLoader(model);
		}
		return temp;
	}

	@Override
	public boolean applyResponse(SampleRateCommand command, RadioResponse response, int mode, int errCode) {
		if (response != null && response.radioProgram != null) {
			List<RadioTrack> temp = response.radioProgram.list;
			if (temp == null) {
				return false;
			}

			// 只保留前6个
			if (temp.size() > 6) {
				// subList is a view of the response list, not a copy.
				temp = temp.subList(0, 6);
			}

			boolean increase = (temp != null && temp.size() > 0);

			// 0 : 没有更多
			// 1 : 有更多
			if (temp.size() <= 3) {
				hasMoreFlag = 0;
			} else {
				hasMoreFlag = 1;
			}

			// Unlike the other caches here, modes 7 and 8 append, only 5 and 6 replace, and
			// nothing is deduplicated.
			if (mode == 2 || mode == 7 || mode == 8) {
				addItems(temp);
			} else if (mode == 1 || mode == 4) {
				insertItems(0, temp);
			} else if (mode == 6 || mode == 5) {
				replaceItems(temp);
			}

			int pageIndex = command.getSampleRate();
			// pageIndex only moves forward on a non-empty response: page 2 with tracks leads to 3,
			// and otherwise it keeps its previous value.
			if (increase) {
				setPageIndex(pageIndex + 1);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResponse(PlayQueueState state, SampleRateCommand command, RadioResponse response) {
		if (command != null && command.isValidType()) {
			dataSource.assembleData(state.maxSize, response);
		}
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * 清除数据
	 */
	@Override
	public void clearItems() {
		super.clearItems();
		pageIndex = 1;
	}

	@Override
	public void removeNewItems() {
		super.removeNewItems();
	}

	@Override
	public boolean hasMore() {
		// True only when at least three unshown items lie past position.
		return items.size() > 0 && items.size() >= (position + 3);
	}

	public SampleRateCommand createRequest(PlayQueueState state) {
		SampleRateCommand command = new SampleRateCommand();
		// Only level 2 requests the stored page; other maxSize values use page 1. The sample-rate
		// field carries the page number.
		command.setSampleRate(state.maxSize == 2 ? getPageIndex() : 1).setPriority(state.retryCount)
				.setLevel(state.maxSize);
		return command;
	}

	@Override
	public JSONObject buildJson(PlayQueueState state, boolean onpush, QueueItem model) {
		if (state == null) {
			return null;
		}
		JSONObject json = null;
		SampleRateCommand command = createRequest(state);
		if (command != null && command.isValidType()) {
			json = fetchJson(command.getSampleRate());
		}
		// Stored under "openapi" only when a body was built.
		if (json != null) {
			state.putCommand("openapi", command);
		}
		return json;
	}

	private JSONObject fetchJson(int pageIndex) {
		JSONObject jsonObject = dataSource.getRequestJson(pageIndex);
		return jsonObject;
	}
}
