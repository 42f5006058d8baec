/*
 * Transit page opened from a dynamic-message notification: it shows a "comment details" title and
 * a loading view, then resolves where to go next. If the parcelable notification is a reply push,
 * the comment is fetched on an IO thread and DynamicCommentReplyFragment's detail page is opened
 * on the main thread. Missing arguments, a missing notification, a non-reply push, a deleted
 * comment or a request failure all end in finishExpired. The Rx subscription is kept in
 * replySubscription and cancelled in onDestroyView, so a late result is not delivered after the
 * view is gone.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.CommentRequester;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id=439983291)
public class DynamicMsgMiddleFragment extends com.zaltatro.android.common.delegate.DelegateFragment {
    private DynamicMsgNotifEntity notifEntity = null;
    private Subscription replySubscription = null;

    /**
     * Static entry point: stores the notification under msg_notify, which is where loadReply reads
     * it.
     */
    public static void open(DynamicMsgNotifEntity notifEntity) {
        Bundle data = new Bundle();
        data.putParcelable("msg_notify", notifEntity);
        FragmentLauncher.launch(DynamicMsgMiddleFragment.class, data, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.s_, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupTitle();
        this.loadReply();
    }

    /**
     * Shared exit for every failure path: shows a "message expired" toast, then closes the page.
     */
    private void finishExpired() {
        ToastUtils.showToast(KGApplication.getContext(), "消息已过期");
        this.finish();
    }

    private void setupTitle() {
        this.enableTitleDelegate();
        this.initDelegates();
        this.getTitleDelegate().setTitle((CharSequence) "评论详情");
        this.getTitleDelegate().setMenuButtonVisible(false);
        this.getTitleDelegate().setSearchButtonVisible(false);
        // Shows the c6p view while the comment request is running.
        this.findViewById(R.id.c6p).setVisibility(View.VISIBLE);
    }

    private void loadReply() {
        Bundle bundle = this.getArguments();
        // Three paths end the page at once: no arguments, no msg_notify parcelable, or a
        // notification that is not a reply push.
        if(bundle == null) {
            this.finishExpired();
        } else {
            this.notifEntity = (DynamicMsgNotifEntity)bundle.getParcelable("msg_notify");
            if(this.notifEntity == null) {
                this.finishExpired();
            } else {
                if(this.notifEntity.isReplyPush) {
                    // fetch the comment on an io thread, then open the reply page on the main thread
                    this.replySubscription = Observable.just(this.notifEntity).observeOn(Schedulers.io()).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return loadComment((DynamicMsgNotifEntity) o);
                        }

                        public CommentEntity loadComment(DynamicMsgNotifEntity notifEntity) {
                            if(notifEntity.isReplyPush) {
                                CommentRequester commentRequest = new CommentRequester(notifEntity.code);
                                commentRequest.setNeedDetail(true);
                                // The request uses objectId and tid. A null result or a result
                                // without an entity makes map emit null, and openReply then takes
                                // its "deleted" branch.
                                CommentResult result = commentRequest.request(notifEntity.objectId, notifEntity.tid);
                                if(result != null && result.entity != null) {
                                    return result.entity;
                                }
                            }

                            return null;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            openReply((CommentEntity) o);
                        }

                        public void openReply(CommentEntity firstEntity) {
                            if(firstEntity != null) {
                                Bundle bundle = new Bundle();
                                // These extras are passed to the reply page: the object id as the
                                // parent comment id, the notification's msgInfo, and "dynamic
                                // message" as both the ft and the tab name.
                                bundle.putString("request_children_id", DynamicMsgMiddleFragment.this.notifEntity.objectId);
                                bundle.putString("key_msg_info_of_dynamic", DynamicMsgMiddleFragment.this.notifEntity.msgInfo);
                                bundle.putString("key_ft", "动态消息");
                                bundle.putString("tab_name", "动态消息");
                                bundle.putBoolean("show_dynamic_entry", true);
                                // The module code is MusicCircleHelper.pickModuleCode applied to
                                // the notification's code and "circledycmt".
                                com.zaltatro.android.musiccircle.fragment.DynamicCommentReplyFragment.openDetailPage(MusicCircleHelper.pickModuleCode(DynamicMsgMiddleFragment.this.notifEntity.code, "circledycmt"), DynamicMsgMiddleFragment.this, firstEntity, bundle, true);
                            } else {
                                ToastUtils.showFailToast(KGApplication.getContext(), "该动态已经被删除");
                                DynamicMsgMiddleFragment.this.finishExpired();
                            }

                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onRequestError((Throwable) o);
                        }

                        // Any exception raised by the request ends up here. The user first sees a
                        // "request failed" toast, and then the expired toast from finishExpired.
                        public void onRequestError(Throwable throwable) {
                            ToastUtils.showFailToast(KGApplication.getContext(), "请求失败，请稍后重试");
                            if(DebugLog.enabled) {
                                DebugLog.logError(throwable);
                            }

                            DynamicMsgMiddleFragment.this.finishExpired();
                        }
                    });
                } else {
                    if(DebugLog.enabled) {
                        DebugLog.log("log.test.fragment", "Inited : 5");
                    }

                    this.finishExpired();
                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the request before super.onDestroyView, so openReply and finishExpired are not
        // called on a destroyed view.
        if(this.replySubscription != null) {
            this.replySubscription.unsubscribe();
            this.replySubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
