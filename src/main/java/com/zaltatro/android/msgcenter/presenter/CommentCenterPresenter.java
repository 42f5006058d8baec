/*
 * Loads, receives and replies to comment messages for the msgTag of one CommentCenterFragment.
 * Work runs on the rx io scheduler, and results go to the fragment on the main thread. Every
 * subscription from loadComments, publishComment and the registered CommentCallback goes into one
 * SubscriptionManager2, so unregister cancels their pending deliveries. The presenter needs
 * register before unregister, and setType before loadComments if a type other than 0 is wanted.
 * parseMessages turns raw message JSON into MsgCommentEntity objects, choosing a parser by bztype,
 * and sends entities with errors to be reported once in the background.
 */
package com.zaltatro.android.msgcenter.presenter;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.request.CommentReplyRequest;
import com.zaltatro.android.msgcenter.tab.CommentCenterFragment;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.msgcenter.report.ReportedMsgCache;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CommentCenterPresenter {
    /**
     * Shared with the CommentCallback and cleared in unregister.
     */
    private SubscriptionManager2 subscriptionManager;
    /**
     * Passed to getMsgListPageWithFlag by fetchComments; it is 0 until setType is called.
     */
    private int type;
    private CommentCenterFragment fragment;
    private CommentCallback callback;

    public CommentCenterPresenter(CommentCenterFragment fragment) {
        this.fragment = fragment;
        // Each presenter owns its manager. Its CommentCallback is given this manager in
        // register and adds its subscriptions to it.
        subscriptionManager = SubscriptionManager2.create();
    }

    /**
     * Each call creates a new callback, and unregister removes only the latest one, so calls to
     * register and unregister should come in pairs.
     */
    public void register(){
        callback = new CommentCallback(fragment);
        callback.subscriptionManager = subscriptionManager;
        MsgCenterManager.registerListener(fragment.msgTag, callback);
        if (DebugLog.isDebug) {
            DebugLog.d("msgdev", "Comment registerCallback tag:" + fragment.msgTag + "|callback:" + callback.hashCode());
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A minTime of -1 loads the first page and marks the last-read entry; any other value fetches
     * that page unchanged.
     */
    public void loadComments(long minTime) {
        Subscription subscription = rx.Observable.just(minTime).subscribeOn(Schedulers.io())
                .map(new Func1<Long, ArrayList<MsgCommentEntity>>() {
                    @Override
                    public ArrayList<MsgCommentEntity> call(final Long minTime) {
                        if (minTime == -1) {
                            // The read mark is the first extra's extraAddtime. It stays 0 when
                            // there are no extras or reading them throws.
                            long hasRead = 0;
                            List<MsgExtra> msgExtras = null;
                            try {
                                msgExtras = MsgCenterManager.getMsgExtras(fragment.msgTag);
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }
                            if (msgExtras != null && msgExtras.size() > 0) {
                                hasRead = msgExtras.get(0).extraAddtime;
                            }

                            ArrayList<MsgCommentEntity> commentEntities = fetchComments(minTime);
                            if (commentEntities != null && commentEntities.size() > 0) {
                                // 标记第一条已读的评论
                                for (MsgCommentEntity entity : commentEntities) {
                                    if (hasRead >= entity.msgid && !entity.isDelete) {
                                        entity.isLastRead = true;
                                        break;
                                    } else {
                                        entity.isLastRead = false;
                                    }
                                }
                            }
                            return commentEntities;
                        } else {
                            return fetchComments(minTime);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                    @Override
                    public void call(ArrayList<MsgCommentEntity> commentEntities) {
                        // Receives null when fetchComments found no data or an empty list.
                        fragment.addComments(commentEntities);
                    }
                });
        subscriptionManager.add(subscription);
    }

    public void publishComment(CommentEntity entity, String content, String id, String extId, String title,
                               String accountName, String accountIcon, DynamicParam dynamicParam, CommentReplyRequest.ReplyLikeParams likeParams) {
        Subscription subscription = rx.Observable
                .just(content)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(String content) {
                        // These three ids publish through CommentPublishRequest; every other id
                        // replies through CommentReplyRequest.
                        if (id.equals("kugouaccount")
                                || id.equals("kugouaccountlike")
                                || id.equals("5f66f4966c3fc622ac4b8bee77a546fb")) {
                            CommentPublishRequest request = new CommentPublishRequest(id);
                            String extraContent = "";

                            // When the content contains span events, the plain text is sent as the
                            // extra content and also stored as the entity's plain text (contentText).
                            if (entity != null && !TextUtils.isEmpty(entity.content)) {
                                extraContent = entity.content;
                                CommentTextEvents textEvents = new CommentTextEvents();
                                textEvents.parse(entity.content);

                                ArrayList<CommentTextEvents.CommentSpanEvent> commentSpanEvents = textEvents.getEvents();
                                CharSequence textContent = textEvents.getText();

                                if (commentSpanEvents != null && commentSpanEvents.size() > 0
                                        && !TextUtils.isEmpty(textContent)) {
                                    extraContent = textContent.toString();
                                    entity.contentText = extraContent;
                                }
                            }

                            request.setSource("follow");

                            // Both fields of CmmExtData get the same string, built from the
                            // dynamic's id, key and title, or from its url for the third id.
                            // entity.id must parse as a long; if it does not, the exception goes
                            // to the error action below.
                            if (dynamicParam != null) {
                                String extData = ZoneArticleUtils.buildExtData(dynamicParam.dynamicId, dynamicParam.uniq_key, dynamicParam.title);

                                if (id.equals("5f66f4966c3fc622ac4b8bee77a546fb")) {
                                    extData = ZoneArticleUtils.buildUrlExtData(dynamicParam.url);
                                }

                                request.setExtData(new CmmExtData(extData, extData, Long.parseLong(entity.id)));
                            }
                            // The reply target is "0" when the comment's author equals
                            // accountName, and the author's userId otherwise.
                            return request.publishReply(extId, title, entity.userId.equals(accountName) ? "0" : entity.userId,
                                    new CommentContentEntity(content), entity.sourceId, extraContent, accountName, "0");
                        } else {
                            // Replies to entity.replyId and sends the original content along with
                            // the like params.
                            CommentReplyRequest request = new CommentReplyRequest(id, accountName, accountIcon);
                            request.setLikeParams(likeParams);
                            String replyName = entity.userName;
                            return request.reply(extId, title, replyName,
                                    new CommentContentEntity(content), entity.replyId, entity.content);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse o) {
                        CommentListResponse response = o;

                        // A reply succeeds only when both the response and its result exist and
                        // isSuccess is true. With no result, the failure has an empty message and
                        // no toast.
                        CommentResult result = null;
                        if (response != null) {
                            result = response.getResult();
                        }
                        if (result != null && result.isSuccess()) {
                            fragment.onReplySuccess();
                        } else {
                            if (result != null) {
                                fragment.onReplyFailed(result.message, result.needToast());
                            } else {
                                fragment.onReplyFailed("", false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Any exception thrown inside map, including request or parse errors, ends up
                    // here as a plain failure.
                    @Override
                    public void call(Throwable throwable) {
                        fragment.onReplyFailed("", false);
                    }
                });

        subscriptionManager.add(subscription);
    }

    /**
     * The reply goes through the KTV module's chat helper, with an EmptyCallback as the error
     * handler. This subscription is not added to subscriptionManager, so unregister does not
     * cancel it.
     */
    public void replyKtvComment(CommentEntity entity, String content) {
        KtvModuleManager.observeModule("CommentCenterPresenter.java#ktvSencComment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getMsgChatHelper()
                        .replayComment(entity.commentId, content, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                fragment.onReplySuccess();
                            }

                            @Override
                            public void onFail(int errorCode, String errorMessage, ProtocolError errorData) {
                                fragment.onReplyFailed(errorMessage, false);
                            }
                        });

            }
        }, new EmptyCallback());
    }

    /**
     * Runs on the calling thread. It returns null when there is no data or the list is empty, and
     * the parsed entities otherwise; parse failures are dropped.
     */
    public ArrayList<MsgCommentEntity> fetchComments(final long minTime) {
        ArrayList<MsgCommentEntity> commentEntities = null;

        MsgListEntity msgListData = MsgCenterManager.getMsgListPageWithFlag(fragment.msgTag, minTime, type, true);

        if (msgListData == null || msgListData.msgList == null) {
            return commentEntities;
        }

        if (msgListData.msgList.size() != 0) {
            commentEntities = parseMessages(msgListData.msgList, false);
        }

        return commentEntities;
    }

    /**
     * The class is static and holds the fragment weakly, so a registered callback does not keep
     * the presenter or the fragment alive. Once the fragment is collected, onNewMsgs returns 0 and
     * onAsyncFetchResult does nothing.
     */
    private static class CommentCallback extends MsgListener2 {
        private WeakReference<CommentCenterFragment> fragmentRef;
        private SubscriptionManager2 subscriptionManager;

        public CommentCallback(CommentCenterFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public int onNewMsgs(MsgEntity[] entitys, boolean hasRead, int msgType) throws RemoteException {
            final CommentCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return 0;
            }

            if (entitys != null && entitys.length > 0) {
                if (DebugLog.isDebug)
                    DebugLog.d("msgdev", "Comment:" + entitys.length);
                // just() takes a value that is already computed, so parseMessages runs on the
                // thread that delivers onNewMsgs; subscribeOn affects only the emission.
                Subscription subscription = rx.Observable.<ArrayList<MsgCommentEntity>>just(parseMessages(Arrays.asList(entitys), false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                            @Override
                            public void call(ArrayList<MsgCommentEntity> msgCommentEntities) {
                                fragment.onNewComments(msgCommentEntities);
                            }
                        });
                subscriptionManager.add(subscription);
            }

            // Returns 3 when the fragment's current fragment is a CommentCenterFragment, and 1
            // otherwise.
            if (fragment.getCurrentFragment() instanceof CommentCenterFragment) {
                return 3;
            }
            return 1;
        }

        @Override
        public void onAsyncFetchResult(final MsgListEntity listEntity) throws RemoteException {
            super.onAsyncFetchResult(listEntity);

            final CommentCenterFragment fragment = fragmentRef.get();
            // Missing or empty results are ignored before any work is scheduled.
            if (fragment == null || listEntity == null || listEntity.msgList == null || listEntity.msgList.size() <= 0)
                return;
            Subscription subscription = rx.Observable.just(listEntity)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<MsgListEntity, ArrayList<MsgCommentEntity>>() {
                        @Override
                        public ArrayList<MsgCommentEntity> call(MsgListEntity listEntity) {
                            ArrayList<MsgCommentEntity> commentEntities = parseMessages(listEntity.msgList, false);
                            ArrayList<MsgCommentEntity> newCommentList = new ArrayList<MsgCommentEntity>();
                            // Keeps only entries whose msgid is not already among
                            // fragment.getComments(), which is read on the io thread. For example,
                            // existing ids 5 and 6 with incoming ids 6 and 7 leave only 7.
                            for (MsgCommentEntity commentEntity : commentEntities) {
                                boolean isContain = false;
                                for (MsgCommentEntity msgCommentEntity : fragment.getComments()) {
                                    if (commentEntity.msgid == msgCommentEntity.msgid) {
                                        isContain = true;
                                        break;
                                    }
                                }
                                if (!isContain)
                                    newCommentList.add(commentEntity);
                            }
                            return newCommentList;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<MsgCommentEntity>>() {
                        @Override
                        public void call(ArrayList<MsgCommentEntity> commentEntities) {
                            if (commentEntities != null && commentEntities.size() > 0) {
                                fragment.addComments(commentEntities);
                                // hasMore is set to true only when the raw list held exactly 30
                                // messages; otherwise it is left unchanged.
                                if (listEntity.msgList.size() == 30) {
                                    fragment.setHasMore(true);
                                }
                            }
                        }
                    });
            subscriptionManager.add(subscription);
        }
    }

    public static ArrayList<MsgCommentEntity> transformMessages(List<MsgEntity> list) {
        return parseMessages(list, true);
    }

    /**
     * With isTransformMsg true, entities that report errors are dropped; with false they are kept.
     * Either way, every entity with errors is queued for reporting. Messages that are empty or
     * fail to parse as JSON are skipped, and the exception is logged in debug builds.
     */
    public static ArrayList<MsgCommentEntity> parseMessages(List<MsgEntity> list, boolean isTransformMsg){
        ArrayList<MsgCommentEntity> commentEntities = new ArrayList<MsgCommentEntity>();
        ArrayList<MsgCommentEntity> errorCommentEntities = new ArrayList<MsgCommentEntity>();
        for (MsgEntity entity : list) {
            if (!TextUtils.isEmpty(entity.message)) {
                try {
                    MsgCommentEntity tempEntity = null;
                    JSONObject jsonObject = new JSONObject(entity.message);
                    // A missing bztype becomes "none", which goes to the generic
                    // createCommentEntity path.
                    String bztype = jsonObject.optString("bztype", "none");
                    if ("music".equals(bztype))
                        tempEntity = MsgParserHelper.parseCommentEntity(entity, jsonObject);
                    else if ("ktv".equals(bztype))
                        tempEntity = MsgParserHelper.parseKtvEntity(entity, jsonObject);
                    else
                        tempEntity = MsgParserHelper.createCommentEntity(entity);

                    if(isTransformMsg ? (tempEntity != null && !tempEntity.hasError()) : (tempEntity != null)){
                        commentEntities.add(tempEntity);
                    }else{
                        if (DebugLog.isDebug) {
                            DebugLog.e("commentlog CommentCenterPresenter", "transformMsg --解析失败- entity:" + entity);
                        }
                    }
                    if(tempEntity != null && tempEntity.hasError())
                        errorCommentEntities.add(tempEntity);
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.logException("commentlog", e);
                    }
                }
            }
        }

        // Reporting is scheduled only when at least one entity had errors.
        if (!CollectionUtils.isEmpty(errorCommentEntities))
            CommentCenterPresenter.reportEntities(errorCommentEntities);

        return commentEntities;
    }

    public static void reportEntities(final ArrayList<MsgCommentEntity> entities) {
        // Runs on the background executor. A msgid already in ReportedMsgCache is skipped, and
        // each msgid is added to the cache after its report.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (MsgCommentEntity entity : entities) {
                    if (!ReportedMsgCache.getInstance().contains(entity.msgid)) {
                        reportException(entity);
                        ReportedMsgCache.getInstance().add(entity.msgid);
                    }
                }
            }
        });
    }

    public static void reportException(MsgCommentEntity entity) {
        // Sends the fixed report code with the entity's errorFlags and its msgid in the message.
        ExceptionReporter.getInstance().report(11201049, entity.errorFlags, "Exception-msgId:" + entity.msgid);
    }

    public static String getSourceName(String source) {
        // These four source keys, and any source not matched, map to the label meaning "comment".
        // The three userpage keys map to the labels meaning "space", "avatar" and "picture".
        if ("db3664c219a6e350b00ab08d7f723a79".equals(source) ||
                "94f1792ced1df89aa68a7939eaf2efca".equals(source) ||
                "ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(source) ||
                "fc4be23b4e972707f36b8a828a93ba8a".equals(source)) {
            return "评论";
        } else if ("userpagelikeuser".equals(source)) {
            return "空间";
        } else if ("userpagelikeavatar".equals(source)) {
            return "头像";
        } else if ("userpagelikephotos".equals(source)) {
            return "图片";
        }
        return "评论";
    }

    public void unregister(){
        // The subscriptions are cleared before the listener is removed, so pending work stops
        // delivering to the fragment. Only the callback from the latest register is removed.
        subscriptionManager.clear();
        MsgCenterManager.unregisterListener(fragment.msgTag, callback);
        if (DebugLog.isDebug) {
            DebugLog.d("msgdev", "Comment unRegisterCallback tag:" + fragment.msgTag + "|callback:" + callback.hashCode());
        }
    }
}
