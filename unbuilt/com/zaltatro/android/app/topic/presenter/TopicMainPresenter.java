/*
 * Drives the topic page by loading pages of topic comments, publishing, removing and pinning
 * comments, and toggling follows, then pushing each outcome back to the TopicActionListener view.
 * The load, publish, remove and pin requests each run as an RxJava chain. The work runs on the io
 * scheduler and results arrive on the Android main thread. Each resulting Subscription is added to
 * the SubscriptionManager2 instance so onRefreshAll can cancel them together. loadTopicInfo lazily
 * creates the CommentFollowManager that toggleFollow needs; its follow-count changes feed
 * view.onFollowStateChanged. onRefreshAll unregisters and drops that manager, so follow actions do
 * nothing until the next networked load. Every load outcome sets moreAvailable, which isLoading
 * returns.
 */
package com.zaltatro.android.app.topic.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.app.topic.TopicCommentCallbacks;
import com.zaltatro.android.app.topic.adapter.TopicMainAdapter;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicBaseEntity;
import com.zaltatro.android.app.topic.entity.TopicInfoEntity;
import com.zaltatro.android.app.topic.protocol.TopicCommentsProtocol;
import com.zaltatro.android.app.topic.protocol.TopicManagerProtocol;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the comment action handler for the topic page, while the view it receives is the target
 * of every result callback.
 */
public class TopicMainPresenter implements TopicCommentCallbacks.CommentActionListener {

    private final String logTag = "TopicMainFragmentPresenter";

    /**
     * Every callback dereferences this view without a null check, except likeListener, so it must
     * stay non-null while requests are in flight.
     */
    TopicCommentCallbacks.TopicActionListener view;

    /**
     * Obtained from SubscriptionManager2.getInstance() in the constructor, so it is never null
     * here; each request method adds its Subscription to it.
     */
    SubscriptionManager2 subscriptions;

    /**
     * Set on every load outcome, success or failure. It becomes false only after a successful page
     * whose hasMore() is false, or after error code 10015; any other failure leaves it true.
     */
    private boolean moreAvailable;

    private String topicId = null;

    /**
     * Null until the first loadTopicInfo call that finds a network, and null again after
     * onRefreshAll; toggleFollow returns early while it is null.
     */
    protected CommentFollowManager likeManager = null;

    /**
     * Converts a raw follow count into a boolean follow state through
     * CommentFollowManager.isFollowStatus before passing it to the view; the null check covers
     * counts that arrive when no view is set.
     */
    private CommentFollowManager.FollowCountListener likeListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String userId, int followCount) {
            if (TopicMainPresenter.this.view != null) {
                TopicMainPresenter.this.view.onFollowStateChanged(CommentFollowManager.isFollowStatus(followCount));
            }
        }
    };

    public TopicMainPresenter(TopicCommentCallbacks.TopicActionListener view, String topicId) {
        this.view = view;
        this.topicId = topicId;
        subscriptions = SubscriptionManager2.getInstance();
    }

    @Override
    public void loadFirstPage(String topicId, final int page, final boolean isRefresh) {
        loadTopicInfo(topicId, page, isRefresh, false);
    }

    @Override
    public void loadTopicInfo(final String topicId, final int page, final boolean isRefresh, final boolean finishLoading) {
        // Without a network this returns without a request. Only onDataLoaded runs, and only
        // when finishLoading is true.
        if (!MusicStoreUtils.isNetworkConnected(view.getContext())) {
            if (finishLoading) {
                view.onDataLoaded();
            }
            return;
        }

        // Creates the follow manager only once, then attaches the listener and registers it before
        // queueing the refresh, so the refresh's count changes can reach the view. The final local
        // copy makes the posted task refresh this exact instance even if onRefreshAll clears the
        // field before the task runs.
        if (likeManager == null) {
            likeManager = new CommentFollowManager();
            likeManager.setListener(likeListener);
            likeManager.register();
            final CommentFollowManager manager = likeManager;
            LocalMusicManager.getInstance().postTask(new Runnable() {

                @Override
                public void run() {
                    manager.refresh();
                }
            });
        }

        // Comment configuration is reloaded only for the first page, so paging further does not
        // repeat it.
        if (page == 1) {
            CommentConfigLoader.loadConfig();
        }

        // The fetch runs on the io scheduler and both callbacks run on the main thread, which is
        // what allows the adapter and view calls below.
        Subscription subscription = TopicCommentsProtocol.getComments(topicId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TopicInfoEntity>() {
                    @Override
                    public void call(TopicInfoEntity topicInfoEntity) {
                        handleInfo(topicInfoEntity);
                    }

                    public void handleInfo(TopicInfoEntity topicInfoEntity) {
                        // The loading state ends before the entity is inspected, so it ends on
                        // success, error code and null entity alike.
                        if (finishLoading) {
                            view.onDataLoaded();
                        }
                        // 加载完成
                        if (topicInfoEntity != null) {
                            // A page counts as successful only when both status is 1 and err_code
                            // is 0; for example, status 1 with err_code 10015 takes the error
                            // branch.
                            if (topicInfoEntity.status == 1 && topicInfoEntity.err_code == 0) {
                                if (page == 1) {// 加载第一页的时候才替换显示第一个话题
                                    bindSubject(topicInfoEntity, isRefresh);
                                }

                                // The order matters on page 1: the adapter is cleared before the
                                // weight list and the new rows are set, so a refresh replaces the
                                // old rows instead of appending to them. Later pages only append.
                                TopicMainAdapter adapter = view.getAdapter();
                                if (page == 1)
                                    adapter.clear();
                                adapter.setWeightList(topicInfoEntity.weightList);
                                if (page == 1) {
                                    // An empty first page still gets one header row of
                                    // specialViewType 3, so the list is not blank.
                                    if (CollectionUtils.isEmpty(topicInfoEntity.list)) {
                                        CommentEntityWithMusicInfo commentEntityWithMusicInfo = new CommentEntityWithMusicInfo();
                                        commentEntityWithMusicInfo.specialViewType = 3;
                                        adapter.addHeader(commentEntityWithMusicInfo);
                                    }
                                }
                                adapter.appendList(topicInfoEntity.list);
                                // The progress view is shown on a refreshed first page only if the
                                // adapter still reports no items after the header and rows were
                                // added.
                                if (page == 1 && isRefresh) {
                                    if (!adapter.hasItems()) {
                                        view.showProgress();
                                    }
                                }
                                // One notification after all adapter mutations, so the list
                                // redraws once per page.
                                adapter.notifyChanged();
                                // showEmpty needs a refreshed first page whose list is null; an
                                // empty but non-null list, or any later page, shows content
                                // instead.
                                if (page == 1 && isRefresh
                                        && topicInfoEntity.list == null) {
                                    view.showEmpty();
                                } else
                                    view.showContent();
                                moreAvailable = topicInfoEntity.hasMore();
                                // The true flag marks a successful load; both failure paths below
                                // pass false with the same manager.
                                view.updateListState(likeManager, true);
                            } else {
                                if (DebugLog.isDebug()) {
                                    DebugLog.log(logTag, "-->,errorCode" + topicInfoEntity.err_code);
                                }
                                // Even a failed first page shows its subject, if the response
                                // carries one, before the error code is reported.
                                if (page == 1) {// 加载第一页的时候才替换显示第一个话题
                                    bindSubject(topicInfoEntity, isRefresh);
                                }
                                // Error code 10015 stops further paging, while any other code
                                // keeps it enabled; for example, err_code 10015 leaves isLoading()
                                // false and err_code 5 leaves it true.
                                if (10015 == topicInfoEntity.err_code) {
                                    moreAvailable = false;
                                } else
                                    moreAvailable = true;
                                view.showErrorCode(topicInfoEntity.err_code);
                                view.updateListState(likeManager, false);
                            }
                        } else {
                            // A null entity is reported as error code 0 and keeps paging enabled,
                            // matching the Throwable handler below.
                            if (DebugLog.isDebug()) {
                                DebugLog.log(logTag, "-->,topicInfoEntity==null");
                            }
                            moreAvailable = true;
                            view.showErrorCode(0);
                            view.updateListState(likeManager, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // A failure prints the trace, ends the loading state and is treated like a
                    // null entity: paging stays enabled and the view gets error code 0.
                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (finishLoading)
                            view.onDataLoaded();
                        moreAvailable = true;
                        view.showErrorCode(0);
                        view.updateListState(likeManager, false);
                    }
                });
        // Tracked so onRefreshAll can cancel this load if it is still pending.
        subscriptions.add(subscription);
    }

    @Override
    public void toggleFollow(CommentEntity commentEntity, Context context) {
        if (likeManager == null || commentEntity == null) {
            return;
        }
        if (commentEntity != null) {
            BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(),
                    EasyTraceEvent.TOPIC_FOLLOW_CLICK)
                    .setFo("话题汇聚页")
                    .setSvar1(!likeManager.isFollowed(commentEntity.followUserId) ? "关注" : "取消关注")
                    .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                    .setSvar2(commentEntity.getTypeStr())
                    .setAbsSvar5(commentEntity.buildItemExposeFormatedData(true)));
        }
        // The follow call runs after the trace and goes through the same manager whose listener
        // relays the resulting count change to the view.
        CommentFollowManager.follow(commentEntity.followUserId, likeManager, context, 0);
    }

    @Override
    public boolean isLoading() {
        return moreAvailable;
    }

    /**
     * Shows the subject only when both the entity and its subject are present; isRefresh does not
     * affect what is shown.
     */
    private void bindSubject(TopicInfoEntity topicInfoEntity, boolean isRefresh) {
        if (topicInfoEntity != null) {
            TopicBaseEntity topic = topicInfoEntity.subject;
            if (topic != null) {
                view.showSubject(topic, topic.isRcmd);
            }
        }
    }

    @Override
    public void sendComment(final CommentContentEntity entity, final String childrenId, final String mixId,
                            final String specialChildName, final String hash, final String moduleCode, final String cover) {
        // The empty string only starts the chain. The map step runs the blocking publish on an io
        // thread, and the result is delivered on the main thread.
        Subscription subscription = Observable.just("").observeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(new Func1<String, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(String s) {
                        return publishComment(s);
                    }

                    public CommentListResponse publishComment(String s) {
                        CommentPublishRequest request = new CommentPublishRequest(moduleCode);
                        request.setParams(hash, mixId);
                        // For these three module codes only, and only when there is content, the
                        // current sync preference from PreferenceManager2 is copied into the
                        // entity before it is published.
                        if (entity != null && ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(moduleCode)
                                || "fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) || "94f1792ced1df89aa68a7939eaf2efca".equals(moduleCode))) {
                            boolean mzSyncable = PreferenceManager2.getInstance().isMzSyncable();
                            entity.setMZSyncable(mzSyncable);
                        }
                        // The publish call receives the children id, the special child name, a
                        // constant "0" and the content entity, and its response is passed down the
                        // chain.
                        return request.publish(childrenId, specialChildName, "0", entity);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse commentListResponse) {
                        handleResponse(commentListResponse);
                    }

                    public void handleResponse(CommentListResponse response) {
                        // The result stays null when the response is null, and every use below
                        // checks for that.
                        CommentResult result = null;
                        if (response != null) {
                            result = response.getResult();
                        }
                        String coverPath = cover;
                        // For this one module code, an empty caller cover falls back to the cover
                        // returned by the server; other module codes keep the caller's value as
                        // given.
                        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) &&
                                TextUtils.isEmpty(coverPath) && result != null) {
                            coverPath = result.cover;
                        }
                        // On success the local entity takes the server targetId as its comment id,
                        // or "0" when that id is empty; for example, a targetId of "123" gives id
                        // "123" and an empty one gives "0".
                        if (result != null && result.isSuccess()) {
                            view.onCommentSent(buildCommentEntity(TextUtils.isEmpty(result.targetId) ? "0" : result.targetId, entity, childrenId, specialChildName, hash, mixId, moduleCode, coverPath),
                                    result.isRecommend(), result.msgtype, result.isVipOnly(), result.rcmdExtra, 0, "");
                        } else {
                            // On failure the view still receives an entity, with id "0" and the
                            // same extra fields when a result exists; a null result falls back to
                            // false, 0, false and an empty string.
                            boolean recommend = false;
                            int msgType = 0;
                            boolean vipOnly = false;
                            String extra = "";
                            if (result != null) {
                                recommend = result.isRecommend();
                                msgType = result.msgtype;
                                vipOnly = result.isVipOnly();
                                extra = result.rcmdExtra;
                            }
                            view.onCommentSent(buildCommentEntity("0", entity, childrenId, specialChildName, hash, mixId, moduleCode, coverPath),
                                    recommend, msgType, vipOnly, extra, 0);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds the comment as it will appear locally, from the current user's id, nickname, bound
     * phone, VIP types and stored flag in UserPrefs and PreferenceManager2, plus the request
     * parameters.
     */
    private CommentEntityWithMusicInfo buildCommentEntity(String commentId, CommentContentEntity entity, String childrenId, String specialChildName, String hash, String mixid, String moduleCode, String cover) {
        CommentEntityWithMusicInfo commentEntity = new CommentEntityWithMusicInfo(commentId,
                String.valueOf(UserPrefs.getValidUserId()), UserPrefs.getNickname(), UserPrefs.getBoundPhone());
        // mixid is copied only when it is non-empty and not "0", so those values leave the
        // entity's own default in place.
        if (!TextUtils.isEmpty(mixid) && !"0".equals(mixid)) {
            commentEntity.mixid = mixid;
        }
        commentEntity.setContent(entity);
        // The timestamp is taken on the device when the response arrives, not from the server.
        commentEntity.timeStamp = CommentUtils.getCurrentTimeString();
        commentEntity.published = true;
        commentEntity.setVipType(UserPrefs.getVipType());
        commentEntity.setMusicVipType(UserPrefs.getMusicVipType());
        commentEntity.setStoredFlag(PreferenceManager2.getInstance().getStoredFlag());
        commentEntity.childrenId = childrenId;
        commentEntity.special_child_name = specialChildName;
        commentEntity.moduleCode = moduleCode;
        commentEntity.hash = hash;
        commentEntity.cover = cover;
        return commentEntity;
    }

    /**
     * Sends the subject request for the comment and reports the resulting top state.
     */
    @Override
    public void toggleSubjectTop(final CommentEntity entity) {
        // Runs the request on an io thread and delivers on the main thread; the view is not called
        // back from this method.
        Subscription subscription = Observable.just("").observeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        return requestTopicComment(s);
                    }

                    public CommentResult requestTopicComment(String s) {
                        // Uses the entity's module code, mixid and return server with the source
                        // "subject", and passes userId before childrenId to the request.
                        ModuleCommentProtocol protocol = new ModuleCommentProtocol(entity.moduleCode);
                        protocol.setMixSongId(entity.mixid);
                        protocol.setSource("subject");
                        protocol.setReturnServer(entity.cmtdreturnserver);
                        return protocol.requestWithObject(entity.userId, entity.childrenId);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {
                        handleSubjectTop(commentResult);
                    }

                    public void handleSubjectTop(CommentResult result) {
                        // A failed or null result is dropped silently. On success, a topStatus of
                        // 1 reports a pin and any other value reports a cancel.
                        if (result != null && result.isSuccess()) {
                            reportCommentAction(result.topStatus == 1, entity);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    //更新当前top状态
    @Override
    public <T extends CommentEntity> void updateTopState(final T entity, final TopicBaseEntity topicBaseEntity, final int action) {
        // A null topic sends an empty subject name; the request runs on io and its outcome is
        // handled on the main thread.
        Subscription subscription = TopicManagerProtocol.adminComment(topicBaseEntity == null ? "" : topicBaseEntity.subject_name, entity.userId, entity.special_id, entity.childrenId, action)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TopicManagerProtocol.TopicManagerResult>() {
                    @Override
                    public void call(TopicManagerProtocol.TopicManagerResult result) {
                        handleResult(result);
                    }

                    // The entity is changed only when the status is 1, and only for actions 0, 1
                    // and 3. Other actions, or failures, leave it untouched, but the view is
                    // always called with the same entity, action and result.
                    public void handleResult(TopicManagerProtocol.TopicManagerResult result) {
                        if (result != null && result.getStatus() == 1) {
                            if (action == 0) {
                                // 置顶, 给个推荐
                                try {
                                    // The extdata value is itself a JSON string holding rcmd 9,
                                    // parsed into the entity through CommentDataHelper. A parse
                                    // exception is caught so the top flag below is still set.
                                    CommentDataHelper.parseExtData(new JSONObject("{\"extdata\": \"{\\\"rcmd\\\":9}\"}"), entity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                entity.is_subject_top = 1;
                            } else if (action == 1) {
                                // The recommendation fields are cleared only when exlRcmdKey is 9,
                                // so an entity carrying any other key keeps its recommendation
                                // when it is unpinned.
                                if (entity.exlRcmdKey == 9) {
                                    entity.exlRcmdKey = -1;
                                    entity.exlRcmdText = null;
                                    entity.exlRcmdIcon = null;
                                    entity.exlImgUrl = null;
                                }
                                entity.is_subject_top = 0;
                            } else if (action == 3) {
                                if (entity.exlRcmdKey == 9) {
                                    entity.exlRcmdKey = -1;
                                    entity.exlRcmdText = null;
                                    entity.exlRcmdIcon = null;
                                    entity.exlImgUrl = null;
                                }
                                entity.is_subject_top = 0;
                            }
                        }
                        view.onTopStateUpdated(entity, action, result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Errors reach the view as a null result, so onTopStateUpdated must handle
                    // null the same way it handles a failed status.
                    public void handleError(Throwable throwable) {
                        view.onTopStateUpdated(entity, action, null);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * A pin sends a general trace plus a detail report; a cancel sends a single report. The userId
     * check decides whether the user id is included and, for a cancel, whether StatisticsReporter
     * or BackgroundServiceUtil carries it.
     */
    protected void reportCommentAction(boolean top, CommentEntity commentEntity) {
        if (top) {
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGApplication.getContext(), EasyTraceEvent.COMMENT_TOP)
                    .setSpt(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                    .setSvar1("话题汇聚页")
                    .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                    .setSvar2(commentEntity.getTypeStr()));
            // When userId is null, the detail event is built with the create overload that takes
            // no user id, but with the same custom fields.
            if (commentEntity.userId != null) {
                StatisticsReporter.report(
                        EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.COMMENT_TOP_DETAIL, "全网", commentEntity.userId)
                                .setCustom("cs", commentEntity.childrenId)
                                .setAbsSvar6(commentEntity.mixid)
                                .setIvarr2(commentEntity.childrenId)
                                .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                                .setFo("话题汇聚页")
                );
            } else {
                StatisticsReporter.report(
                        EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.COMMENT_TOP_DETAIL, "全网")
                                .setCustom("cs", commentEntity.childrenId)
                                .setAbsSvar6(commentEntity.mixid)
                                .setIvarr2(commentEntity.childrenId)
                                .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                                .setFo("话题汇聚页")
                );
            }
        } else {
            // A cancel with a user id uses createWithSource and StatisticsReporter, while one
            // without uses a plain EasyTraceTask through BackgroundServiceUtil.
            if (commentEntity.userId != null) {
                StatisticsReporter.report(
                        EasyTraceTask.createWithSource(KGApplication.getContext(), EasyTraceEvent.COMMENT_TOP_CANCEL, commentEntity.userId)
                                .setIvarr2(commentEntity.childrenId)
                                .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                                .setFo("话题汇聚页")
                );
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(
                        KGApplication.getContext(), EasyTraceEvent.COMMENT_TOP_CANCEL)
                        .setIvarr2(commentEntity.childrenId)
                        .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                        .setFo("话题汇聚页")
                );
            }
        }
    }

    @Override
    public void removeComment(final CommentEntity commentEntity, final String method) {
        Subscription subscription = Observable.just("").observeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        return requestRemove(s);
                    }

                    // Uses method as the request source and passes childrenId before userId, the
                    // reverse of the subject request's argument order.
                    public CommentResult requestRemove(String s) {
                        CommentPlayerRequest request = new CommentPlayerRequest(commentEntity.moduleCode);
                        request.setMixSongId(commentEntity.mixid);
                        request.setReturnServer(commentEntity.cmtdreturnserver);
                        request.setSource(method);
                        return request.requestWithObject(commentEntity.childrenId,
                                commentEntity.userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {
                        handleRemove(commentResult);
                    }

                    public void handleRemove(CommentResult result) {
                        // A comment whose userId is "0" is reported as updated even when the
                        // request failed or returned null; any other failure shows the server's
                        // message.
                        if (result != null && result.isSuccess()) {
                            view.onCommentUpdated(commentEntity);
                        } else if ("0".equals(commentEntity.userId)) {
                            view.onCommentUpdated(commentEntity);
                        } else {
                            view.showErrorMessage(getErrorMessage(result));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * A null result yields an empty string; otherwise the result's errorMessage is returned as is,
     * which may itself be null.
     */
    private String getErrorMessage(CommentResult result) {
        if (result == null) {
            return "";
        }
        return result.errorMessage;
    }

    @Override
    public void onRefreshAll() {
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
        }
        if (likeManager != null) {
            likeManager.unregister();
            likeManager = null;
        }
    }
}
