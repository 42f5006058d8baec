/*
 * Loads one comment detail view's comment pages and header data on the IO scheduler, then hands
 * the results to a CommentListener on the Android main thread. Callers set commentHash, topicId,
 * lastId and subjectId before starting a load, because the background step reads these fields only
 * when it runs. handlePageResult moves the page counter forward only when a response has comments
 * and reports a next page, so the next loadCurrentPage fetches the following page. Every
 * subscription is kept in a SubscriptionManager2 that detach clears; detach also nulls the
 * listener, which all callbacks check before notifying.
 */
package com.zaltatro.android.app.player.comment.detail;

import de.greenrobot.event.EventBus;

import com.zaltatro.android.app.common.comment.entity.CommentHeaderResult;
import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.event.CommentEmptyEvent;
import com.zaltatro.android.app.player.comment.request.CommentHeaderRequest;
import com.zaltatro.android.app.player.comment.request.MvPageLoader;
import com.zaltatro.android.common.subscription.SubscriptionManager2;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentPageLoader {
    private String topicId;
    private String subjectId;
    /**
     * 1-based page index used by loadCurrentPage; refresh resets it and handlePageResult advances
     * it.
     */
    private int page = 1;
    /**
     * The page request sends this only when it is positive; the header request always receives it.
     */
    private long lastId;
    /**
     * Set true when another page is expected, or after a failure when needRefresh is on; read
     * through isLoading.
     */
    private boolean loading = false;
    /**
     * When true, any page or header failure also sets loading to true before the listener hears
     * about it.
     */
    private boolean needRefresh = false;

    private String ownerId;
    private String sourceKey;
    private String commentHash;
    /**
     * Always replaced by the constructor argument, since this is the only constructor.
     */
    private String appKey = "fc651e724da57deaeb6cc418f99a7c21";
    private CommentListener listener;
    private SubscriptionManager2 requestManager;
    private Subscription subscription;

    public CommentPageLoader(CommentListener listener, String ownerId, String sourceKey, boolean needRefresh, String appKey) {
        this.listener = listener;
        this.ownerId = ownerId;
        this.sourceKey = sourceKey;
        this.needRefresh = needRefresh;
        this.appKey = appKey;
        this.requestManager = SubscriptionManager2.create();
    }

    public void setCommentHash(String commentHash) {
        this.commentHash = commentHash;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Resetting to 1 makes the next result count as the first page, so an empty response goes to
     * onCommentDetailLoaded.
     */
    public void refresh() {
        page = 1;
        loadCurrentPage();
    }

    public void loadCurrentPage() {
        loadPage(page);
    }

    /**
     * Each call replaces the subscription field, but every earlier subscription stays in
     * requestManager until detach clears it.
     */
    public void loadPage(int pageIndex) {
        subscription = Observable.just(pageIndex)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, CommentResponse>() {
                    @Override
                    public CommentResponse call(Integer pageIndex) {
                        MvPageLoader loader = new MvPageLoader(appKey);
                        loader.setCommentHash(commentHash);
                        loader.setTopicId(topicId);
                        // A lastId of 0 or less sends no lastId, so the request is not tied to a
                        // previous position.
                        if (lastId > 0) {
                            loader.setLastId(String.valueOf(lastId));
                        }
                        // Fixed page size of 20.
                        CommentResponse response = loader.fetch(ownerId, sourceKey, pageIndex, 20);
                        // This runs on the IO thread after the fetch, so the response reaches the
                        // main thread only after this call returns.
                        if (listener != null) {
                            listener.awaitFirstStart();
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResponse>() {
                    @Override
                    public void call(CommentResponse response) {
                        if (listener != null) {
                            // Status 1 is the only success; a null response or any other status
                            // becomes a page failure (isHeader false).
                            if (response != null && response.status == 1) {
                                handlePageResult(response);
                            } else {
                                notifyLoadError(false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Exceptions are printed and reported to the listener as a page failure.
                        throwable.printStackTrace();
                        if (listener != null) {
                            notifyLoadError(false);
                        }
                    }
                });
        requestManager.add(subscription);
    }

    public void loadHeaderInfo() {
        // The null item only triggers the request on the IO scheduler; its value is ignored.
        subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, CommentHeaderResult>() {
                    @Override
                    public CommentHeaderResult call(Object o) {
                        CommentHeaderRequest request = new CommentHeaderRequest(appKey);
                        request.setCommentHash(commentHash);
                        // Unlike loadPage, the header request always sets lastId, even when it is
                        // 0.
                        request.setLastId(lastId);
                        request.setTopicId(topicId);
                        request.setSubjectId(subjectId);
                        return request.fetch(ownerId, sourceKey);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentHeaderResult>() {
                    @Override
                    public void call(CommentHeaderResult response) {
                        if (listener != null) {
                            // The same success rule as pages, but failures are reported with
                            // isHeader true.
                            if (response != null && response.status == 1) {
                                handleHeaderResult(response);
                            } else {
                                notifyLoadError(true);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            notifyLoadError(true);
                        }
                    }
                });
        requestManager.add(subscription);
    }

    private void handlePageResult(CommentResponse response) {
        // An empty result on page 1 goes to onCommentDetailLoaded, and page and loading stay
        // unchanged. Example: page 1 with comments and a next page sets page to 2 and loading to
        // true, then calls onLikeInfoLoaded.
        if (this.page == 1 && response.isEmpty()) {
            this.listener.onCommentDetailLoaded(response.firstPageInfo);
        } else {
            // Both checks are required to advance; comments without a next page, or a next page
            // without comments, clear loading and keep page where it is.
            if (response.hasComments() && response.hasNextPage()) {
                this.page++;
                setLoading(true);
            } else {
                setLoading(false);
            }
            this.listener.onLikeInfoLoaded(response);
        }
    }

    private void notifyLoadError(boolean isHeader) {
        // This runs before onLoadFailed, so the listener already sees the updated isLoading.
        if (needRefresh) {
            setLoading(true);
        }
        listener.onLoadFailed(isHeader);
    }

    private void handleHeaderResult(CommentHeaderResult response) {
        // A null content posts a CommentEmptyEvent on the default EventBus instead of calling the
        // listener.
        if (response.content != null) {
            listener.setLikeCount(response.content);
            // The hash returned by the server replaces the stored one, so later page and header
            // requests send it.
            if (response.commentHash != null) {
                setCommentHash(response.commentHash);
            }
        } else {
            EventBus.getDefault().post(new CommentEmptyEvent());
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clearing the listener first means any callback that still runs finds null and notifies
     * nobody.
     */
    public void detach() {
        listener = null;
        requestManager.clear();
    }
}
