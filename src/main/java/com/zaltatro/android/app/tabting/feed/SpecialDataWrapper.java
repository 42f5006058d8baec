/*
 * Loads pages of playlist ("special") items for a feed and slices them into PlaylistModel pages.
 * buildJson asks for a new page only when fewer than four items remain unconsumed, or when level
 * is 6. It uses page 1 on clear and otherwise the page saved in PreferenceStore, and records the
 * command under "special". applyResponse sets each song's source path, drops duplicates for the
 * merging modes, and merges the items by maxSize. It saves the next page number only when the
 * server reports another page. createResult then hands items out three or one at a time from
 * position. loadSpecialList and fetchSpecials fill in play counts and comment counts on their own
 * and notify ModuleManager under "special".
 */
package com.zaltatro.android.app.tabting.feed;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.feed.model.PlaylistModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.SpeedCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.SpecialResponse;
import com.zaltatro.android.app.tabting.modules.manager.ModuleManager;
import com.zaltatro.android.app.tabting.protocol.SpecialProtocolHelper;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.comment.entity.SpecialCommentEntity;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountFetcher;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialDataWrapper extends
		PageLoader<CategorySpecialResult.SpecialItem, SpeedCommand, SpecialResponse> {
	private SpecialProtocolHelper dataLoader;
	/**
	 * Next page to fetch. applyResponse sets it when has_next is 1 and writes it to
	 * PreferenceStore. createRequest copies it into speed, but buildJson overwrites speed before
	 * use.
	 */
	private int page = 1;
	
	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	/**
	 * Set and read only through the two accessors in this class.
	 */
	private CategorySpecialResult.SpecialItem selectedSpecial;
	//获取歌单的播放量
	private PlayCountCache specialManager;
	public SpecialDataWrapper() {
		dataLoader = new SpecialProtocolHelper();
	}

	public SpeedCommand createRequest(PlayQueueState queueState) {
		SpeedCommand command = new SpeedCommand();
        // Speed carries the page field, and pitch is always 3. retryCount becomes priority and
        // maxSize becomes level.
        command.setSpeed(getPage()).setPitch(3).setPriority(queueState.retryCount).setLevel(queueState.maxSize);
		return command;
	}
	
	/**
	 * Items in [startIndex, endIndex) are copied into a new list for the model, and the sort index
	 * comes from getBasePage.
	 */
	private PlaylistModel buildPage(int startIndex, int endIndex) {
		PlaylistModel pageModel = new PlaylistModel();
		List<CategorySpecialResult.SpecialItem> children = new ArrayList<CategorySpecialResult.SpecialItem>();
		List<CategorySpecialResult.SpecialItem> data = items.subList(startIndex, endIndex);
        addPendingItems(data);//保存为待删除的
        addNewItems(data);//保存为新数据
		if (data != null) {
			children.addAll(data);
		}
		pageModel.playlists = children;
		pageModel.setSortIndex(getBasePage());
		return pageModel;
	}

	@Override
	public TabModel createResult(int displayMode, QueueItem queueItem) {
		if (queueItem == null) {
			return null;
		}
		PlaylistModel page = null;
		if (items.size() <= 0) {
			return null;
		}
		if (position >= 0 && position < items.size()) {
			if (queueItem.getCount() == 1) {
				// A count of 1 takes three items and a count of 2 takes one. If too few remain,
				// position stays put and null is returned. For example, position 6 with 8 items
				// fails for count 1 (9 > 8), while count 2 takes index 6 and moves position to 7.
				if (position + 3 <= items.size()) {
					int startIndex = position;
					position += 3;
					page = buildPage(startIndex, position);
				}
			} else if (queueItem.getCount() == 2) {
				if ((position + 1) <= items.size()) {
					int startIndex = position;
					position += 1;
					page = buildPage(startIndex, position);
				}
			}
		}
		if (page != null) {
			page.setLoader(queueItem);
		}
		return page;
	}

	@Override
	public JSONObject buildJson(PlayQueueState queueState, boolean clear, QueueItem queueItem) {
		if (queueState == null) {
			return null;
		}
		JSONObject result = null;
		int level = queueState.maxSize;
		SpeedCommand command = createRequest(queueState);
        // Clear restarts from page 1. Otherwise the page number comes from PreferenceStore rather
        // than from the page field.
        if (clear) {
            command.setSpeed(1);
        } else {
            command.setSpeed(PreferenceStore.getRecSpecialDataPage());
        }
        if (command != null && command.isValidType()) {
			// Fetches only when hasMore is false, meaning fewer than four items remain after
			// position. Level 6 fetches regardless.
			if (!hasMore() || level == 6) {
				result = getJsonForPage(command.getSpeed());
			}
		}
		if (result != null)
            queueState.putCommand("special", command);
		return result;
	}
	
	private JSONObject getJsonForPage(int page) {
		return dataLoader.getRequestJson(page);
	}

	@Override
	public boolean applyResponse(SpeedCommand command, SpecialResponse response, int maxSize, int retryCount) {
        if (response == null || null == response.result) {
            return false;
        }
		List<CategorySpecialResult.SpecialItem> children = response.result.specials;
        if (children == null) {
			return false;
		}
		// hasData is taken before deduplication, so a page made only of duplicates still counts as
		// having data and advances the page.
		boolean hasData = (children.size() > 0);
		// Sets every song's source path before merging, including for items that deduplication
		// will drop.
		appendSuffix(children);
		// Modes 1 and 4 prepend and modes 2, 7 and 8 append, each after removing items already
		// present. Modes 5 and 6 replace the list without deduplication. Any other value changes
		// no items.
		switch (maxSize) {
		case 1:
		case 4:
		    	children = removeDuplicates(children);
			insertItems(0, children);
			break;
		case 2:
		case 7:
		case 8:
		    children = removeDuplicates(children);
			addItems(children);
			break;
		case 5:
		case 6:
			replaceItems(children);
			break;
		}

		int speed = command.getSpeed();
		// The page moves only when the server sets has_next to 1 and the raw page was non-empty.
		// For example, speed 3 stores page 4 in both the field and PreferenceStore. Otherwise the
		// stored page stays, and the next request repeats it.
		if (response.result.has_next == 1 && hasData) {
			page = speed + 1;
			PreferenceStore.setRecSpecialDataPage(page);
		}
		return true;
	}
    @Override
    public void onResponse(PlayQueueState queueState, SpeedCommand command,
            SpecialResponse response) {
        if (command != null && command.isValidType()) {
            dataLoader.handleResponse(response, command);
        }
    }
	/**
	 * 拉取列表的播放量数据并设置
     */
	public void loadSpecials(List<CategorySpecialResult.SpecialItem> children){
		loadSpecialList(children);
	}

	public void loadSpecialList(final List<CategorySpecialResult.SpecialItem> children) {
		if (children == null || children.size() <= 0)
			return;
		// Counts are fetched for and applied to this snapshot, so later changes to the caller's
		// list do not change which items receive them.
		final List<CategorySpecialResult.SpecialItem> copy = new ArrayList<CategorySpecialResult.SpecialItem>(children);
		if (specialManager == null)
			specialManager = new PlayCountCache();
        // On completion the cached counts are written onto the snapshot items, and "special" is
        // notified with null data.
        specialManager.loadItemPlayCounts(copy, new PlayCountCache.Callback() {
			@Override
			public void onComplete() {
                specialManager.applyItemPlayCounts(copy);
				ModuleManager.getInstance().notifyModuleChanged(
						"special", null);
			}
		});
	}

    /**
     * 更新歌单评论数
     */
    public void fetchSpecials(final List<CategorySpecialResult.SpecialItem> subList) {

        // Null or empty lists do nothing. Comment counts are fetched on an io thread and the
        // notification runs on the main thread. Errors are only logged, and only in debug builds.
        if (subList != null && !subList.isEmpty()) {
            getSubscription().add(Single.just(subList).subscribeOn(Schedulers.io()).map(new Func1<List<CategorySpecialResult.SpecialItem>, List<CategorySpecialResult.SpecialItem>>() {
                @Override
                public List<CategorySpecialResult.SpecialItem> call(List<CategorySpecialResult.SpecialItem> specialItems) {
                    fillCommentCounts(specialItems);
                    return specialItems;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<CategorySpecialResult.SpecialItem>>() {

                @Override
                public void onSuccess(List<CategorySpecialResult.SpecialItem> o) {
                    ModuleManager.getInstance().notifyModuleChanged("special", null);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("RecAllSpecialDataWrapper", "" + (throwable != null ? throwable.getMessage() : ""));
                    }
                }
            }));
        }
    }

    /**
     * Joins every item's key with commas and fetches all counts in one call. It maps each returned
     * id to its count, then writes each item's count looked up by the same key. Items with no
     * match get the map's null. Any exception is logged, and counts already written stay as they
     * are.
     */
    private void fillCommentCounts(List<CategorySpecialResult.SpecialItem> specialItems) {
        if (specialItems != null && !specialItems.isEmpty()) {
            try {
                String collectionIds = CollectionUtils.join(",", specialItems, new CollectionUtils.ElementFormatter<CategorySpecialResult.SpecialItem>() {
                    @Override
                    public Object format(CategorySpecialResult.SpecialItem item) {
                        return keyOf(item);
                    }
                });
                // 加载评论数;
                CommentCountFetcher fetcher = new CommentCountFetcher();
                ArrayList<SpecialCommentEntity> counts = fetcher.fetchCommentCounts(collectionIds);
                Map<String, Long> countsMap = new HashMap<>();
                for (SpecialCommentEntity count : counts) {
                    countsMap.put(count.id, count.count);
                }
                for (CategorySpecialResult.SpecialItem item : specialItems) {
                    item.setCommentCount(countsMap.get(keyOf(item)));
                }
            } catch (Exception e) {
                DebugLog.printException("RecAllSpecialDataWrapper", e);
            }
        }
    }

    /**
     * Uses globalCollectionId through GlobalIdUtils.withZeroSuffix when present and the numeric
     * specialId otherwise; a null item gives "". fillCommentCounts uses this key both in the
     * request and for the lookup, so returned ids must match this form.
     */
    private String keyOf(CategorySpecialResult.SpecialItem item) {
        if (item == null) return "";
        String key;
        if (TextUtils.isEmpty(item.globalCollectionId)) {
            key = String.valueOf(item.specialId);
        } else {
            key = GlobalIdUtils.withZeroSuffix(item.globalCollectionId);
        }
        return key;
    }

	/**
	 * Also clears the play count cache, but only if loadSpecialList ever created it.
	 */
	@Override
	public void release() {
		super.release();
		if(specialManager != null)
		 specialManager.clearCache();
	}
	
	@Override
	public void clearItems() {
        super.clearItems();
        page = 1;
    }
	
	@Override
	public void removeNewItems() {
		super.removeNewItems();
	}

    /**
     * Edits loadData in place and returns the same list; nothing is removed when items is empty.
     * The first pass drops items whose positive specialId is already in items. The second drops
     * items whose non-empty globalCollectionId is already present. Ids of zero or below and empty
     * keys never match. Items are checked only against existing items, not against each other.
     */
    public List<CategorySpecialResult.SpecialItem> removeDuplicates(final List<CategorySpecialResult.SpecialItem> loadData) {
        if (this.items != null && this.items.size() > 0) {
            if (loadData != null && loadData.size() > 0) {
                final List<CategorySpecialResult.SpecialItem> currentItems = this.items;
                //避免数据重复
                Set<Integer> specialIdSet = new HashSet<Integer>(currentItems.size());
                for (CategorySpecialResult.SpecialItem item : currentItems) {
                    if (item.specialId > 0) {
                        specialIdSet.add(item.specialId);
                    }
                }
                Iterator<CategorySpecialResult.SpecialItem> iterator = loadData.iterator();
                while (iterator.hasNext()) {
                    CategorySpecialResult.SpecialItem item = iterator.next();
                    if (item.specialId > 0 && specialIdSet.contains(item.specialId)) {
                        iterator.remove();
                    }
                }

                //避免数据重复
                Set<String> specialKeySet = new HashSet<>(currentItems.size());
                for (CategorySpecialResult.SpecialItem item : currentItems) {
                    if (!TextUtils.isEmpty(item.globalCollectionId)) {
                        specialKeySet.add(item.globalCollectionId);
                    }
                }
                Iterator<CategorySpecialResult.SpecialItem> keyIterator = loadData.iterator();
                while (keyIterator.hasNext()) {
                    CategorySpecialResult.SpecialItem item = keyIterator.next();
                    if (!TextUtils.isEmpty(item.globalCollectionId) && specialKeySet.contains(item.globalCollectionId)) {
                        keyIterator.remove();
                    }
                }
            }
        }
        return loadData;
    }

	/**
	 * Tags the songs of each special with its source path, "/猜你喜欢歌单" for guess-you-like specials
	 */
	public void appendSuffix(List<CategorySpecialResult.SpecialItem> children) {
		if (children != null && children.size() > 0) {
			for (CategorySpecialResult.SpecialItem item : children) {
				if (item.songs != null) {
                    // Every song's source path is overwritten, including with the empty prefix for
                    // items that are not guess-you-like.
                    String prefix = "";
                    if (item.isGuessYouLike) {//标记的是猜你喜欢
                        prefix += "/猜你喜欢歌单";
                    }
					for (KGSong song : item.songs) {
						song.setSourcePath(prefix);
					}
				}
			}
		}
	}

    public void setSelectedSpecial(CategorySpecialResult.SpecialItem specialItem) {
        selectedSpecial = specialItem;
    }

    public CategorySpecialResult.SpecialItem getSelectedSpecial() {
        return selectedSpecial;
    }

	/**
	 * True when at least four items remain from position. For example, with 10 items, position 6
	 * gives true (10 >= 10) and position 7 gives false.
	 */
	@Override
	public boolean hasMore() {
		if (items.size() <= 0) {
			return false;
		}
		if (items.size() >= position + 4) {
			return true;
		}
		return false;
	}

}
