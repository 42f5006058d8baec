/*
 * Pages live-video entries for the feed. buildJson always asks videoCache for the current page,
 * and applyResponse passes the result through assignPages before merging it into items.
 * createResult hands out runs of cached videos by advancing position. The page counter moves
 * forward only when the response reports more data, and clearItems resets it to 1.
 */
package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.android.app.tabting.feed.model.LiveModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.protocol.FxProtocolHelper;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.DurationCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.FxResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoLoader extends PageLoader<KanVideoEntity, DurationCommand, FxResponse> {
    private FxProtocolHelper videoCache;
    private int page = 1;

    public VideoLoader() {
        videoCache = new FxProtocolHelper();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Copies items from start inclusive to end exclusive into a LiveModel with the given display
     * mode, and appends the same videos to pendingItems and newItems. Invalid bounds make subList
     * throw.
     */
    public LiveModel buildResult(int start, int end, int mode) {
        List<KanVideoEntity> playlist = new ArrayList<>();
        LiveModel model = new LiveModel();
        playlist.addAll(items.subList(start, end));
        model.videos = playlist;
        model.setSortIndex(getBasePage());
        model.setDisplayMode(mode);

        addPendingItems(playlist);
        addNewItems(playlist);
        return model;
    }

    @Override
    public TabModel createResult(int mode, QueueItem item) {
        LiveModel result = null;
        if (item == null) {
            return result;
        }
        if (items.size() <= 0) {
            return result;
        }
        if (position >= 0 && position < items.size()) {
            if (item.getCount() == 1) {
                // For count 1, when at least three videos remain, the batch runs to the end if
                // exactly three remain and otherwise stops one short of the end. With ten items
                // and position 2, it takes indices 2 to 8 and position becomes 9. When one or two
                // remain, a single video is taken.
                if (position + 3 <= items.size()) {
                    int last = position + 3 == items.size() ? items.size() : items.size() - 1;
                    result = buildResult(position, last, mode);
                    position = last;
                } else if (position + 1 <= items.size()) {
                    int last = position + 1;
                    result = buildResult(position, last, mode);
                    position = last;
                }
            } else if (item.getCount() == 2) {
                result = buildResult(position, position + 1, mode);
                position++;
            }
        }

        if (result != null) {
            result.setLoader(item);
        }
        return result;
    }

    @Override
    public boolean applyResponse(DurationCommand command, FxResponse response, int from, int start) {
        if (response == null || response.data == null) {
            return false;
        }
        List<KanVideoEntity> records = response.data.getList();
        if (records == null) {
            return false;
        }
        // The command's duration is the page number that was sent, so it is also the page stamped
        // on new entries.
        int duration = command.getDuration();
        boolean has = records.size() > 0;
        List<KanVideoEntity> page_records = assignPages(duration, records);
        // Code 2 appends, 1 and 4 prepend, and 5 to 8 replace the whole cache. records and
        // page_records are the same list, because assignPages removes entries in place and returns
        // its argument. Other codes leave items unchanged but still set the page.
        if (from == 2) {
            addItems(page_records);
        } else if (from == 1 || from == 4) {
            insertItems(0, page_records);
        } else if (from == 7
                || from == 8
                || from == 6
                || from == 5) {
            replaceItems(records);
        }
        //duration是页码
        setPage(duration);
        // With duration 3 and a non-empty list that reports more, page becomes 4, which
        // createRequest sends next in mode 2; otherwise page stays 3.
        if (response.data.hasMore() && has) {
            setPage(duration + 1);
        }
        return true;
    }

    @Override
    public void onResponse(PlayQueueState queueState, DurationCommand command, FxResponse response) {
        if (command == null || !command.isValidType()) {
            return;
        }
        // Responses whose command is missing or invalid are dropped; the parser also receives the
        // queue's maxSize.
        videoCache.parseResponse(queueState.maxSize, response);
    }

    @Override
    public void clearItems() {
        super.clearItems();
        page = 1;
    }

    public DurationCommand createRequest(PlayQueueState queueState) {
        DurationCommand command = new DurationCommand();
        command
                .setDuration(queueState.maxSize == 2 ? getPage() : 1)
                .setPriority(queueState.retryCount)
                .setLevel(queueState.maxSize);
        return command;
    }

    @Override
    public JSONObject buildJson(PlayQueueState queueState, boolean loadMore, QueueItem item) {
        if (queueState == null) {
            return null;
        }
        JSONObject result;
        DurationCommand command = createRequest(queueState);
        if (command == null || !command.isValidType()) {
            return null;
        }
        // No hasMore check gates this call: any valid command asks videoCache for JSON, and the
        // command is stored under "fx_show" when JSON comes back.
        result = loadVideos(command.getDuration());
        if (result != null) {
            queueState.putCommand("fx_show", command);
        }
        return result;
    }

    private JSONObject loadVideos(int duration) {
        return videoCache.getRequestJson(duration);
    }

    /*以下处理加载更多*/
    @Override
    public boolean hasMore() {
        // True while any cached video lies at or after position.
        return items.size() > 0 && items.size() > position;
    }

    /**
     * Removes, in place, each incoming video that equals a checked cached entry under the entity's
     * equals and hashCode, and stamps the rest with page. Accepted videos join the set, so repeats
     * within the batch are dropped as well. When items is empty, nothing is removed or stamped.
     */
    public List<KanVideoEntity> assignPages(int page, List<KanVideoEntity> singles) {
        if (singles != null && !singles.isEmpty()) {
            if (items != null && items.size() > 0) {
                int size = items.size();
                /*只和最近的100条去重*/
                int temp;
                // With 250 cached items, temp is 150, so indices 150 to 249 are checked.
                if (size <= 100) {
                    temp = 0;
                } else {
                    temp = size - 100;
                }
                List<KanVideoEntity> subList = items.subList(temp, size);
                HashSet<KanVideoEntity> set = new HashSet<>(subList);
                Iterator<KanVideoEntity> iterator = singles.iterator();
                while (iterator.hasNext()) {
                    KanVideoEntity data = iterator.next();
                    //去掉重复的视频
                    if (!set.add(data)) {
                        iterator.remove();
                    } else {
                        data.setPage(page);
                    }
                }
            }
        }
        return singles;
    }
}
