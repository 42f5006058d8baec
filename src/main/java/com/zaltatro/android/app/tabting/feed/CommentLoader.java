/*
 * Pages comments for the feed. buildJson asks commentCache for a request for one page,
 * applyResponse merges the returned comments into the inherited items list and moves the page
 * counter forward, and createResult hands out one cached comment per call by advancing position.
 * The page counter is also written to PreferenceStore, and buildJson reads it back from there for
 * non-refresh requests.
 */
package com.zaltatro.android.app.tabting.feed;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.tabting.feed.model.CommentModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.SizeCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.CommentResponse;
import com.zaltatro.android.app.tabting.protocol.CommentProtocolHelper;
import com.zaltatro.common.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CommentLoader extends PageLoader<CommentEntity, SizeCommand, CommentResponse> {
    private int page = 1;
    /**
     * Set from the response's total_page in applyResponse, so it holds a page count rather than a
     * per-page size.
     */
    private int pageSize;
    private CommentProtocolHelper commentCache = new CommentProtocolHelper();

    public CommentLoader setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPage() {
        return page;
    }

    public CommentLoader setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Records the same entries in both pendingItems and newItems, so removeNewItems can later take
     * them back out of items.
     */
    private CommentModel buildCommentResult(int page, List<CommentEntity> page_comments) {
        CommentModel model = new CommentModel();
        model.setSortIndex(page);
        model.comments = page_comments;

        addPendingItems(page_comments);
        addNewItems(page_comments);
        return model;
    }

    @Override
    public TabModel createResult(int mode, QueueItem item) {
        CommentModel result = null;
        if (item == null) {
            return result;
        }
        if (items.size() <= 0) {
            return result;
        }
        // Only a queue item with count 1 gets a result, and it gets exactly one comment. With five
        // items and position 2, the comment at index 2 is returned and position becomes 3. Any
        // other count, or a cursor past the end, returns null.
        if (position >= 0 && position < items.size() && item.getCount() == 1) {
            List<CommentEntity> comments = new ArrayList<>();
            comments.addAll(items.subList(position, position + 1));
            result = buildCommentResult(getBasePage(), comments);
            position++;
        }

        if (result != null) {
            result.setLoader(item);
        }
        return result;
    }

    @Override
    public boolean applyResponse(SizeCommand command, CommentResponse response, int from, int start) {
        // A missing response, data or page data reports failure without touching items or the page
        // counter.
        if (response == null || response.data == null || response.data.getPageData() == null) {
            return false;
        }
        List<CommentEntity> comments = response.data.getPageData().list;
        if (comments == null) {
            return false;
        }
        boolean has = comments.size() > 0;
        // Codes 2, 7 and 8 append after the cache, and 1 and 4 prepend; both drop ids that are
        // already cached. Codes 5 and 6 replace everything without deduplication, and the page
        // reset done by the overridden clearItems is overwritten just below. Other codes leave
        // items unchanged but still update the page.
        boolean isLoadMore = from == 2
                || from == 7
                || from == 8;
        if (isLoadMore) {
            addItems(filterDuplicates(comments));
        } else if (from == 1 || from == 4) {
            insertItems(0, filterDuplicates(comments));
        } else if (from == 6 || from == 5) {
            replaceItems(comments);
        }
        int totalPage = response.data.getPageData().total_page;
        // The requested page becomes current. With height 3, total_page 5 and a non-empty list,
        // page becomes 4, and 4 is saved for the next non-refresh buildJson. An empty list leaves
        // it at 3, so the same page is asked for again.
        setPage(command.getHeight());
        setPageSize(totalPage);
        int pageNo = getPage();
        if (pageNo <= totalPage && has) {
            pageNo += 1;
            setPage(pageNo);
            PreferenceStore.setRecCommentDataPage(pageNo);
        }
        return true;
    }

    @Override
    public void onResponse(PlayQueueState queueState, SizeCommand command, CommentResponse response) {
        if (command == null || !command.isValidType()) {
            return;
        }
        commentCache.parseResponse(response);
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
     * Removes, in place, each incoming comment whose id is already cached, and returns the same
     * list, so the list must be mutable. Cached entries with an empty id match nothing, and
     * nothing happens when either list is empty.
     */
    public List<CommentEntity> filterDuplicates(List<CommentEntity> comments) {
        if (items != null && items.size() > 0 && comments != null && comments.size() > 0) {
            Set<String> set = new HashSet<>(items.size());
            for (CommentEntity data : items) {
                if (!TextUtils.isEmpty(data.id)) {
                    set.add(data.id);
                }
            }
            Iterator<CommentEntity> iterator = comments.iterator();
            while (iterator.hasNext()) {
                CommentEntity next = iterator.next();
                if (set.contains(next.id)) {
                    iterator.remove();
                }
            }
        }
        return comments;
    }

    @Override
    public boolean hasMore() {
        // True while at least two comments lie at or after position. With six items, position 4
        // gives true and position 5 gives false.
        return items.size() > 0 && items.size() >= position + 2;
    }

    public SizeCommand createRequest(PlayQueueState queueState) {
        SizeCommand command = new SizeCommand();
        // The height carries the page number and the width carries the count for loadComments,
        // fixed at 2; buildJson overwrites the height.
        command.setHeight(getPage())
                .setWidth(2)
                .setPriority(queueState.retryCount)
                .setLevel(queueState.maxSize);
        return command;
    }

    @Override
    public JSONObject buildJson(PlayQueueState queueState, boolean refresh, QueueItem item) {
        if (queueState == null) {
            return null;
        }
        int mode = queueState.maxSize;
        JSONObject result;
        SizeCommand command = createRequest(queueState);
        // A refresh always restarts at page 1; otherwise the page last saved by applyResponse is
        // used.
        if (refresh) {
            command.setHeight(1);
        } else {
            int pageNo = PreferenceStore.getRecCommentDataPage();
            command.setHeight(pageNo);
        }
        if (command == null || !command.isValidType()) {
            return null;
        }
        result = null;
        // Builds a request only when fewer than two comments remain unconsumed, or always in mode
        // 6; otherwise it returns null.
        if (!hasMore() || mode == 6) {
            result = loadComments(command.getHeight(), command.getWidth());
        }
        // The command is stored under "comment" only when a request was produced; otherwise
        // queueState is left untouched.
        if (result != null) {
            queueState.putCommand("comment", command);
        }
        return result;
    }

    private JSONObject loadComments(int start, int count) {
        return commentCache.getRequestJson(start, count);
    }
}
