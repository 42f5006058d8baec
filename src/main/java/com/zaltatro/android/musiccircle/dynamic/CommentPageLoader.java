/*
 * Loads comment pages for one keyword and sort type on an io thread and hands each result to a
 * CommentListener on the main thread. The page field is the cursor: refresh resets it to 1,
 * loadCurrentPage requests it, and onPageLoaded advances it only when a reply has comments and a
 * next page. Title, subtitle and reply id are read when each request is built, so setters take
 * effect on the next load. release detaches the listener so late results are dropped.
 */
package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.player.comment.detail.CommentListener;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccircle.protocol2.CommentRequest;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 评论-页面请求封装
 * 用CommentListener实现UI层与提取数据的友好分层(支持自动/手动补页)
 *
 */
public class CommentPageLoader {

    /**
     * Next page to request, starting at 1; onPageLoaded also reads it to decide whether a reply is
     * handled as the first page.
     */
    private int page = 1;
    private String keyword;
    private String sortType;

    /**
     * 是否还有下一页
     */
    private boolean hasMore = false;
    /**
     * 开启自动分页
     */
    private boolean autoLoad = false;
    private String userId;
    private String title;
    private String subtitle;
    private long replyId;
    private CommentListener listener;
    /**
     * Holds only the latest load, since each loadPage overwrites it; every subscription is also
     * added to manager.
     */
    private Subscription subscription;
    private SubscriptionManager2 manager;

    public CommentPageLoader(CommentListener listener, String keyword, String sortType, boolean enableAutoLoad, String userId){
        this.listener = listener;
        this.keyword = keyword;
        this.sortType = sortType;
        this.autoLoad = enableAutoLoad;
        this.userId = userId;
        manager = SubscriptionManager2.create();
    }



    public void setTitle(String t){
        this.title = t;
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public void  setReplyId(long replyId){
        this.replyId = replyId;
    }


    public void loadCurrentPage(){
        loadPage(page);
    }

    public void refresh(){
        page = 1;
        loadCurrentPage();
    }

    public void loadPage(int loadingPage){

        // The request runs on the io scheduler and the result is handled on the main thread.
        // Errors are logged and reported to the listener as a failure.
        subscription = Observable.just(loadingPage).subscribeOn(Schedulers.io()).map(new Func1<Integer, CommentResponse>(){
            @Override
            public CommentResponse call(Integer integer) {
                CommentRequest request = new CommentRequest(userId);
                request.setTitle(title);
                request.setSubtitle(subtitle);
                if (replyId > 0) {
                    request.setReplyId(String.valueOf(replyId));
                }
                // Requests 20 items of the given page; awaitFirstStart below runs on the io thread
                // after the request returns, before the result moves to the main thread.
                CommentResponse data = request.request(keyword, sortType, integer, 20);
                if (listener != null) {
                    listener.awaitFirstStart();
                }
                return data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResponse>() {
            @Override
            public void call(CommentResponse data) {
                if (listener != null) {
                    // Only status 1 counts as success; a null reply or any other status is
                    // reported the same way as an error.
                    if (data != null && (data.status == 1)) {
                        onPageLoaded(data);
                    } else {
                        finishLoading(false);
                    }
                }
            }
        }, new Action1<Throwable>(){
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
                if (listener != null) {
                    finishLoading(false);
                }
            }
        });
        manager.add(subscription);

    }

    //加载完成一页 回调
    private void onPageLoaded(CommentResponse response){
        // On page 1 with first-page info, only onCommentDetailLoaded fires. page stays 1, hasMore is
        // left as it was, and onLikeInfoLoaded is not called.
        boolean currentFirstPage = (page==1);
        // The check uses the page field, not the page that was requested, so loadPage(3) while
        // page is 1 is still handled as the first page. Example: page 1, no first-page info,
        // comments present and a next page, so page becomes 2 and the next loadCurrentPage asks
        // for page 2.
        if(currentFirstPage && response.hasFirstPageInfo()){
            listener.onCommentDetailLoaded(response.firstPageInfo);
        }else{
            //还有下一页时页码递增
            if(response.hasComments() && response.hasNextPage()){
                page++;
                setHasMore(true);
            }else{
                setHasMore(false);
            }
            listener.onLikeInfoLoaded(response);
        }
    }


    private void finishLoading(boolean hasMore){
        // 开启自动分页时, 加载失败后 总认为是有更多的
        if(autoLoad){
            setHasMore(true);
        }
        // The listener gets the argument, which both callers here pass as false; the autoLoad
        // branch changes only the field.
        listener.onLoadFailed(hasMore);
    }


    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }

    /**
     * Each callback checks listener before acting, so once it is null a result still in flight
     * does nothing.
     */
    public void release() {
        listener = null;
        manager.clear();
    }
}
