/*
 * Backs a comment detail page by building the requests for listing, posting, liking, deleting and
 * opposing comments, and by reporting statistics for views, sends, follows and opposes. The
 * request path depends on businessType. The "circledycmt" code takes topic-based paths keyed by
 * topicId and topicExtra, while other codes are keyed by commentSource. The overridden hooks only
 * delegate to this class's builders, such as loadPage, createSendRequest, createLikeRequest and
 * createRemoveRequest, plus the trace helpers. The setters write shared fields that the builders
 * read when they run, so a setting affects only requests built after it is made. currentUserId is
 * fixed by the constructor. It decides tid and reply targets, and it is stamped on loaded
 * comments.
 */
package com.zaltatro.android.app.player.comment.detail;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentToastUtil;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentOpposeResult;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.request.CommentApi;
import com.zaltatro.android.app.player.comment.request.CommentDetailProtocol;
import com.zaltatro.android.app.player.comment.request.CommentListProtocol;
import com.zaltatro.android.app.player.comment.request.CommentOpposeProtocol;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.app.player.comment.topic.query.TopicQueryParams;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentDetailPresenter extends BaseCommentPresenter {
    /**
     * Sent with every request built here and matched against fixed codes to pick a request path.
     * loadCommentById and setCmtCodeGenerator replace it.
     */
    protected String businessType = "fc4be23b4e972707f36b8a828a93ba8a"; // 模块
    /**
     * Passed as the source on list, publish, like and oppose requests, but not on delete. It stays
     * empty until setSourceTag or setPageSource runs.
     */
    protected String sourceTag = "";
    /**
     * Default extra data for publish, like and oppose requests. The dynamic-entity branches
     * replace it with data built from the moment. It is null until setExtData runs.
     */
    protected CmmExtData extData = null;
    /**
     * When this is a DynamicEntity, sends and likes carry its user id and share content. Its
     * return server, when set, goes on list requests.
     */
    protected CommentEntity targetEntity = null;
    protected String topicId = null;
    protected String topicExtra = null;

    /**
     * Compared with comment ids to choose tid and reply targets, and written as tid on every
     * loaded comment.
     */
    protected String currentUserId;

    /**
     * 控制是否加载评论数据的开关。
     */
    protected boolean loadEnabled = false;

    /**
     * An empty currentUserId is reported with an error code but still kept, so later requests
     * carry it empty.
     */
    public CommentDetailPresenter(CommentsFragment fragment, String songName,
            String hash, String mixid, String chash, String currentUserId) {
        super(fragment, songName, hash, mixid, chash);
        this.currentUserId = currentUserId;
        if (TextUtils.isEmpty(this.currentUserId)) {
            CommentErrorReporter.reportErrorCode(11297281);
        }
    }

    /**
     * These setters return this so they can be chained after construction.
     */
    public CommentDetailPresenter setTargetEntity(CommentEntity commentEntity) {
        targetEntity = commentEntity;
        return this;
    }

    public CommentDetailPresenter setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public CommentDetailPresenter setTopicExtra(String topicExtra) {
        this.topicExtra = topicExtra;
        return this;
    }

    /**
     * While false, onPageLoaded and onLoadStatus return at once without touching the fragment.
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    @Override
    protected void onPageLoaded() {
        if (!loadEnabled) {
            return;
        }
        subscription = CommentDetailProtocol.fetchRecommendComments(businessType,
                currentUserId, timestamp, keyword, commentSource, showOpposeButton)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult data) {
                        if (fragment != null && data != null) {
                            int statusCode = data.status;
                            // Only status 1 with a non-empty list updates the header. Any other
                            // status or an empty list leaves the header as it was.
                            if (statusCode == 1 && CollectionUtils.isNotEmpty(data.commentList)) {
                                fragment.onHeaderData(data);
                                fragment.onSelectedCleared();
                            }
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    protected void onLoadStatus(String message) {
        if (!loadEnabled) {
            return;
        }
        fragment.markCommentItem(message);
    }

    @Override
    protected CommentListResponse loadPageData(int page, String songId) {
        // songId reaches loadPage as its lastIdx cursor, which only the CommentApi path reads.
        return loadPage(page, songId);
    }

    /** Sends the comment, or the reply to parent when one is given; the publish answer's result. */
    @Override
    protected CommentResult requestSend(CommentContentEntity content, CommentEntity parent, int replySource) {
        // A null parent goes to buildEmptyRequest, which returns null here, so the result is null.
        // With a parent, replySource becomes createSendRequest's playTime.
        CommentListResponse response = parent == null ? buildEmptyRequest(content) : createSendRequest(parent, content, replySource);
        return response == null ? null : response.getResult();
    }

    /** The like behind a tap on a comment. */
    @Override
    protected CommentResult fetchDetail(CommentEntity entity) {
        return createLikeRequest(entity);
    }

    /** Deletes the comment. */
    @Override
    protected CommentResult fetchInfo(CommentEntity entity) {
        return createRemoveRequest(entity);
    }

    @Override
    protected void traceClick(boolean isOpus, CommentEntity entity, String listTag) {
        // isOpus arrives as the success flag and listTag as the text reported in svar3.
        traceCommentSend(isOpus, entity, listTag);
    }

    @Override
    protected void trackEntity(CommentContentEntity content) {
        // The two overloads differ by argument type: a content entity reports a view, and a
        // comment entity reports a follow toggle.
        traceCommentView(content);
    }

    @Override
    protected void trackEntity(CommentEntity entity) {
        traceFollow(entity);
    }

    @Override
    protected void attachEntity(CommentEntity entity, int sortType) {
        // sortType becomes traceCommentDetail's fromType, where the value 1 makes sourceId the
        // collection id.
        traceCommentDetail(entity, sortType);
    }

    /**
     * Returns one page of at most 20 comments, or null after reporting an error code. The
     * CommentApi path needs a non-empty topicId, and the CommentListProtocol path needs a
     * non-empty commentSource. Only the second path deduplicates and stamps tid.
     */
    public CommentListResponse loadPage(int pageIndex, String lastIdx) {
        if (1 == pageIndex) {
            //首页刷新需要情况去重过滤的Ids
            clearAddedIds();
        }

        // Example: businessType "circledycmt" with CommentUtils.isFeatureEnabled() true takes the
        // else branch, so the page is loaded by commentSource like any other module.
        if ("circledycmt".equals(businessType) && !CommentUtils.isFeatureEnabled()) {
            CommentApi api = new CommentApi(businessType);
            api.setSource(sourceTag);
            api.setSortKey(sortKey);
            // timestamp goes to setMixSongId as it is here, while the other requests convert it
            // with String.valueOf and only when it is positive.
            api.setMixSongId(timestamp);
            if (targetEntity != null) {
                api.setReturnServer(targetEntity.cmtdreturnserver);
            }
            //开启签名
            api.setUseSignature(true);
            //开启缓存
            api.setCacheEnabled(true);
            if (!TextUtils.isEmpty(topicId)) {
                // Pages by both index and lastIdx, with a fixed size of 20.
                return api.loadComments(topicId, pageIndex, 20, lastIdx);
            }
        } else {
            CommentListProtocol protocol = new CommentListProtocol(businessType);
            protocol.setSource(sourceTag);
            protocol.setMixSongId(timestamp);
            protocol.setSortKey(sortKey);
            if (targetEntity != null) {
                protocol.setReturnServer(targetEntity.cmtdreturnserver);
            }
            if (!TextUtils.isEmpty(commentSource)) {
                // Pages by index only, sending currentUserId along with commentSource.
                CommentListResponse response = protocol.loadComments(currentUserId, commentSource, pageIndex, 20);
                //去重
                removeDuplicateComments(response);
                applyTidToComments(response);
                return response;
            }
        }
        // Reached when the chosen path has no id to load by, meaning topicId or commentSource is
        // empty.
        CommentErrorReporter.reportErrorCode(11141284);
        return null;
    }

    /**
     * 给响应数据中的评论数据设置 tid
     */
    protected void applyTidToComments(CommentListResponse response) {
        // response must be non-null. A null result returns with nothing changed. Both commentList
        // and moreList are stamped with currentUserId, and null entries and empty lists are
        // skipped.
        CommentResult data = response.getResult();
        if (data == null) {
            return;
        }
        ArrayList<CommentEntity> entities = data.commentList;
        if (entities != null && entities.size() > 0) {
            for (CommentEntity entity : entities) {
                if (entity == null) {
                    continue;
                }
                entity.tid = currentUserId;
            }
        }
        ArrayList<CommentEntity> moreList = data.moreList;
        if (moreList != null && moreList.size() > 0) {
            for (CommentEntity entity : moreList) {
                if (entity == null) {
                    continue;
                }
                entity.tid = currentUserId;
            }
        }
    }

    protected CommentListResponse buildEmptyRequest(CommentContentEntity contentEntity) {
        // Always returns null here, so a send without a parent produces no result.
        return null;
    }

    protected CommentListResponse createSendRequest(CommentEntity entity,
            CommentContentEntity contentEntity,
            int playTime) {
        // Replies to entity, so entity must be non-null because its id is read on every path.
        // playTime 1 maps to the flag "1", and any other value maps to "0", except on the
        // circledycmt reply path, which always sends "1".
        CommentPublishRequest request = new CommentPublishRequest(businessType);

        //动态
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(businessType) || "fc4be23b4e972707f36b8a828a93ba8a".equals(businessType) || "94f1792ced1df89aa68a7939eaf2efca".equals(businessType)) {
            // Marks the content for syncing according to the user's stored preference, and only
            // for the three module codes matched above.
            contentEntity.setMZSyncable(PreferenceManager2.getInstance().isSyncToMusicZone());
        }

        //mix id设置
        if (entity != null && !TextUtils.isEmpty(entity.mixid)) {
            request.setMixId(entity.mixid);
        }

        if (entity != null && !TextUtils.isEmpty(entity.cmtdreturnserver)) {
            request.setReturnServer(entity.cmtdreturnserver);
        }

        // text starts as the raw content. When parsing finds at least one span event and non-empty
        // text, the parsed text replaces it and is also stored in entity.rawText. Content with no
        // spans keeps its raw string.
        String text = "";
        if (entity != null && !TextUtils.isEmpty(entity.getContentStr())) {
            text = entity.getContentStr();

            CommentTextEvents events = new CommentTextEvents();
            events.parse(entity.getContentStr());
            ArrayList<CommentTextEvents.CommentSpanEvent> spanList = events.getEvents();
            CharSequence taggedText = events.getText();

            if (spanList != null && spanList.size() > 0 && !TextUtils.isEmpty(taggedText)) {
                text = taggedText.toString();
                entity.rawText = text;
            }
        }
        request.setSource(sourceTag);
        // The default extra data. The dynamic branches below may overwrite it before publishing.
        request.setExtData(extData);
        //mix id
        if (entity != null) {
            contentEntity.setMixId(entity.mixid);
        }

        if ("circledycmt".equals(businessType) || MusicCircleHelper.isArticleVideoDynamic(targetEntity)) {
            // commentId stays commentSource unless the entity is a DynamicEntity under
            // circledycmt, in which case it becomes that entity's chash. An article-video dynamic
            // in another module keeps commentSource.
            String commentId = commentSource;
            boolean hasCollected = (entity instanceof DynamicEntity) && "circledycmt".equals(businessType);
            if (hasCollected) {
                commentId = ((DynamicEntity) entity).chash;
            }
            // A comment whose id equals currentUserId goes out as a publish with extra data from
            // the entity itself. Any other comment goes out as a reply to entity.id, with extra
            // data from targetEntity when there is one.
            if (entity.id.equals(currentUserId)) {
                CmmExtData data = new CmmExtData();
                try {
                    // A non-numeric userId leaves taKid unset, and the exception is swallowed so
                    // the post still goes out.
                    data.taKid = Long.parseLong(entity.userId);
                } catch (NumberFormatException e) {

                }
                data.dynamicContent = MusicZoneUtils.getShareContent(entity);
                request.setExtData(data);

                return request.publish(commentId, specialChildName, "0", contentEntity);
            } else {
                if (targetEntity != null) {
                    CmmExtData data = new CmmExtData();
                    try {
                        data.taKid = Long.parseLong(targetEntity.userId);
                    } catch (NumberFormatException e) {

                    }
                    data.dynamicContent = MusicZoneUtils.getShareContent(targetEntity);
                    request.setDynamic(true);
                    request.setExtData(data);
                }

                return request.publishReply(commentId, specialChildName, entity.id, contentEntity,
                        entity.userName, text,
                        entity.id, "1");
            }
        } else {
            // Outside the circledycmt paths, a DynamicEntity target adds its share content, user
            // id and pack. Other targets keep the default extra data.
            if (targetEntity != null && targetEntity instanceof DynamicEntity) {
                CmmExtData data = new CmmExtData();
                try {
                    data.taKid = Long.parseLong(targetEntity.userId);
                } catch (NumberFormatException e) {

                }

                data.dynamicContent = MusicZoneUtils.getShareContent(targetEntity);
                request.setDynamic(true);
                request.setExtData(data);
                request.setPack(((DynamicEntity) targetEntity).pack);
            }
        }
        // Example: with currentUserId "42", entity.id "7" and playTime 1, the reply targets "7"
        // with flag "1". With entity.id "42" the target becomes "0".
        return request
                .publishReply(commentSource, specialChildName, !entity.id.equals(currentUserId) ? entity.id
                        : "0", contentEntity, entity.userName, text,
                        currentUserId, playTime == 1 ? "1" : "0");

    }

    protected CommentResult createRemoveRequest(CommentEntity entity) {
        // circledycmt deletes under topicId with tid "0", and other modules delete under
        // commentSource with resolveTid's value. A mix song id is set only for a positive
        // timestamp, and no source or extra data is attached.
        CommentPlayerRequest protocol = new CommentPlayerRequest(businessType);
        if (timestamp > 0) {
            protocol.setMixSongId(String.valueOf(timestamp));
        }

        protocol.setReturnServer(entity.cmtdreturnserver);

        return protocol
                .remove("circledycmt".equals(businessType) ? topicId
                        : commentSource, entity.id, "circledycmt"
                        .equals(businessType) ? "0" : resolveTid(entity));
    }

    protected CommentResult createLikeRequest(CommentEntity entity) {
        // Under circledycmt with a target, a like on the target itself fills "circledylike" params
        // from it and returns at once. A like on another comment sends "circledycmt" params whose
        // extra data is built from the target, the comment's first image and its formatted text. A
        // DynamicEntity target in other modules uses TopicQueryParams with its share content. All
        // other cases use ModuleCommentProtocol with extData.
        ModuleCommentProtocol protocol;
        if ("circledycmt".equals(businessType)) {
            TopicQueryParams params = new TopicQueryParams("circledylike", topicId,
                    topicExtra);
            if (targetEntity != null) {
                if (TextUtils.equals(targetEntity.id, entity.id)) {
                    params.setMixSongId(targetEntity.mixid);
                    params.setReturnServer(targetEntity.cmtdreturnserver);
                    return params.fillFromEntity(targetEntity);
                } else {
                    params = new TopicQueryParams(
                            "circledycmt",
                            topicId,
                            topicExtra);
                    params.setKugouId(targetEntity.userId);

                    // Only the first image is used, and an empty url is set back to null so
                    // buildShareContent gets null rather than an empty string.
                    String shareImgUrl = null;
                    if (entity.getCmtImageEntities() != null
                            && entity.getCmtImageEntities().size() > 0) {
                        CommentContentEntity.ImagesBean entities = entity.getCmtImageEntities().get(0);
                        if (entities != null) {
                            shareImgUrl = entities.getUrl();
                            if (TextUtils.isEmpty(shareImgUrl)) {
                                shareImgUrl = null;
                            }
                        }
                    }
                    String shareContent = entity.getContent().getContentFormatted();
                    String content = MusicZoneUtils
                            .buildShareContent(targetEntity, shareImgUrl,
                                    shareContent);
                    params.setExtData(content);
                    params.setMixSongId(targetEntity.mixid);
                    params.setReturnServer(targetEntity.cmtdreturnserver);
                    // The second argument is empty for the viewer's own comment and currentUserId
                    // otherwise. Unlike resolveTid, it ignores isDetailRecCmt and uses "" rather
                    // than "0".
                    return params.requestWithObject(entity.id, entity.id.equals(currentUserId) ? "" : currentUserId, topicId);
                }
            } else {
                protocol = new ModuleCommentProtocol(businessType);
                protocol.setExtData(extData);
            }
        } else {
            if (targetEntity == null || !(targetEntity instanceof DynamicEntity)) {
                protocol = new ModuleCommentProtocol(businessType);
                protocol.setExtData(extData);
            } else {
                TopicQueryParams params = new TopicQueryParams(businessType, topicId, topicExtra);
                params.setKugouId(targetEntity.userId);
                String content = MusicZoneUtils
                        .getShareContent(targetEntity);
                params.setExtData(content);
                protocol = params;
                // This mix id is overwritten by the shared steps below whenever timestamp is
                // positive.
                protocol.setMixSongId(targetEntity.mixid);
            }
        }
        // Shared steps for every path that did not return early: source, an optional mix song id
        // from timestamp, and the comment's return server.
        protocol.setSource(sourceTag);
        if (timestamp > 0) {
            protocol.setMixSongId(String.valueOf(timestamp));
        }
        protocol.setReturnServer(entity.cmtdreturnserver);
        // The object id is topicId under circledycmt and commentSource otherwise.
        return protocol
                .requestWithObject(entity.id, resolveTid(entity),
                        "circledycmt".equals(businessType) ? topicId
                                : commentSource);
    }

    @Override
    protected void onCommentLongPress(final CommentEntity comment, View view) {
        CommentOpposeProtocol oppose = new CommentOpposeProtocol();
        oppose.moduleCode = businessType;
        oppose.objectId = comment.id;
        oppose.tid = resolveTid(comment);
        oppose.childrenId = commentSource;
        oppose.source = sourceTag;
        oppose.setExtData(extData);
        if (timestamp > 0) {
            oppose.mixSongId = String.valueOf(timestamp);
        }
        oppose.returnServer = comment.cmtdreturnserver;
        subscription = oppose.oppose().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentOpposeResult>() {
                    @Override
                    public void call(CommentOpposeResult data) {
                        if (data != null && data.isSuccess()) {
                            traceOppose(data.getIsoppose() == 1, comment, sourceTag);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        subscriptionManager.add(subscription);
    }

    @Override
    protected CommentEntity buildPlainComment(String moduleName, CommentContentEntity content,
            CmtContributeBean contributeEntity) {
        // Copies the stored vip, skin and music pack types from PreferenceManager2 onto the entity
        // that the base class builds.
        CommentEntity entity = super.buildPlainComment(moduleName, content, contributeEntity);
        entity.vipType = PreferenceManager2.getInstance().getVipType();
        entity.skinType = PreferenceManager2.getInstance().getSkinType();
        entity.musicPackType = PreferenceManager2.getInstance().getMusicPackType();
        return entity;
    }

    /**
     * On success it reports a send event and a network event, and the network event targets
     * entity.id when that is non-null. On failure it reports a fail event, keyed by id when
     * present and sent through BackgroundServiceUtil when not. The "cs" field carries sourceId
     * only when businessType equals its initial code, and is empty otherwise.
     */
    protected void traceCommentSend(boolean success, CommentEntity entity, String text) {
        if (success) {
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceEvent.SEND_COMMENT_SUCCESS)
                    .setSpt(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar1("评论详情页")
                    .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar2(entity.getTypeStr()).setAbsSvar3(text));
            if (entity.id != null) {
                StatisticsReporter.reportTrace(EasyTraceTask.createWithTarget(KGApplication.getContext(),
                        EasyTraceEvent.SEND_COMMENT_SUCCESS_NETWORK,
                        "全网", entity.id)
                        .setCustom("cs",
                                "fc4be23b4e972707f36b8a828a93ba8a".equals(businessType) ? entity.sourceId : "")
                        .setAbsSvar6(entity.mixid).setIvarr2(entity.sourceId).setSty(CommentStatUtil
                                .getSongTypeLabel(entity.moduleCode)));
            } else {
                StatisticsReporter.reportTrace(EasyTraceTask.create(KGApplication.getContext(),
                        EasyTraceEvent.SEND_COMMENT_SUCCESS_NETWORK, "全网")
                        .setCustom("cs",
                                "fc4be23b4e972707f36b8a828a93ba8a".equals(businessType) ? entity.sourceId : "")
                        .setAbsSvar6(entity.mixid).setIvarr2(entity.sourceId).setSty(CommentStatUtil
                                .getSongTypeLabel(entity.moduleCode)));
            }
        } else {
            if (entity.id != null) {
                StatisticsReporter.reportTrace(
                        EasyTraceTask.createWithObject(KGApplication.getContext(),
                                EasyTraceEvent.SEND_COMMENT_FAIL, entity.id)
                                .setIvarr2(entity.sourceId).setSty(CommentStatUtil
                                .getSongTypeLabel(entity.moduleCode)));
            } else {
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGApplication.getContext(),
                                EasyTraceEvent.SEND_COMMENT_FAIL).setIvarr2(entity.sourceId).setSty(CommentStatUtil
                                .getSongTypeLabel(entity.moduleCode)));
            }
        }
    }

    protected void traceOppose(boolean oppose, CommentEntity entity, String sourceTag) {
        // svar3 joins id, userId, addTime and sourceId with commas, writing an empty id as "0".
        // Example: id "", userId 5, addTime 10 and sourceId 3 give "0,5,10,3".
        EasyTraceTask task = EasyTraceTask.create(KGApplication.getContext(), EasyTraceKeys.COMMENT_OPPOSE,
                "评论详情页");
        task.setSvar2(oppose ? "点踩" : "取消点踩");
        task.setAbsSvar3(
                (TextUtils.isEmpty(entity.id) ? "0" : entity.id) + "," + entity.userId + "," + entity.addTime
                        + "," + entity.sourceId);
        task.setIvarr2(entity.sourceId);
        task.setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode));
        StatisticsReporter.report(task);
    }

    @Override
    protected boolean hasCommentPlayer() {
        return true;
    }

    protected void traceCommentView(CommentContentEntity content) {
        // Reports three events per view: a background trace with commentSource and the content's
        // mix id (null when content is null), a share stat, and a network view.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_VIEW).setAbsSvar3(commentSource)
                .setSvar4(content == null ? null : content.getMixId()));
        StatisticsReporter.report(CommentStatUtil.createShareStat(content, businessType, "评论详情页",null));
        StatisticsReporter.reportTrace(
                new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_VIEW_NETWORK)
                        .setSvar1("全网"));
    }

    protected void traceCommentDetail(CommentEntity entity, int fromType) {
        // Reports COMMENT_DETAIL first, labelled by isListReplyMode, then a content event, then a
        // network view. The content event is a share stat when entity is given and
        // COMMENT_DETAIL_CONTENT otherwise.
        StatisticsEvent event = new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_DETAIL)
                .setSvar1((entity != null && entity.isListReplyMode) ? "全部评论页" : "评论详情页");
        StatisticsReporter.report(event);

        if (entity != null) {
            event = CommentStatUtil.createShareStat(entity.getContent(), businessType,
                    "评论详情页",keyword);
        }
        else {
            event = new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceEvent.COMMENT_DETAIL_CONTENT);
        }
        event.setSty(CommentStatUtil.getSongTypeLabel(businessType));
        event.setSvar1("评论详情页");
        // Example: trace type 2 with trace source 1 and a collection id uses that id. Trace type 2
        // with source 0 and fromType 1 falls back to sourceId.
        if (entity != null && entity.getExtendTrace() != null && !TextUtils
                .isEmpty(entity.getExtendTrace().getCollectionId())
                && (entity.getExtendTrace().getTraceType() == 7
                || entity.getExtendTrace().getTraceType() == 1
                || entity.getExtendTrace().getTraceType() == 3
                || entity.getExtendTrace()
                .getTraceSource() == 1)) {
            event.setGlobalCollectionId(entity.getExtendTrace().getCollectionId());
        } else if (entity != null && fromType == 1) {
            event.setGlobalCollectionId(entity.sourceId);
        }
        StatisticsReporter.report(event);
        StatisticsReporter.reportTrace(
                new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_VIEW_NETWORK)
                        .setSvar1("全网"));
    }

    protected void traceCommentEntry() {
        // Entry and exit traces carry no fields beyond the event itself.
        BackgroundServiceUtil.trace(
                new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_ENTRY));
    }

    protected void traceCommentExit() {
        BackgroundServiceUtil.trace(
                new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_EXIT));
    }

    @Override
    public void showNewComment(CommentEntity entity, String moduleCode) {
        // The entity's own module code takes precedence over businessType when it is non-empty,
        // while moduleCode is passed on separately.
        long mixId = NumberParser2.parseLong(entity.mixid);
        String modeCode = !TextUtils.isEmpty(entity.moduleCode) ? entity.moduleCode : businessType;
        CommentUtils
                .showNewComment(fragment, entity, resolveTid(entity), modeCode,
                        moduleCode, mixId, null);
    }

    protected void showToast(String text) {
        CommentToastUtil.show(text);
    }

    protected void showNotice(String text) {
        // showNotice and reportError both pass display type 4 to CommentToastUtil.
        CommentToastUtil.showWithType(text, 4);
    }

    protected void reportError(String errorType, ApmRecord throwable) {
        CommentToastUtil.showWithApm(errorType, throwable, 4);
    }

    /** 设置业务模块代码 */
    public void loadCommentById(String businessType) {
        this.businessType = businessType;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /** The comments' module code (the page's cmt_code_generator), as loadCommentById sets it. */
    public void setCmtCodeGenerator(String code) {
        loadCommentById(code);
    }

    /** The page the comments are posted from, sent with each post as its source. */
    public void setPageSource(String pageSource) {
        setSourceTag(pageSource);
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    protected String resolveTid(CommentEntity entity) {
        // Returns "0" for a null entity, for the viewer's own comment, or when isDetailRecCmt is
        // set, and currentUserId otherwise. Example: with currentUserId "42", entity.id "42" gives
        // "0" and entity.id "7" gives "42".
        if(entity == null){
            return "0";
        }
        String tid = TextUtils.equals(entity.id, currentUserId) || entity.isDetailRecCmt ? "0" :
                currentUserId;
        return tid;
    }

    protected void traceFollow(CommentEntity commentEntity) {
        // Reports the action a tap is about to make, reading the follow state at call time.
        // Calling it after the state flips would report the opposite action.
        boolean follow = !commentPlayer.isFollowed(commentEntity.userId);
        BackgroundServiceUtil.trace(
                new StatisticsEvent(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_FOLLOW).setFo("评论详情页").setSvar1(follow ? "关注" : "取消关注")
                        .setSty(CommentStatUtil
                                .getSongTypeLabel(commentEntity.moduleCode)).setSvar2(
                        commentEntity.getTypeStr())
                        .setAbsSvar5(commentEntity.buildItemExposeFormatedData(true)));
    }

    /** The content hash and pack of the moment whose comments the page shows, as the moment gave them. */
    protected String chash;
    protected String pack;
    /** The title of the list the page was opened from (api_title). */
    protected String apiTitle;

    public void setChash(String chash) {
        this.chash = chash;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public void setApiTitle(String apiTitle) {
        this.apiTitle = apiTitle;
    }

    public void setListType(int sortType){
        // Writes the inherited sortType field.
        this.sortType = sortType;
    }
}
