/*
 * Shows a paged list of users who praised one target, fetched on a background thread and applied
 * on the main thread. requestData builds the request, converts each PraiseInfoBean to a
 * CommentEntity through convertPraiseList and toEntity, and fills the inherited adapter. It then
 * picks the list, empty, error or footer state, and the isLoading flag keeps a second request from
 * starting while one is in flight. Paging is keyed by time: each appended page starts from the
 * praise time of the last row already shown. dismiss reports to DataCollector, closes the dialog
 * and drops the current subscription.
 */
package com.zaltatro.android.musiccircle.widget;

import http.ApiResponse;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.userCenter.newest.protocol.ktvlike.KtvLikeResponse;
import com.zaltatro.android.userCenter.newest.protocol.ktvlike.KtvLikeResponse.DataBean.PraiseInfoBean;
import com.zaltatro.android.userCenter.newest.protocol.ktvlike.PraiseListRequest;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PraiseListDialog extends LikeListDialog {

    /**
     * The request currently in flight. It is replaced on each new request and cancelled on
     * dismiss.
     */
    private rx.Subscription subscription;
    private long targetId = -1;
    /**
     * Set when the request is subscribed and cleared on completion or error. While it is set,
     * requestData returns without starting a request.
     */
    private boolean isLoading = false;
    private final int pageSize = 10;
    /**
     * Formats praise times into the addTime strings shown on each row.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);


    public PraiseListDialog(DelegateFragment fragment, DynamicEntity entity, long targetId) {
        super(fragment,entity);
        this.targetId = targetId;
    }

    @Override
    protected void onRetry() {
        // A retry always reloads from the start instead of appending.
        requestData(false);
    }

    @Override
    protected void requestData(final boolean isAppend) {
        // Guards against overlapping loads, for example a load-more scroll that fires while a
        // refresh is still running.
        if (isLoading) {
            DebugLog.log("KtvLikeDialog", "appendData ,isLoadingData ,direct return");
            return;
        }
        // Cancels any earlier subscription so its result cannot reach the adapter after this
        // request starts.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        subscription = Observable.create(new Observable.OnSubscribe<KtvLikeResponse>() {
            @Override
            public void call(Subscriber<? super KtvLikeResponse> subscriber) {
                // -1 is sent when refreshing or when the list is empty. Otherwise the page starts
                // at the praise time of the last row, so a list of 10 rows asks for the rows after
                // row 10's time.
                long beginTime = -1;
                if (isAppend && adapter.getCount() > 0) {
                    CommentEntity lastPraiseInfo = adapter.getEntity(adapter.getCount() - 1);
                    beginTime = lastPraiseInfo.getPraiseTime();
                }


                ApiResponse<KtvLikeResponse> response = null;
                try {
                    // An IOException is only printed. The response stays null, so the subscriber
                    // gets a null result and takes the failure branch.
                    response = new PraiseListRequest().fetchPraiseList(targetId, pageSize, beginTime).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                KtvLikeResponse likeResponse = null;

                // Only a successful HTTP response whose body also reports success becomes a
                // result. Every other case emits null rather than an error.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {
                        likeResponse = response.body();
                        if (DebugLog.isDebug) {
                            DebugLog.log("KtvLikeResponse", "KtvLikeResponse:" + likeResponse);
                        }
                    }
                }
                subscriber.onNext(likeResponse);
                subscriber.onCompleted();
            }
        }).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                isLoading = true;
            }
        }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                isLoading = false;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                isLoading = false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KtvLikeResponse>() {
                    @Override
                    public void call(KtvLikeResponse likeResponse) {
                        // A null result or null data means the request failed. A non-null data
                        // block means the request succeeded, even when it holds no rows.
                        if (likeResponse != null && likeResponse.getData() != null) {
                            ArrayList<CommentEntity> newData = convertPraiseList(likeResponse.getData().getPraiseInfo());

                            if (newData != null && newData.size() > 0) {
                                // A fresh load replaces the old rows, and an append adds to them.
                                if (!isAppend) {
                                    adapter.items.clear();
                                }
                                adapter.updateData(newData);
                                StatisticsReporter.report(TraceEvents.PRAISE_LIST_LOADED);
                                adapter.notifyDataSetChanged();
                                // Posted so exposure tracking runs after the current main-thread
                                // work, once the list has had the chance to lay out the new rows.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DataCollector.getExposureTracker().trackExposure(listView,0,10, 30);
                                    }
                                });
                                // More pages are allowed only while a page comes back full and
                                // fewer than 50 rows are shown. For example, after five pages of
                                // 10 the count is 50 and loading stops, and a page of 7 rows also
                                // stops it.
                                if (newData.size() >= 10 && adapter.getCount() < 50) {
                                    listView.setLoading(false);
                                    showList();
                                    return;
                                } else {
                                    listView.setLoadingEnable(false);
                                    addFooterTip();
                                }
                            } else {//无更多数据
                                listView.setLoadingEnable(false);
                                addFooterTip();
                            }
                            // Reached only when no more pages will load. An empty result shows the
                            // empty view, otherwise the list.
                            if (adapter.getCount() < 1) {
                                showEmpty();
                            } else {
                                showList();
                            }
                        } else {//数据请求失败
                            // With nothing shown, the whole dialog switches to the error state.
                            // With rows already shown, they are kept, load-more is turned off and
                            // a toast is shown.
                            if (adapter.getCount() < 1) {
                                showError();
                            } else {
                                listView.setLoadingEnable(false);
                                ToastUtils.showTextWithDuration(getContext(), "无效网络，请稍后重试", 1);
                            }
                        }

                    }

                }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the views are left as they were.
                        DebugLog.logException(throwable);
                    }
                }
        );
    }

    /**
     * Returns null for a null source and an empty list for an empty one. The caller treats both as
     * "no more data". Null beans are skipped, so the result can be shorter than the source.
     */
    private ArrayList<CommentEntity> convertPraiseList(List<PraiseInfoBean> srcList) {
        if (srcList == null) {
            return null;
        }

        if (srcList.isEmpty()) {
            return new ArrayList<CommentEntity>(1);
        }

        ArrayList<CommentEntity> result = new ArrayList<>();
        for (PraiseInfoBean bean : srcList) {
            if (bean == null) {
                continue;
            }
            CommentEntity praise = toEntity(bean);
            result.add(praise);
        }
        return result;

    }

    private CommentEntity toEntity(PraiseInfoBean bean) {
        CommentEntity entity = new CommentEntity();
        // The numeric player id is turned into a string by concatenation.
        entity.userId = "" + bean.getPlayerBase().getPlayerId();
        entity.userName = bean.getPlayerBase().getNickname();
        entity.userPic = bean.getPlayerBase().getHeadImg();
        // The praise time is passed to Date, which reads it as milliseconds since the epoch. The
        // raw value is also kept, because requestData uses it as the start of the next page.
        entity.addTime = dateFormat.format(new Date(bean.getPraiseTime()));
        entity.setPraiseTime(bean.getPraiseTime());
        entity.setMusicpackType(bean.getPlayerBase().getMusicpackType());
        entity.setVipType(bean.getPlayerBase().getVipType());
        return entity;
    }

    public void initViews() {
        // Closes the dialog through the parent's dismiss, then cancels the request so a late
        // result is not applied.
        super.dismiss();
        if (subscription != null)
            subscription.unsubscribe();
    }

    @Override
    public int getFromType() {
        return 2;
    }

    public void setPraiseCount(int praiseCount) {
        // A count of zero or less leaves the header text as it was.
        if (praiseCount > 0) {
            countText.setText(String.format(Locale.CHINA, "赞过的人(%d)", praiseCount));
        }
    }
    @Override
    public void dismiss() {
        // Reporting failures are swallowed so that they can never stop the dialog from closing.
        try {
            DataCollector.getInstance().onDialogDismiss(this);
        } catch (Throwable thr) {
            // do nothing
        }
        initViews();
    }
}
