/*
 * Loads two pieces of playlist-detail data in parallel on io threads, the comment-count entity and
 * the play count, reading identifiers from the shared PlaylistProvider. Each chain builds its own
 * LoadResult with only its own field set and passes it to callback.onLoaded on the main thread. A
 * caller of loadAll therefore receives two separate results, in no fixed order, and must merge
 * them. A thrown error in either chain calls onError instead of onLoaded.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.netmusic.bills.comment.entity.SpecialCommentEntity;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.android.userCenter.collect.CollectStatusManager;
import com.zaltatro.android.userCenter.collect.PlayCountManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 详情页数据加载Loader,负责从RxJava线程池加载数据
 */
public class SpecialDetailDataLoader {
    /**
     * Called once per finished chain, always on the main thread.
     */
    private LoadCallback callback;
    private PlaylistProvider detailModel;

    public SpecialDetailDataLoader(PlaylistProvider detailModel, LoadCallback callback) {
        this.detailModel = detailModel;
        this.callback = callback;
    }

    /**
     * 加载详情页所有数据(异步触发)
     */
    public void loadAll() {
        // Both subscriptions start at once; neither waits for the other, so the order of the two
        // onLoaded calls depends on network timing.
        loadComments();
        loadUserCenterInfo();
    }

    /**
     * 加载用户中心云端信息(播放量)
     */
    public void loadUserCenterInfo() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, PlayCountManager.PlayCountResult>() {
            @Override
            public PlayCountManager.PlayCountResult call(String s) {
                // A skipped request still emits null, so onLoaded runs with a null userCenterInfo
                // rather than not running at all.
                if (detailModel.getPeriod() <= 0) return null;
                if (detailModel.getCount2() <= 0 && TextUtils.isEmpty(detailModel.getTitle())) {
                    return null;
                }
                PlayCountManager fetcher = new PlayCountManager();
                // The id is chosen by priority: the playlist's global id, then the title, then
                // count2 as text. For example, an empty global id, an empty title and count2 42
                // give "42". The check above ensures that count2 is positive or the title is set.
                String id = String.valueOf(detailModel.getCount2());
                if (!TextUtils.isEmpty(detailModel.getPlaylist().getGlobalId())) {
                    id = detailModel.getPlaylist().getGlobalId();
                } else if (!TextUtils.isEmpty(detailModel.getTitle())) {
                    id = detailModel.getTitle();
                }
                PlayCountManager.PlayCountResult result = fetcher.fetchPlayCount(detailModel.getFavCount(), id);
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlayCountManager.PlayCountResult>() {
            @Override
            public void call(PlayCountManager.PlayCountResult entity) {
                LoadResult result = new LoadResult();
                result.userCenterInfo = entity;
                callback.onLoaded(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onError();
            }
        });
    }

    /**
     * 加载评论Entity
     */
    private void loadComments() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, SpecialCommentEntity>() {
            @Override
            public SpecialCommentEntity call(String s) {
                CommentCountFetcher fetcher = new CommentCountFetcher();
                SpecialCommentEntity entity = null;
                try {
                    String id = String.valueOf(detailModel.getCount2());
                    // A non-empty title is sent with GlobalIdUtils.withZeroSuffix; otherwise
                    // count2 is sent as text.
                    List<SpecialCommentEntity> list = fetcher.fetchCommentCounts(TextUtils.isEmpty(detailModel.getTitle()) ? id : GlobalIdUtils.withZeroSuffix(detailModel.getTitle()));
                    // An empty list makes get(0) throw, and a null list throws too. Both are
                    // caught below, so these failures reach onLoaded with a null commentEntity
                    // instead of reaching onError.
                    entity = list.get(0);
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
                return entity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SpecialCommentEntity>() {
            @Override
            public void call(SpecialCommentEntity entity) {
                LoadResult result = new LoadResult();
                result.commentEntity = entity;
                callback.onLoaded(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onError();
            }
        });
    }

    /**
     * 加载结果回调接口
     */
    public interface LoadCallback {
        void onLoaded(LoadResult result);

        void onError();
    }

    /**
     * 加载结果封装
     */
    public class LoadResult {
        public PlayCountManager.PlayCountResult userCenterInfo;
        public CollectStatusManager.CollectStatusResult userInfo;
        public SpecialCommentEntity commentEntity;
    }
}
