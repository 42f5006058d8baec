/*
 * Drives the comment list under one music-circle dynamic, identified by tid: it loads pages of
 * comments, posts replies, sends oppose requests, asks for removals and reports statistics. The
 * base presenter calls the overridden hooks (loadPageData, requestSend, fetchDetail, fetchInfo,
 * traceClick, trackEntity, attachEntity), and each forwards to one method below. Callers configure
 * the presenter through its setters before loading, because each request reads sourceType,
 * extraTag, extJson, childrenId or parentEntity at the moment it is built. Asynchronous calls run
 * on the io scheduler, deliver on the main thread and register with subscriptionManager, while
 * page loads and replies run synchronously and return their results.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentToastUtil;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentOpposeResult;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentProtocol;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.request.CommentDetailProtocol;
import com.zaltatro.android.app.player.comment.request.CommentListProtocol;
import com.zaltatro.android.app.player.comment.request.CommentOpposeProtocol;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.app.player.comment.topic.query.TopicQueryParams;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.protocol2.CommentRequestParams;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DynamicCommentPresenter2 extends com.zaltatro.android.app.common.comment.BaseCommentPresenter {
    /**
     * Id of the dynamic whose comments are shown; it is sent with every list, reply and oppose
     * request and stamped onto each loaded comment.
     */
    private String tid;
    /**
     * Sent as the request source on list and oppose calls and passed as the trace source to
     * onOpposeChanged.
     */
    protected String extraTag = "";
    /**
     * Module code for list, removal and oppose requests; it also picks the statistics song-type
     * label and the fallback module code for new comments.
     */
    protected String sourceType;
    private CmmExtData extData = null;
    /**
     * The dynamic's own entry; its return server is used for list loads, and requestModuleComments
     * reads its id and userId, so it must be set before that method runs.
     */
    protected CommentEntity parentEntity = null;
    private String topicId = null;

    protected String childrenId = null;

    /**
     * Gates onPageLoaded and onLoadStatus; both return at once while this is false, which is the
     * default.
     */
    protected boolean enabled = false;

    /**
     * Raw JSON whose msginfo object is rewritten per comment by buildExtData before it goes out
     * with replies and module requests.
     */
    private String extJson = null;

    /**
     * An empty tid only reports a fixed error code; construction still completes, and requests
     * then carry the empty tid.
     */
    public DynamicCommentPresenter2(CommentsFragment fragment, String hash, String mixId, String commentSource, String kind, String tid) {
        super(fragment, hash, mixId, commentSource, kind);
        this.tid = tid;
        if (TextUtils.isEmpty(this.tid)) {
            CommentErrorReporter.reportErrorCode(11297281);
        }
    }

    public DynamicCommentPresenter2 setParentEntity(CommentEntity parentEntity) {
        this.parentEntity = parentEntity;
        return this;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }


    public DynamicCommentPresenter2 setChildrenId(String childrenId) {
        this.childrenId = childrenId;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Loads the recommended comments for the header once a page has loaded; the header is filled
     * only when status is 1 and the hot list is non-empty, and the selection is cleared at the
     * same moment.
     */
    @Override
    protected void onPageLoaded() {
        if (!enabled) return;

        subscription = CommentDetailProtocol.fetchRecommendComments(this.sourceType, tid, timestamp, keyword, commentSource, showOpposeButton)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        handleDetail(result);
                    }

                    public void handleDetail(CommentResult result) {
                        if (fragment != null && result != null && result.status == 1 && CollectionUtils.isNotEmpty(result.hotComments)) {
                            fragment.onHeaderData(result);
                            fragment.onSelectedCleared();
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * Stamps this presenter's tid onto every non-null hot and regular comment so later removals,
     * oppose calls and resolveTid can compare against it; a null result leaves the response
     * untouched.
     */
    protected void assignTidToComments(CommentListResponse response) {
        CommentResult result = response.getResult();
        if (result == null) return;
        ArrayList<CommentEntity> hotComments = result.hotComments;
        if (hotComments != null && hotComments.size() > 0) {
            for (CommentEntity e : hotComments) {
                if (e != null) {
                    e.tid = tid;
                }
            }
        }

        ArrayList<CommentEntity> commentList = result.comments;
        if (commentList != null && commentList.size() > 0) {
            for (CommentEntity e : commentList) {
                if (e != null) {
                    e.tid = tid;
                }
            }
        }
    }

    @Override
    protected void onLoadStatus(String statusText) {
        if (!enabled) return;
        fragment.markCommentItem(statusText);

    }

    @Override
    protected CommentListResponse loadPageData(int page, String songId) {
        return fetchCommentList(page, songId);
    }

    /** Sends the reply to parent (the dynamic itself when parent's id is the tid); the post's result. */
    @Override
    protected CommentResult requestSend(CommentContentEntity content, CommentEntity parent, int replySource) {
        CommentListResponse response = postReply(parent, content, replySource);
        return response == null ? null : response.getResult();
    }

    /** The like behind a tap on a comment. */
    @Override
    protected CommentResult fetchDetail(CommentEntity entity) {
        return requestModuleComments(entity);
    }

    /** Deletes the comment. */
    @Override
    protected CommentResult fetchInfo(CommentEntity entity) {
        return requestRelatedComments(entity);
    }

    @Override
    protected void traceClick(boolean isOpus, CommentEntity entity, String listTag) {
        traceLike(isOpus, entity, listTag);
    }

    @Override
    protected void trackEntity(CommentContentEntity content) {
        traceShare(content);
    }

    @Override
    protected void attachEntity(CommentEntity entity, int sortType) {
        traceCommentDisplay(entity, sortType);
    }

    /**
     * Loading page 1 clears the ids already added, so duplicates are filtered only within one pass
     * through the pages; each page requests 20 comments for tid, and the response is de-duplicated
     * before tid is stamped on its entries.
     */
    public CommentListResponse fetchCommentList(int pageIndex, String statType) {
        if (1 == pageIndex) {
            clearAddedIds();
        }

        CommentListProtocol request = new CommentListProtocol(this.sourceType);
        request.setSource(this.extraTag);
        request.setMixSongId(timestamp);
        request.setSortKey(sortKey);
        if (parentEntity != null) {
            request.setReturnServer(parentEntity.cmtdreturnserver);
        }

        CommentListResponse response = request.loadComments(this.tid, commentSource, pageIndex, 20);
        removeDuplicateComments(response);
        assignTidToComments(response);
        return response;
    }

    /**
     * Builds a reply in two maps: params carries routing and identity, and body, a TreeMap so its
     * keys come out sorted, carries the content, ext data and images. Network or parse failures
     * are caught and yield a response with no result set.
     */
    protected CommentListResponse postReply(CommentEntity replyTo, CommentContentEntity commentContent, int type) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> body = new TreeMap<>();
        // head
        params.put("r", "commentsv3/reply");
        params.put("code", MusicCircleHelper.pickModuleCode(this.sourceType, "circledycmt"));
        params.put("childrenid", this.childrenId);
        params.put("childrenname", "");
        params.put("clienttoken", UserPrefs.getToken());
        params.put("kugouid", UserPrefs.getValidUserId());
        params.put("tid", tid);

        StringBuffer des = new StringBuffer(commentContent.getContent());

        // A reply to the dynamic itself (replyTo.id equals tid) gets no pid and no quote.
        // Otherwise the quoted comment is appended, e.g. content "nice" replying to user A's "hi"
        // becomes "nice//@A:hi".
        if (!TextUtils.equals(this.tid, replyTo.id)) {
            params.put("pid", replyTo.id);
            des.append("//@" + replyTo.userName + ":" + replyTo.getContentStr());
        }

        params.put("is_t", 0);
        params.put("album_audio_id", MusicZoneParams.toAlbumAudioId(replyTo.mixid));
        params.put("gitversion", DeviceInfoUtils.getGitVersion());

        // body
        body.put("content", EncodeUtils.encode(des.toString()));
        if (!TextUtils.isEmpty(this.extJson)) {
            body.put("extdata", buildExtData(this.extJson, replyTo));
        }

        ArrayList<CommentContentEntity.ImagesBean> images = commentContent.getImages();

        // Images without a URL are dropped, and the images key is added only if at least one image
        // remains.
        if (!CollectionUtils.isEmpty(images)) {
            List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
            for (CommentContentEntity.ImagesBean bean : images) {
                if (TextUtils.isEmpty(bean.getUrl())) continue;

                Map<String, Object> param = new HashMap<String, Object>();
                param.put("height", bean.getHeight());
                param.put("width", bean.getWidth());
                param.put("id", bean.getId());
                param.put("url", bean.getUrl());
                paramList.add(param);
            }

            if (!CollectionUtils.isEmpty(paramList)) {
                body.put("images", paramList);
            }
        }


        // Common parameters are appended after both maps are filled, so they sit alongside the
        // reply fields in the same request.
        MusicZoneParams.appendCommonParams(params, body);
        CommentResult resultData = new CommentResult();
        CommentProtocol.CommentResponseParser parser = new CommentProtocol.CommentResponseParser();
        try {
            String commentReplyUrl = "https://comment-api.example/index.php/";
            okhttp3.ResponseBody responseBody = MusicZoneHttp.postWithBody(
                    new String[]{commentReplyUrl}, params, body,
                    "DynamicCommentReplyPresenter").a().d();

            byte[] data = responseBody.bytes();
            parser.parse(data);
            parser.fillResult(resultData);
        } catch (Exception e) {
            resultData = null;
        }

        CommentListResponse response = new CommentListResponse();

        if (resultData != null) {
            response.setResult(resultData);
            response.setContentInfo(parser.getResponseInfo());
        }
        return response;
    }

    protected CommentListResponse buildCommentResponse(CommentContentEntity data) {
        return null;
    }

    protected void onOpposeChanged(boolean isOppose, CommentEntity entity, String traceSource) {
    }

    /**
     * A positive timestamp is sent as the mix song id. The child id is childrenId when sourceType
     * is "circledycmt" and commentSource otherwise, and resolveTid sends "0" for the dynamic
     * itself or a detail-recommended comment.
     */
    protected CommentResult requestRelatedComments(CommentEntity entity) {
        CommentPlayerRequest request = new CommentPlayerRequest(this.sourceType);
        if (timestamp > 0) {
            request.setMixSongId(String.valueOf(timestamp));
        }
        request.setReturnServer(entity.cmtdreturnserver);
        String targetCommentId = entity.id;
        String childId = "circledycmt".equals(this.sourceType) ? this.childrenId : commentSource;
        return request.remove(childId, targetCommentId, this.resolveTid(entity));
    }

    /**
     * The module code comes from pickModuleCode over the entity's code and "circledycmt", then
     * passes through mapModuleCodeAlias. Both request types carry the parent's userId and ext data
     * rebuilt for this entity.
     */
    protected CommentResult requestModuleComments(CommentEntity entity) {
        String moduleCode = MusicCircleHelper.pickModuleCode(entity.moduleCode, "circledycmt");
        moduleCode = MusicCircleHelper.mapModuleCodeAlias(moduleCode);
        String commentId = entity.id;
        String tid = this.tid;
        ModuleCommentProtocol protocol;
        // The entity is the dynamic itself here, so a topic query is used; for one fixed module
        // code the tid is sent as null instead.
        if (TextUtils.equals(this.parentEntity.id, entity.id)) {
            final TopicQueryParams params = new TopicQueryParams(moduleCode, childrenId, topicId);
            params.setKugouId(this.parentEntity.userId);
            params.setExtData(buildExtData(extJson, entity));
            if ("db3664c219a6e350b00ab08d7f723a79".equals(entity.moduleCode)) {
                tid = null;
            }
            protocol = params;
        } else {
            final CommentRequestParams params = new CommentRequestParams(moduleCode, childrenId, topicId);
            params.setKugouId(this.parentEntity.userId);
            params.setExtData(buildExtData(extJson, entity));
            protocol = params;
        }

        return protocol.requestWithObject(commentId, tid, childrenId);
    }

    /**
     * Returns extData unchanged when it is empty, the entity is null, msginfo is missing or the
     * JSON fails to parse. Otherwise msginfo gets rightpic set to the URL of the entity's first
     * image and righttext set to its encoded formatted content.
     */
    private String buildExtData(String extData, CommentEntity entity) {
        if (TextUtils.isEmpty(extData) || entity == null) {
            return extData;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(extData);
            JSONObject msgInfo = json.optJSONObject("msginfo");
            if (msgInfo == null) return extData;
            msgInfo.remove("rightpic");
            msgInfo.remove("righttext");
            String rightPic = null;
            if (entity.getCmtImageEntities() != null && entity.getCmtImageEntities().size() > 0) {
                CommentContentEntity.ImagesBean img = entity
                        .getCmtImageEntities().get(0);
                if (img != null) {
                    String photoLocalPath = img.getUrl();
                    if (!TextUtils.isEmpty(photoLocalPath)) {
                        rightPic = photoLocalPath;
                    }
                }
            }

            String righttext = entity.getContent().getContentFormatted();
            String rightText = EncodeUtils.encode(righttext);

            // With no usable image rightPic stays null, and org.json's put with a null value
            // removes the key, so msginfo ends up with no rightpic.
            msgInfo.put("rightpic", rightPic);

            msgInfo.put("righttext", rightText);

            json.put("msginfo", msgInfo);
            return json.toString();
        } catch (JSONException e) {
            // ignore
        }

        return extData;
    }

    /**
     * Sends an oppose request for the pressed comment. Only a successful result reaches
     * onOpposeChanged, with isOppose true when getIsoppose() is 1, and errors are dropped.
     * onOpposeChanged is empty here, so nothing visible changes unless it is overridden.
     */
    @Override
    protected void onCommentLongPress(final CommentEntity entity, View view) {
        CommentOpposeProtocol protocol = new CommentOpposeProtocol();
        protocol.moduleCode = sourceType;
        protocol.objectId = entity.id;
        protocol.tid = this.resolveTid(entity);
        protocol.childrenId = commentSource;
        protocol.source = extraTag;
        protocol.setExtData(extData);
        if (timestamp > 0) {
            protocol.mixSongId = String.valueOf(timestamp);
        }
        protocol.returnServer = entity.cmtdreturnserver;
        subscription = protocol.oppose()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentOpposeResult>() {
                    @Override
                    public void call(CommentOpposeResult result) {
                        handleOpposeResult(result);
                    }

                    public void handleOpposeResult(CommentOpposeResult result) {
                        if (result != null && result.isSuccess()) {
                            onOpposeChanged(result.getIsoppose() == 1, entity, extraTag);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleOpposeError(throwable);
                    }

                    public void handleOpposeError(Throwable throwable) {
                    }
                });

        subscriptionManager.add(subscription);
    }

    /**
     * Adds three values read from PreferenceManager2 to the locally built comment so it matches
     * the user's current state before the server copy arrives.
     */
    @Override
    protected CommentEntity buildPlainComment(String commentId, CommentContentEntity content, CmtContributeBean bean) {
        CommentEntity entity = super.buildPlainComment(commentId, content, bean);
        entity.key47Value = PreferenceManager2.getInstance().getKey47Value();
        entity.key87Enabled = PreferenceManager2.getInstance().isKey87Enabled();
        entity.vipTypeCode = PreferenceManager2.getInstance().getVipTypeCode();
        return entity;
    }

    /**
     * A like sends two events: a like report, and a post that includes the comment id as target
     * when the id is non-null. The "cs" field carries collectionId only for one fixed sourceType
     * and is empty otherwise. An unlike posts with the id when present, or else goes through
     * BackgroundServiceUtil.
     */
    protected void traceLike(boolean isLike, CommentEntity entity, String source) {
        if (isLike) {
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_LIKE)
                    .setSpt(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar1("评论详情页")
                    .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar2(entity.getTypeStr())
                    .setAbsSvar3(source));
            if (null != entity.id) {
                StatisticsReporter.post(EasyTraceTask.createWithTarget(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_LIKE_ALL, "全网", entity.id)
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(this.sourceType) ? entity.collectionId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.collectionId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            } else {
                StatisticsReporter.post(EasyTraceTask.createWithSvar(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_LIKE_ALL, "全网")
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(this.sourceType) ? entity.collectionId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.collectionId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }
        } else {
            if (null != entity.id) {
                StatisticsReporter.post(EasyTraceTask.createWithId(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_UNLIKE, entity.id)
                        .setIvarr2(entity.collectionId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_UNLIKE)
                        .setIvarr2(entity.collectionId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }
        }
    }


    /**
     * Sends three events per share: a background trace with commentSource and the mix id (null
     * when entity is null), a share stat for sourceType, and a general comment-action event.
     */
    protected void traceShare(CommentContentEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_SHARE)
                .setAbsSvar3(this.commentSource).setSvar4(entity == null ? null : entity.getMixId()));
        StatisticsReporter.report(CommentStatUtil.createShareStat(entity, sourceType, "评论详情页", null));

        EasyTraceTask traceTask = new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_ACTION_ALL);
        traceTask.setSvar1("全网");
        StatisticsReporter.post(traceTask);
    }

    /**
     * A null comment reports an empty-display event instead of a share stat. The collection id
     * comes from the extend trace when it is non-empty and the trace type is 7, 1 or 3 or the
     * trace source is 1; otherwise it is the comment's own collectionId, but only when posType is
     * 1. For example, trace type 2 with posType 1 uses comment.collectionId.
     */
    protected void traceCommentDisplay(CommentEntity comment, int posType) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_DISPLAY));
        StatisticsEvent stat = null;
        if (comment != null) {
            stat = CommentStatUtil.createShareStat(comment.getContent(), sourceType, "评论详情页", this.keyword);
        } else {
            stat = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_DISPLAY_EMPTY);
        }
        stat.setSty(CommentStatUtil.getSongTypeLabel(this.sourceType)).setSvar1("评论详情页");
        if (comment != null && comment.getExtendTrace() != null
                && !TextUtils.isEmpty(comment.getExtendTrace().getCollectionId()) &&
                (comment.getExtendTrace().getTraceType() == 7 ||
                        comment.getExtendTrace().getTraceType() == 1 ||
                        comment.getExtendTrace().getTraceType() == 3 ||
                        comment.getExtendTrace().getTraceSource() == 1)) {
            stat.setGlobalCollectionId(comment.getExtendTrace().getCollectionId());
        } else if (comment != null && posType == 1) {
            stat.setGlobalCollectionId(comment.collectionId);
        }
        StatisticsReporter.report(stat);

        EasyTraceTask traceTask = new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_ACTION_ALL);
        traceTask.setSvar1("全网");
        StatisticsReporter.post(traceTask);
    }

    /**
     * Always reports true.
     */
    protected boolean recordAccidentCheck() {
        return true;
    }

    protected void traceStart() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_TRACE_START));
    }

    protected void traceStop() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_TRACE_STOP));
    }

    protected void onCommentUpdated(CommentEntity data) {
    }

    @Override
    public void showNewComment(CommentEntity comment, String statType) {
        // A comment without a module code is inserted under this presenter's sourceType. Only the
        // encoded msginfo of extJson is passed along, without its "rightpic" and "righttext".
        long mixId = NumberParser2.parseLong(comment.mixid);
        String moduleCode = TextUtils.isEmpty(comment.moduleCode) ? this.sourceType : comment.moduleCode;
        CommentUtils.showNewComment(fragment,
                comment, resolveTid(comment), moduleCode, statType, mixId,
                EncodeUtils.encode(MusicCircleHelper.removeMsgInfoFields(extJson,
                        "rightpic",
                        "righttext")));
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /** The page the comments are shown on, as the statistics name it. */
    private String pageSource;

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    protected void logError(String message) {
        CommentToastUtil.show(message);
    }

    protected void logApm(String message, ApmRecord record) {
        CommentToastUtil.showWithApm(message, record, 4);
    }

    protected void logInfo(String message) {
        CommentToastUtil.showWithType(message, 4);
    }

    /**
     * Returns "0" for a null entity, for the dynamic itself (id equals tid) and for
     * detail-recommended comments; any other comment gets tid. For example, with tid "42", an
     * entity with id "42" yields "0" and one with id "7" yields "42".
     */
    protected String resolveTid(CommentEntity entity) {
        if (entity == null) {
            return "0";
        }

        if (TextUtils.equals(entity.id, this.tid) || entity.isDetailRecCmt) {
            return "0";
        }
        return tid;
    }

    /**
     * The page number is stored in the inherited sortType field.
     */
    public void setPageNo(int pageNo) {
        this.sortType = pageNo;
    }
}
