package com.zaltatro.android.app.player.comment.topic.highlight;

import com.zaltatro.android.app.fanxing.common.exception.DataException;
import com.zaltatro.android.app.player.comment.topic.model.TopicListResult;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;
import com.zaltatro.android.app.topic.protocol.TopicSearchProtocol;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.DataCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 话题联想搜索
 */
public class TopicSearchManager {
    private static TopicSearchManager instance;
    private Set<DataCallback> pendingCallbacks = new HashSet<>();

    private String keyword = null;


    /**
     * Starts a topic search for searchKey. The protocol call runs on the io scheduler, its result
     * is mapped there, and the callback runs on the main thread. A null callback only records the
     * keyword and sends no request.
     */
    public void search(boolean isPlayerPageTopic,
                       String fo, long specialId, String sourcePlaylistType,
                       String searchKey,
                       int page, DataCallback<SearchResult, Exception> callback) {

        this.keyword = searchKey;
        if (callback == null) {
            return;
        }
        // This set keeps the callback strongly reachable, so the weak reference below cannot be
        // cleared before a result or error arrives. Both handlers remove it once they have called
        // it.
        pendingCallbacks.add(callback);
        final WeakReference<DataCallback<SearchResult, Exception>> callbackRef = new WeakReference(callback);
        // Page size is 10 for the player-page topic and 20 otherwise.
        TopicSearchProtocol.getSearchResult(isPlayerPageTopic,
                fo, specialId, sourcePlaylistType, searchKey, page,
                (isPlayerPageTopic ? 10 : 20))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, SearchResult>() {
                    @Override
                    public SearchResult call(Object o) {
                        return toSearchResult((TopicListResult) o);
                    }

                    // Items are wrapped with state 4 and favorites with state 2. Both lists are
                    // always created, so they are empty, never null, when the response has none.
                    public SearchResult toSearchResult(TopicListResult listResult) {
                        SearchResult searchResult = new SearchResult();
                        searchResult.items = new ArrayList<TopicStatus>();
                        searchResult.favorites = new ArrayList<TopicStatus>();
                        searchResult.pageNum = listResult.getPageNum();
                        searchResult.pageSize = listResult.getPageSize();
                        searchResult.title = listResult.getTitle();
                        searchResult.cursor = listResult.getCursor();

                        if (CollectionUtils.isNotEmpty(listResult.getItems())) {
                            for (TopicRecord record : listResult.getItems()) {
                                searchResult.items.add(new TopicStatus().setState(4).setPayload(record));
                            }
                        }
                        if (CollectionUtils.isNotEmpty(listResult.getFavorites())) {
                            for (TopicRecord record : listResult.getFavorites()) {
                                searchResult.favorites.add(new TopicStatus().setState(2).setPayload(record));
                            }
                        }
                        return searchResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchResult>() {
                               @Override
                               public void call(SearchResult searchResult) {
                                   handleResult(searchResult);
                               }

                               public void handleResult(SearchResult searchResult) {
                                   DataCallback<SearchResult, Exception> theCallback = callbackRef.get();
                                   if (null != theCallback) {
                                       // toSearchResult always sets favorites and never sets
                                       // error, so its results always take the onSuccess branch.
                                       if (searchResult.favorites != null && searchResult.error == null) {
                                           theCallback.onSuccess(searchResult);
                                       } else if (searchResult.error != null) {
                                           theCallback.onFail(searchResult.error);
                                       } else {
                                           theCallback.onFail(new DataException(""));
                                       }
                                       pendingCallbacks.remove(theCallback);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            // Any stream error, including a failed cast in map, reaches the
                            // callback as a new generic Exception. The throwable itself is not
                            // passed on.
                            public void handleError(Throwable throwable) {
                                DataCallback<SearchResult, Exception> theCallback = callbackRef.get();
                                if (null != theCallback) {
                                    SearchResult model = new SearchResult();
                                    model.error = new Exception("error");
                                    theCallback.onFail(model.error);
                                    pendingCallbacks.remove(theCallback);
                                }
                            }
                        }

                );
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the manager that
     * created it.
     */
    public class SearchResult {
        public ArrayList<TopicStatus> favorites;
        public ArrayList<TopicStatus> items;
        public Exception error;

        public int pageNum;
        public int pageSize;
        public String title;

        public String cursor;
    }

}
