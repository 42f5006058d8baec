/*
 * Turns KRoom player lists, fetched page by page, into KRoomModel blocks for a feed queue.
 * buildJson builds a PositionCommand from the queue state, gets the request JSON for that page
 * from KRoomProtocolHelper, and records the command under "k_room" only when JSON came back.
 * applyResponse then merges the returned players into the inherited items list according to
 * maxSize and moves the page counter forward. createResult later wraps every item from the current
 * position onward into a single block. The page field starts at 1 and goes back to 1 in
 * clearItems.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.app.tabting.feed.model.KRoomModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.PositionCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.KRoomResponse;
import com.zaltatro.android.app.tabting.protocol.KRoomProtocolHelper;
import com.zaltatro.dto.sing.event.DynamicKRoomPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KRoomDataWrapper extends
		PageLoader<DynamicKRoomPlayer, PositionCommand, KRoomResponse> {
	private KRoomProtocolHelper dataLoader;
	/**
	 * Page sent in the next request, but only when maxSize is 2. applyResponse sets it to the
	 * request's position plus one.
	 */
	private int page = 1;
	
	public KRoomDataWrapper() {
		dataLoader = new KRoomProtocolHelper();
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Copies items[startIndex, endIndex) into a new list, so the block does not keep a view of the
	 * shared items list. Returns null, and records nothing as pending or new, when the copy is
	 * empty or hasValidItems rejects it.
	 */
	private KRoomModel buildKRoomBlock(int startIndex, int endIndex,
			int displayMode) {
		List<DynamicKRoomPlayer> children = new ArrayList<DynamicKRoomPlayer>();
		children.addAll(items.subList(startIndex, endIndex));
		if (children.size() > 0 && hasValidItems(children)) {
			KRoomModel module = new KRoomModel();
			module.players = children;
			module.setSortIndex(getBasePage());
			module.setDisplayMode(displayMode);
            addPendingItems(children);//保存为待删除的
            addNewItems(children);//保存为新数据
			return module;
		}
		return null;
	}



	@Override
	public TabModel createResult(int displayMode, QueueItem queueItem) {
		if (queueItem == null) {
			return null;
		}
		KRoomModel module = null;
		if (items.size() <= 0) {
			return null;
		}
		// Only a queue item count of 1 produces a block, and that block takes every remaining
		// item. For example, position 3 with 10 items covers indices 3 to 9. Position then jumps
		// to 10, so later calls return null until more items arrive.
		if (position >= 0 && position < items.size()) {
			if (queueItem.getCount() == 1) {
				module = buildKRoomBlock(position, items.size(), displayMode);
				if (module != null) {
					position = items.size();
				}
			}
		}
		if (module != null) {
			module.setLoader(queueItem);
		}
		return module;
	}

	public PositionCommand createRequest(PlayQueueState queueState) {
		PositionCommand command = new PositionCommand();
        // Sends the stored page when maxSize is 2 and page 1 otherwise. retryCount goes into
        // priority and maxSize into level.
        command.setPosition(queueState.maxSize==2?getPage():1).setPriority(queueState.retryCount).setLevel(queueState.maxSize);
		return command;
	}

	@Override
	public JSONObject buildJson(PlayQueueState queueState, boolean clear, QueueItem queueItem) {
		if (queueState == null) {
			return null;
		}
		JSONObject result = null;
		PositionCommand command = createRequest(queueState);
		// If the command fails isValidType or the helper returns no JSON, the result is null and
		// queueState gets no "k_room" entry.
		if (command != null && command.isValidType()) {
			result = getJsonForPage(command.getPosition());
		}
		if (result != null)
            queueState.putCommand("k_room", command);
		return result;
	}

	@Override
	public boolean applyResponse(PositionCommand command, KRoomResponse response, int maxSize,
			int retryCount) {
		if (response == null || response.roomModel == null || command == null) {
			return false;
		}
		List<DynamicKRoomPlayer> children = response.roomModel.getData();

        // An empty page returns false before the page counter moves, so the next request asks for
        // the same page again.
        if (children == null || children.size() == 0) {
			return false;
		}

        int np = command.getPosition();
        boolean hasData = (children.size() > 0);
		// Modes 1 and 4 prepend, 2 appends, and 5 to 8 replace the list. Any other maxSize leaves
		// items untouched but still advances the page.
		switch (maxSize) {
		case 1:
		case 4:
			insertItems(0, copyPlayers(children));
			break;
		case 2:
			addItems(copyPlayers(children));
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			replaceItems(children);
			break;
		}
        // hasData is always true here because empty lists returned earlier. So the page ends as
        // the request position plus one; for example, position 2 leaves page 3.
        setPage(np);
		if(hasData){
            setPage(np + 1);
        }
		return true;
	}
    @Override
    public void onResponse(PlayQueueState queueState, PositionCommand command,
            KRoomResponse response) {
        if (command != null && command.isValidType()) {
            // Passes maxSize and the raw response to the helper, but only for commands that pass
            // isValidType.
            dataLoader.handleResponse(queueState.maxSize, response);
        }
    }

	private JSONObject getJsonForPage(int page) {
		return dataLoader.getRequestJson(page);
	}

	@Override
	public void clearItems() {
        super.clearItems();
        this.page = 1;
	}

    /**
     * Delegates to CollectionUtils.hasItemAt with index 2. buildKRoomBlock drops the block when
     * this returns false.
     */
    public boolean hasValidItems(List list) {
        return com.zaltatro.common.utils.CollectionUtils.hasItemAt(list, 2);
    }

    public List<DynamicKRoomPlayer> copyPlayers(List<DynamicKRoomPlayer> players) {
        return players;
    }
}
