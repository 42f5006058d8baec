/*
 * Pages through FanxingRoomItem entries for a feed and hands them out one per VideoModel.
 * buildJson requests page 1 on clear and otherwise the page saved in PreferenceStore. It fetches
 * only when fewer than two items remain or the level is 6, and records the command under "video".
 * applyResponse drops items whose room id already exists, merges the rest by maxSize, and saves
 * the next page number. loadVideos fetches like counts on an io thread and notifies ModuleManager
 * under "video" when any item matched.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.app.fanxing.api.LikeNumLoader;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.MixCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.FanxingResponse;
import com.zaltatro.android.app.tabting.modules.manager.ModuleManager;
import com.zaltatro.android.app.tabting.protocol.VideoProtocolHelper;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoDataWrapper extends
		PageLoader<FanxingRoomItem, MixCommand, FanxingResponse> {
	private VideoProtocolHelper dataLoader;
	/**
	 * Page carried in the command's volume. applyResponse sets it from the request and advances it
	 * when a page had data.
	 */
	private int page = 1;
	
	public VideoDataWrapper() {
		dataLoader = new VideoProtocolHelper();
	}

	public VideoDataWrapper setPage(int page) {
		this.page = page;
        return this;
	}

	public int getPage() {
		return page;
	}

	public MixCommand createRequest(PlayQueueState queueState) {
		MixCommand command = new MixCommand();
        // Mute is always 0 and balance always 2, while volume carries the page. retryCount becomes
        // priority and maxSize becomes level.
        command.setMute(0).setVolume(getPage()).setBalance(2).setPriority(queueState.retryCount).setLevel(queueState.maxSize);
		return command;
	}

	/**
	 * Wraps the given list directly without copying and records it as both pending and new.
	 */
	private VideoModel buildVideoBlock(int sortIndex, List<FanxingRoomItem> data) {
		VideoModel module = new VideoModel();
		module.setSortIndex(sortIndex);
		module.items = data;
        addPendingItems(data);//保存为待删除的
        addNewItems(data);//保存为新数据
		return module;
	}
	
	@Override
	public void removeNewItems() {
		super.removeNewItems();
	}

	@Override
	public TabModel createResult(int displayMode, QueueItem queueItem) {
		if (queueItem == null) {
			return null;
		}
		VideoModel videoCategoryMode = null;
		if (items.size() <= 0) {
			return null;
		}

        // Only a count of 1 yields a model, covering the single item at position.
        // subList(position, position + 1) stays in range because position < size. Any other count
        // returns null and leaves position unchanged.
        if (position >= 0 && position < items.size()) {
            if (queueItem.getCount() == 1) {
                List<FanxingRoomItem> data = new ArrayList<FanxingRoomItem>();
                data.addAll(items.subList(position, position + 1));
                videoCategoryMode = buildVideoBlock(getBasePage(), data);
                position += 1;
            }
        }

		if (videoCategoryMode != null) {
			videoCategoryMode.setLoader(queueItem);
		}
		return videoCategoryMode;
	}

	@Override
	public JSONObject buildJson(PlayQueueState queueState, boolean clear, QueueItem queueItem) {
		if (queueState == null) {
			return null;
		}
		JSONObject result = null;
		int level = queueState.maxSize;
		MixCommand command = createRequest(queueState);
        if (clear) {
            // Clear restarts at volume 1. Otherwise the volume is read from PreferenceStore rather
            // than from the page field.
            command.setVolume(1);
        } else {
            command.setVolume(PreferenceStore.getRecVideoDataPage());
        }
        if (command != null && command.isValidType()) {
			// Fetches when fewer than two items remain after position, or always at level 6.
			if (!hasMore() || level == 6) {
				// The helper receives mute as its page argument, volume as tabId and balance as
				// type.
				result = getJsonForPage(command.getMute(),
						command.getVolume(), command.getBalance());
			}
		}
		if (result != null)
            queueState.putCommand("video", command);
		return result;
	}

	@Override
	public boolean applyResponse(MixCommand command, FanxingResponse response, int maxSize, int retryCount) {
        if (response == null || response.fanxingInfo == null) {
            return false;
        }
		List<FanxingRoomItem> children = response.fanxingInfo.getRoomList();
        if (children == null) {
			return false;
		}
        // hasData is taken before deduplication, so a page of only known rooms still advances the
        // page.
        boolean hasData = (children.size() > 0);
		children = removeDuplicates(children);
		// Modes 1 and 4 prepend, 2, 7 and 8 append, and 5 and 6 replace. Every mode receives the
		// deduplicated list, and other values change nothing.
		switch (maxSize) {
		case 1:
		case 4:
			insertItems(0, children);
			break;
		case 2:
		case 7:
		case 8:
			addItems(children);
			break;
		case 5:
		case 6:
			replaceItems(children);
			break;
		}
        // The page first becomes the request's volume. It moves one further and is persisted only
        // when the raw page had items; for example, volume 4 becomes page 5. An empty page keeps
        // volume 4, so the next request repeats it.
        setPage(command.getVolume());
		if (hasData) {
            int curPage = getPage();
            setPage(curPage + 1);
            PreferenceStore.setRecVideoDataPage(getPage());
        }
		return true;
	}
    @Override
    public void onResponse(PlayQueueState queueState, MixCommand command,
            FanxingResponse response) {
        if (command != null && command.isValidType()) {
            dataLoader.handleResponse(response, command);
        }
    }

	private JSONObject getJsonForPage(int page, int tabId, int type) {
		return dataLoader.getRequestJson(page, tabId, type);
	}

	public void loadVideos(final List<FanxingRoomItem> children) {
        fetchVideos(children);
	}

    /**
     * attachRoomInfo runs on an io thread. The list is passed to the "video" notification on the
     * main thread only when at least one item matched. Errors are logged in debug builds only.
     */
    private void fetchVideos(final List<FanxingRoomItem> list) {
        Subscription s = Observable.just(list).map(new Func1<List<FanxingRoomItem>, Boolean>() {
            @Override
            public Boolean call(List<FanxingRoomItem> fanxingRoomItems) {
                return attachRoomInfo(fanxingRoomItems);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean)
                    ModuleManager.getInstance().notifyModuleChanged("video", list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.isDebug) {
                    DebugLog.d("RecAllVideoDataWrapper", "" + (throwable != null ? throwable.getMessage() : ""));
                }
            }
        });
        getSubscription().add(s);
    }
    /**
     * Compares every item with every returned entry by video id and copies the like count and like
     * status on each match. It returns true once any item matched. It does nothing unless the
     * result has status 1 and a non-empty user list.
     */
    public boolean attachRoomInfo(List<FanxingRoomItem> list) {
        boolean attach = false;
        if (list != null && list.size() > 0) {
            LikeNumLoader likeNumLoader = new LikeNumLoader();
            LikeCountResult ret = likeNumLoader.fetchLikeNums("", list);
            if (ret != null && ret.status == 1 && ret.fanxingUsers != null && ret.fanxingUsers.size() > 0) {
                for (FanxingRoomItem roomItem : list) {
                    for (LikeCountResult.LikeEntry user : ret.fanxingUsers) {
                        // The loader keys each entry by the item's video id.
                        if (roomItem.getVideoId() == user.objectId) {
                            if(!attach) attach = true;
                            roomItem.setLikeCount(user.count);
                            roomItem.setLikeStatus(user.hasLike);
                        }
                    }
                }
            }
        }
        return attach;
    }

	@Override
	public void clearItems() {
        super.clearItems();
        page = 1;
	}

    /**
     * Removes, in place, each loaded item whose room id equals that of any current item. Null
     * entries are skipped and kept. Returns the same list, unchanged when items or loadData is
     * empty.
     */
    public List<FanxingRoomItem> removeDuplicates(final List<FanxingRoomItem> loadData) {
        if (this.items != null && this.items.size() > 0) {
            if (loadData != null && loadData.size() > 0) {
                final List<FanxingRoomItem> currentItems = this.items;
                Iterator<FanxingRoomItem> iterator2 = loadData.iterator();
                while (iterator2.hasNext()) {
                    FanxingRoomItem item2 = iterator2.next();
                    if (item2 == null) continue;
                    boolean isSame = false;
                    for (FanxingRoomItem item1 : currentItems) {
                        if(item1.getRoomId() == item2.getRoomId()){
                            isSame = true;
                        }
                    }
                    if(isSame){
                        iterator2.remove();
                    }
                }
            }
        }
        return loadData;
    }

	/**
	 * True when at least two items remain from position. For example, with 5 items, position 3
	 * gives true and position 4 gives false.
	 */
	@Override
	public boolean hasMore() {
		if (items.size() <= 0) {
			return false;
		}
		if (items.size() >= position + 2) {
			return true;
		}
		return false;
	}

}
