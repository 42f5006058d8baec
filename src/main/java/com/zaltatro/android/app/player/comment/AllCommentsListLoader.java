/*
 * Loads, sends and reacts to comments for a comment list screen by filling the hooks of
 * BaseCommentPresenter, most of which delegate to protected helpers in this class. fetchComments
 * takes one of two request paths: a CommentApi path keyed on keyword or comment source, or a
 * CommentListRequest path driven by a label or argument URL. The publish, reply, state, oppose and
 * detail requests share the sourceTag, extData and mixId fields set through the setters. On most
 * of these, a comment's own non-empty module code, mix id or source id wins over the loader's
 * value. onDetailLoaded runs a mid-diversion query on the io scheduler and applies its result to
 * the fragment and adapter on the main thread, and the trace helpers report user actions to
 * statistics.
 */
package com.zaltatro.android.app.player.comment;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentApmReporter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentOpposeResult;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentListRequest;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentIdRecordUtil;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.request.CommentApi;
import com.zaltatro.android.app.player.comment.request.CommentOpposeProtocol;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;
import com.zaltatro.android.app.player.comment.request.MidDiversionProtocol;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AllCommentsListLoader extends BaseCommentPresenter {
    protected boolean loadingFlag = false;
    /**
     * Holds the pending mid-diversion query, so onDetailLoaded can cancel the previous query
     * before it starts another one.
     */
    Subscription diversionSubscription;
    /**
     * Sent as the source on list, publish, state and oppose requests, and passed to like tracing.
     * It is set through setSourceTag.
     */
    protected String sourceTag = "";
    /**
     * Stays null until setExtData is called, and is attached to publish, reply, state and oppose
     * requests.
     */
    protected CmmExtData extData = null;
    /**
     * Used as the fallback mix id when a comment's own mixid is empty, and also sent with
     * publishing and with the mid-diversion query.
     */
    protected String mixId;

    public AllCommentsListLoader(CommentsFragment fragment, String moduleCode,
                                 String idType, String sourceid, String cmtdreturnserver) {
        super(fragment, moduleCode, idType, sourceid, cmtdreturnserver);
    }

    /**
     * True only when the fragment is in music zone mode, its parent is an
     * AbsCommentTabMainFragment, and its tab index equals the parent's currentIndex. When true,
     * list requests carry requestId as the excluded comment id.
     */
    private boolean isInnerListOfCurrentTab() {
        return fragment != null && fragment.isMusicZoneMode() &&
                fragment.getParentFragment() != null &&
                fragment.getParentFragment() instanceof AbsCommentTabMainFragment &&
                ((CommentInnerListFragment) fragment).getTabIndex() ==
                        ((AbsCommentTabMainFragment) fragment.getParentFragment()).currentIndex;
    }

    /**
     * The page number is used directly as the start index, so page 1 also resets the record of
     * added ids.
     */
    @Override
    protected CommentListResponse loadPageData(int page, String songId) {
        return fetchComments(page, songId);
    }

    /** Sends the comment, or the reply to parent when one is given; the publish answer's result. */
    @Override
    protected CommentResult requestSend(CommentContentEntity content, CommentEntity parent, int replySource) {
        // A null parent publishes a top-level comment; otherwise the text is sent as a reply to
        // parent. A null response yields a null result.
        CommentListResponse response = parent == null ? loadByContent(content) : loadReplies(parent, content, replySource);
        return response == null ? null : response.getResult();
    }

    /** The like behind a tap on a comment. */
    @Override
    protected CommentResult fetchDetail(CommentEntity entity) {
        // Delegates to fetchCommentState, which resolves the module code, mix id and source id
        // from the comment first.
        return fetchCommentState(entity);
    }

    /** Deletes the comment. */
    @Override
    protected CommentResult fetchInfo(CommentEntity entity) {
        // Delegates to fetchCommentDetail, which sends the source id and the comment id through
        // CommentPlayerRequest.
        return fetchCommentDetail(entity);
    }

    @Override
    protected void traceClick(boolean isOpus, CommentEntity entity, String listTag) {
        traceCommentClick(isOpus, entity, listTag);
    }

    @Override
    protected void trackEntity(CommentContentEntity content) {
        traceCommentPublish(content);
    }

    /**
     * This overload is chosen by parameter type: a CommentEntity leads to follow tracing, while a
     * CommentContentEntity leads to publish tracing.
     */
    @Override
    protected void trackEntity(CommentEntity entity) {
        traceFollowAction(entity);
    }

    @Override
    protected void attachEntity(CommentEntity entity, int sortType) {
        // sortType is passed on as the source argument. A value of 1 lets traceCommentDetail fall
        // back to the entity's sourceId as the global collection id.
        traceCommentDetail(entity, sortType);
    }

    /**
     * Returns null when the CommentApi path has neither a keyword nor a comment source. Both paths
     * request 20 comments per page and drop comments already added.
     */
    public CommentListResponse fetchComments(int startIdx, String listParam) {
        if (startIdx == 1) {
            // Starting over at the first page clears the added-id record, so comments from an
            // earlier load are not treated as duplicates.
            clearAddedIds();
        }
        CommentTopLabelTagEntity topLabelTagEntity = fragment.getTopLabelTag();
        boolean needCollectionResponse = isSecondaryTab();
        // A secondary tab takes its label from the parent tab fragment rather than from this
        // fragment, and is always sent down the CommentListRequest path.
        if (needCollectionResponse) {
            topLabelTagEntity = ((AbsCommentTabMainFragment)fragment.getParentFragment()).getCurrentLabel();
        }
        String url = "";
        //处理新老评论接口切换
        if (fragment instanceof CommentHotListFragment) {
            url = fragment.getArguments().getString("jump_old_comment_list_api");
        }
        // The CommentApi path is taken only when there is no secondary tab and no argument URL,
        // and the label is null, has an empty url, or has type "default". The assignment inside
        // the condition copies the label's url into url. Example: not secondary, no argument URL,
        // label with url "x" and type "hot" gives false, so the else branch runs with url "x".
        if (!needCollectionResponse && TextUtils.isEmpty(url)
                && (topLabelTagEntity == null || TextUtils.isEmpty(url = topLabelTagEntity.url)
                || "default".equals(topLabelTagEntity.type))) {
            CommentApi commentApi = new CommentApi(moduleCode);
            commentApi.setSource(sourceTag);
            commentApi.setMixSongId(timestamp);
            if (isInnerListOfCurrentTab()) {
                commentApi.setExCmtId(requestId);
            }
            commentApi.setReturnServer(returnServer);
            commentApi.setReadIds(CommentIdRecordUtil.getRecordIds(true, moduleCode, timestamp, keyword));
            commentApi.setReadAllIds(CommentIdRecordUtil.getRecordIds(false, moduleCode, timestamp, keyword));
            CommentListResponse response;
            // A non-empty keyword takes priority over commentSource. Only these two results are
            // run through hot marking.
            if (!TextUtils.isEmpty(keyword)) {
                response = commentApi.loadByKeyword(keyword, startIdx, 20);
                removeDuplicateComments(response);
                markHotComments(response);
                return response;
            } else if (!TextUtils.isEmpty(commentSource)) {
                response = commentApi.loadBySource(commentSource, startIdx, 20, listParam);
                removeDuplicateComments(response);
                markHotComments(response);
                return response;
            }
            // Reached only when both keyword and commentSource are empty. The error code is
            // reported and the method falls through to return null.
            CommentErrorReporter.reportErrorCode(11141284);
        } else {
            CommentListRequest commentListRequest = new CommentListRequest();
            // If url is still empty, as on a secondary tab, the label's own url is used.
            commentListRequest.setUrl(TextUtils.isEmpty(url) ? topLabelTagEntity.url : url);
            commentListRequest.setMixSongId(timestamp);
            commentListRequest.setReturnServer(returnServer);
            if (isInnerListOfCurrentTab()) {
                commentListRequest.setExCmtId(requestId);
            }
            // Read and read-all id records are attached on this path only for the hot list
            // fragment.
            if (fragment instanceof CommentHotListFragment) {
                commentListRequest.setReadIds(CommentIdRecordUtil.getRecordIds(true, moduleCode, timestamp, keyword));
                commentListRequest.setReadAllIds(CommentIdRecordUtil.getRecordIds(false, moduleCode, timestamp, keyword));
            }

            CommentListResponse commentListResponse = commentListRequest.loadComments(keyword, commentSource, startIdx, 20, moduleCode);
            removeDuplicateComments(commentListResponse);
            CommentResult mCommentResult = commentListResponse.getResult();
            // The requesting label's name is written onto the result as requestTopTag, but only
            // when both the result and the label exist.
            if (mCommentResult != null && topLabelTagEntity != null) {
                mCommentResult.requestTopTag = topLabelTagEntity.name;
            }
            return commentListResponse;
        }
        return null;
    }

    @Override
    protected void onDetailLoaded() {
        // Cancelling first means that when calls overlap, only the newest query goes on to reach
        // the adapter.
        SubscriptionUtils.unsubscribe(new Subscription[]{diversionSubscription});
        diversionSubscription = new MidDiversionProtocol()
                .queryMidDiversion(moduleCode, keyword, mixId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<CmtMidDiversionResult, Observable<CmtMidDiversionResult>>() {
                    @Override
                    public Observable<CmtMidDiversionResult> call(CmtMidDiversionResult result) {
                        // The attention list is parsed on the io thread inside flatMap, before the
                        // switch to the main thread.
                        if (result != null) {
                            result.parstAttentionList();
                        }
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CmtMidDiversionResult>() {
                    @Override
                    public void call(CmtMidDiversionResult result) {
                        // Diversion beans reach the adapter only when status is 1 and data is
                        // non-empty. The adapter is cast to CommentListAdapter2 for this.
                        if (result != null && result.status == 1 && result.data != null && result.data.size() > 0) {
                            List<CmtMidDiversionResult.DataBean> dataBeanList = result.data;
                            ((CommentListAdapter2) fragment.getAdapter()).setDiversionBeans(dataBeanList);
                        }
                        if (result != null && result.status == 1 && result.star_data != null) {
                            fragment.onStarBean(result.star_data);
                        }
                        if (result != null && result.status == 1 && result.operation_data != null) {
                            fragment.onOperationData(result.operation_data);
                        }
                        // Both the success and error handlers end with onTabHidden and a data
                        // refresh, so the list redraws whether or not the query worked.
                        fragment.onTabHidden();
                        fragment.getAdapter().notifyDataChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        fragment.onTabHidden();
                        fragment.getAdapter().notifyDataChanged();
                    }
                });
    }

    /**
     * Publishes a new top-level comment with the loader's source tag, ext data, mix id and return
     * server. The fixed "0" is one of the publish arguments.
     */
    protected CommentListResponse loadByContent(CommentContentEntity comment) {
        CommentPublishRequest addCommentRequest = new CommentPublishRequest(moduleCode);
        addCommentRequest.setSource(sourceTag);
        addCommentRequest.setExtData(extData);
        addCommentRequest.setMixId(mixId);
        addCommentRequest.setReturnServer(returnServer);
        return addCommentRequest.publish(commentSource, specialChildName, "0", comment);
    }

    /**
     * The reply parameter is the comment being answered: its id, user name and content text are
     * sent along with the new content.
     */
    protected CommentListResponse loadReplies(CommentEntity reply, CommentContentEntity commentContentEntity, int index) {
        CommentPublishRequest addCommentRequest = new CommentPublishRequest(moduleCode);
        addCommentRequest.setSource(sourceTag);
        addCommentRequest.setExtData(extData);
        addCommentRequest.setMixId(mixId);
        addCommentRequest.setReturnServer(returnServer);
        return addCommentRequest.reply(commentSource, specialChildName, reply.id,
                commentContentEntity, reply.userName, reply.getContentStr());
    }

    /**
     * Uses the comment's module code, mix id and source id when they are non-empty, and the
     * loader's values otherwise. The return server always comes from the comment.
     */
    protected CommentResult fetchCommentState(CommentEntity comment) {
        ModuleCommentProtocol moduleCommentRequest = new ModuleCommentProtocol((!TextUtils.isEmpty(comment.moduleCode)) ? comment.moduleCode : moduleCode);
        moduleCommentRequest.setSource(sourceTag);
        moduleCommentRequest.setExtData(extData);
        moduleCommentRequest.setMixSongId(!TextUtils.isEmpty(comment.mixid) ? comment.mixid : mixId);
        moduleCommentRequest.setReturnServer(comment.cmtdreturnserver);
        return moduleCommentRequest.requestWithChildrenId(comment.id, (!TextUtils.isEmpty(comment.sourceId)) ? comment.sourceId : commentSource);
    }

    /**
     * Sends an oppose request for the pressed comment on the io scheduler. The subscription is
     * registered with subscriptionManager, and on failure the error is only printed.
     */
    @Override
    protected void onCommentLongPress(final CommentEntity comment, View view) {
        CommentOpposeProtocol commentOpposeProtocol = new CommentOpposeProtocol();
        commentOpposeProtocol.moduleCode = (!TextUtils.isEmpty(comment.moduleCode)) ? comment.moduleCode : moduleCode;
        commentOpposeProtocol.objectId = comment.id;
        commentOpposeProtocol.childrenId = (!TextUtils.isEmpty(comment.sourceId)) ? comment.sourceId : commentSource;
        commentOpposeProtocol.source = sourceTag;
        commentOpposeProtocol.setExtData(extData);
        commentOpposeProtocol.mixSongId = !TextUtils.isEmpty(comment.mixid) ? comment.mixid : mixId;
        commentOpposeProtocol.returnServer = comment.cmtdreturnserver;
        subscription = commentOpposeProtocol.oppose()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentOpposeResult>() {
                    @Override
                    public void call(CommentOpposeResult result) {
                        if (result != null && result.isSuccess()) {
                            // isLike is true when the server reports isoppose as 1. It selects the
                            // first of the two action labels in traceCommentLike.
                            boolean isLike = result.getIsoppose() == 1;
                            traceCommentLike(isLike, comment, sourceTag);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    protected boolean hasCommentPlayer() {
        return true;
    }

    /**
     * The module code and mix id fall back to the loader's values when the comment's are empty.
     * The request then gets the resolved source id and the comment id, in that order.
     */
    protected CommentResult fetchCommentDetail(CommentEntity comment) {
        CommentPlayerRequest commentPlayerRequest = new CommentPlayerRequest(!TextUtils.isEmpty(comment.moduleCode) ? comment.moduleCode : moduleCode);
        commentPlayerRequest.setMixSongId(!TextUtils.isEmpty(comment.mixid) ? comment.mixid : mixId);
        commentPlayerRequest.setReturnServer(comment.cmtdreturnserver);
        return commentPlayerRequest.request((!TextUtils.isEmpty(comment.sourceId)) ? comment.sourceId : commentSource, comment.id);
    }

    /**
     * Covers four cases: openNewComment true or false, each with a null or non-null comment id.
     * The "cs" field carries the entity's sourceId only when the loader's moduleCode equals the
     * fixed code, and is empty otherwise.
     */
    protected void traceCommentClick(boolean openNewComment, CommentEntity entity, String tag) {
        if (openNewComment) {
            StatisticsReporter.send(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.OPEN_COMMENT_FROM_LIST)
                    .setSpt(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar1("全部评论页")
                    .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar2(entity.getTypeStr()));
            if (entity.id != null) {
                StatisticsReporter.post(EasyTraceTask.withFoAndCommentId(KGApplication.getContext(), EasyTraceEvent.CLICK_COMMENT_ALL_NETWORK, "全网", entity.id)
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) ? entity.sourceId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.sourceId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));

            } else {
                StatisticsReporter.post(EasyTraceTask.withFo(KGApplication.getContext(), EasyTraceEvent.CLICK_COMMENT_ALL_NETWORK, "全网")
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) ? entity.sourceId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.sourceId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }
        } else {
            if (entity.id != null) {
                StatisticsReporter.post(EasyTraceTask.withCommentId(KGApplication.getContext(), EasyTraceEvent.CLICK_COMMENT, entity.id)
                        .setIvarr2(entity.sourceId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));

            } else {
                // Only this case, a plain click with no comment id, goes through
                // BackgroundServiceUtil.trace; the other click events go through
                // StatisticsReporter.
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_COMMENT)
                        .setIvarr2(entity.sourceId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }
        }
    }

    protected void traceCommentLike(boolean isLike, CommentEntity entity, String from_moduleCode) {
        EasyTraceTask easyTraceTask = EasyTraceTask.withFo(KGApplication.getContext(), EasyTraceKeys.OPPOSE_COMMENT, "全部评论页");
        easyTraceTask.setSvar2(isLike ? "点踩" : "取消点踩");
        // Joins id, userId, likeCount and sourceId with commas, using "0" for an empty id.
        // Example: id "12", userId 5, likeCount 3, sourceId "s" gives "12,5,3,s".
        easyTraceTask.setAbsSvar3((TextUtils.isEmpty(entity.id) ? "0" : entity.id) + "," + entity.userId + "," + entity.likeCount + "," + entity.sourceId);
        easyTraceTask.setIvarr2(entity.sourceId);
        easyTraceTask.setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode));
        StatisticsReporter.send(easyTraceTask);
    }

    /**
     * Sends three events: a publish trace, a share statistic carrying playlist and collection
     * details, and the network-wide statistic.
     */
    protected void traceCommentPublish(CommentContentEntity context) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PUBLISH_COMMENT)
                .setSource(fragment.getIdentifier())
                .setAbsSvar3(commentSource)
                .setSvar4(context == null ? null : context.getMixId()));

        StatisticsEvent statisticsEvent = CommentStatUtil.createShareStat(context, moduleCode, "全部评论页", keyword);
        statisticsEvent.setSty(CommentStatUtil.getSongTypeLabel(moduleCode)).setSvar1("全部评论页");
        // ivar1 is "1" when a playlist is attached to the published content and "0" otherwise, and
        // the playlist's gid goes into svar2.
        if (context != null && context.getPlaylist() != null) {
            statisticsEvent.setSvar2(context.getPlaylist().getGid());
            statisticsEvent.setIvar1("1");
        } else {
            statisticsEvent.setIvar1("0");
        }
        // The global collection id is copied only when it is non-empty and the trace type is 7, 1
        // or 3, or the subtype is 1. Example: type 2 with subType 1 is copied, while type 2 with
        // subType 0 is not.
        if (context != null && context.getExtendTrace() != null
                && !TextUtils.isEmpty(context.getExtendTrace().getGlobalCollectionId())
                && (context.getExtendTrace().getType() == 7
                || context.getExtendTrace().getType() == 1 || context.getExtendTrace().getType() == 3
                || context.getExtendTrace().getSubType() == 1)) {
            statisticsEvent.setGlobalCollectionId(context.getExtendTrace().getGlobalCollectionId());
        }
        StatisticsReporter.send(statisticsEvent);
        EasyTraceTask easyTraceTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_ALL_NETWORK_STAT);
        easyTraceTask.setSvar1("全网");
        StatisticsReporter.post(easyTraceTask);
    }

    protected void traceCommentDetail(CommentEntity entity, int source) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.VIEW_COMMENT_DETAIL));
        // A null entity falls back to a plain detail-stat task, so the calls below still have an
        // event to work on.
        StatisticsEvent statisticsEvent = entity != null ?
                CommentStatUtil.createShareStat(entity.getContent(), moduleCode, "全部评论页", keyword) :
                new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_DETAIL_STAT);
        statisticsEvent.setSty(CommentStatUtil.getSongTypeLabel(moduleCode)).setSvar1("评论详情页");
        if (entity != null && entity.getExtendTrace() != null
                && !TextUtils.isEmpty(entity.getExtendTrace().getGlobalCollectionId())
                && (entity.getExtendTrace().getType() == 7
                || entity.getExtendTrace().getType() == 1 || entity.getExtendTrace().getType() == 3
                || entity.getExtendTrace().getSubType() == 1)) {
            statisticsEvent.setGlobalCollectionId(entity.getExtendTrace().getGlobalCollectionId());
        } else if (entity != null && source == 1) {
            statisticsEvent.setGlobalCollectionId(entity.sourceId);
        }
        StatisticsReporter.send(statisticsEvent);
        EasyTraceTask easyTraceTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_ALL_NETWORK_STAT);
        easyTraceTask.setSvar1("全网");
        StatisticsReporter.post(easyTraceTask);
    }

    protected void traceListEntry() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.ENTER_COMMENT_LIST));
    }

    protected void traceListExit() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.EXIT_COMMENT_LIST));
    }

    /**
     * Copies the current user's vip, music pack and year vip types from preferences onto the
     * locally built comment. This relies on the super call returning a non-null entity.
     */
    @Override
    protected CommentEntity buildComment(String comment, CommentContentEntity context, CmtContributeBean contributeBean, String userId) {
        CommentEntity commentEntity = super.buildComment(comment, context, contributeBean, userId);
        commentEntity.vipType = PreferenceManager2.getInstance().getVipType();
        commentEntity.musicPackType = PreferenceManager2.getInstance().getMusicPackType();
        commentEntity.yearVipType= PreferenceManager2.getInstance().getYearVipType();
        return commentEntity;
    }

    @Override
    protected CommentEntity buildPlainComment(String comment, CommentContentEntity context, CmtContributeBean contributeBean) {
        // Builds the comment with a null user id through the overridden buildComment, so the
        // preference fields are filled here too.
        return buildComment(comment, context, contributeBean, null);
    }

    protected void traceTabSwitch(int tab) {
        EasyTraceTask task = null;
        // Only tabs 1, 2, 3 and 5 map to events; any other value, such as 4, sends nothing.
        switch (tab) {
            case 5:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_FIFTH_COMMENT_TAB);
                break;
            case 3:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_THIRD_COMMENT_TAB);
                break;
            case 2:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_SECOND_COMMENT_TAB);
                break;
            case 1:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_FIRST_COMMENT_TAB);
                break;
        }
        if (task != null) {
            BackgroundServiceUtil.trace(task);
        }
    }

    @Override
    public void showNewComment(CommentEntity comment, String tag) {
        // A parsed mix id above zero is used; otherwise timestamp is passed to openCommentPage
        // instead.
        long mixId = NumberParser2.parseLong(comment.mixid);

        // This local variable shadows the field: the comment's module code wins when it is
        // non-empty.
        String moduleCode = !TextUtils.isEmpty(comment.moduleCode) ? comment.moduleCode : this.moduleCode;

        CommentUtils.openCommentPage(fragment, comment, moduleCode, tag, mixId > 0 ? mixId : timestamp);
    }

    protected void clearCommentCache(String module) {
        CommentApmReporter.clearCache(module);
    }

    protected void reportApmRecord(String reason, ApmRecord r) {
        CommentApmReporter.report(reason, r, 3);
    }

    protected void reportCommentError(String errorCode) {
        CommentApmReporter.reportError(errorCode, 3);
    }

    /**
     * An empty module code is still stored; it only triggers an error report.
     */
    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
        if (TextUtils.isEmpty(this.moduleCode)) {
            CommentErrorReporter.reportErrorCode(11455879);
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    public void setMixId(String mixId) {
        this.mixId = mixId;
    }

    protected void traceFollowAction(CommentEntity entity) {
        // 关注/取消关注行为统计
        boolean isFollow = !commentPlayer.isFollowed(entity.userId);
        BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.FOLLOW_COMMENT_USER)
                .setFo("全部评论页")
                .setSvar1(isFollow ? "关注" : "取消关注")
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                .setSvar2(entity.getTypeStr())
                .setAbsSvar5(entity.buildItemExposeFormatedData(true)));

    }

    /**
     * 标记热评
     */
    protected void markHotComments(CommentListResponse commentListResponse) {
        // A null response or a null result leaves everything unchanged. Comments are flagged only
        // when the result reports a hot list and the list is non-empty.
        if (commentListResponse == null) {
            return;
        }
        CommentResult mCommentResult = commentListResponse.getResult();
        if (mCommentResult == null) {
            return;
        }
        ArrayList<CommentEntity> commentEntities = mCommentResult.commentList;
        if (mCommentResult.isHotList() && CollectionUtils.isNotEmpty(commentEntities)) {
            for (CommentEntity comment : commentEntities) {
                comment.isHotComment = true;
            }
        }
    }

}
