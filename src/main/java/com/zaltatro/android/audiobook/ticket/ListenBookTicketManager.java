/*
 * Lazily created singleton that coordinates audiobook coupons on top of BaseTicketManager. It
 * checks whether a coupon batch can be received for the configured book, lists the user's coupons,
 * receives a coupon and spends coupons on audios. Each request runs on an io thread and delivers
 * its result on the main thread, first to the matching on* hook of the base class and then to an
 * optional TicketReceiveCallback. Errors mostly pass null along the same route. Only
 * refreshGetStatus keeps its Subscription, which it uses to skip overlapping requests. The show
 * and resume hooks refresh that status while the manager is enabled, and dismiss cancels requests.
 */
package com.zaltatro.android.audiobook.ticket;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.ticket.api.ListenBookTicketApi;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.callback.TicketDialogListener;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import java.util.List;

import org.json.JSONArray;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description: 听书优惠券管理类
 */
public class ListenBookTicketManager extends BaseTicketManager {

    /**
     * volatile makes the double-checked locking in getInstance work: other threads see either null
     * or a fully constructed manager, never a half-built one.
     */
    private volatile static ListenBookTicketManager instance = null;

    private Subscription subscription;

    /**
     * The constructor is private, so instances are created only through getInstance, and init runs
     * once for the single instance.
     */
    private ListenBookTicketManager() {
        super();
        init();
    }

    public static ListenBookTicketManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (ListenBookTicketManager.class) {
                if (instance == null) {
                    instance = new ListenBookTicketManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void showAndRegister() {
        super.showAndRegister();
        // Showing the manager refreshes the coupon-batch status only while it is enabled; onResume
        // below does the same on every resume.
        if (isEnabled()) {
            refreshGetStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isEnabled()) {
            refreshGetStatus();
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (isEnabled()) {
            cancelRequests();
        }
    }

    @Override
    protected void setDialogListener(TicketDialogListener dialogListener) {
        super.setDialogListener(dialogListener);
    }

    /**
     * 请求 是否可以领取
     */
    public void refreshGetStatus() {
        // When the fee feature is not ready, the method returns without calling
        // onCouponBatchLoaded, so the previous batch state stays in place.
        if (!ListenBookTicketHelper.isFeeFeatureReady()) {
            return;
        }
        // While a request is still running, later calls do nothing and rely on the running
        // request's result, so frequent onResume calls do not stack requests.
        if (SubscriptionUtils.isRunning(subscription))
            return;
        subscription = ListenBookTicketApi.getCouponBatch(getBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ListenBookCouponBatchResponse, ListenBookCouponBatchResponse>() {
                    @Override
                    public ListenBookCouponBatchResponse call(ListenBookCouponBatchResponse check) {
                        ListenBookTicketHelper.reportBatchReceive(check);
                        return check;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListenBookCouponBatchResponse>() {
                    @Override
                    public void call(ListenBookCouponBatchResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "queryCanGetStatus:" + new Gson().toJson(response));
                        }
                        onCouponBatchLoaded(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "queryCanGetStatus:" + throwable);
                        }
                        throwable.printStackTrace();
                        // On failure the base class still gets a call, with null, so it can leave
                        // its loading state.
                        onCouponBatchLoaded(null);
                    }
                });
    }

    /**
     * 主动查询我的优惠券
     */
    public void queryMyTickets(final TicketReceiveCallback callback) {
        if (!ListenBookTicketHelper.isFeeFeatureReady()) {
            return;
        }
        // Called with the fixed arguments 1 and 50. Unlike the batch and receive requests, this
        // one is not tied to the book id.
        ListenBookTicketApi.getMyCoupons(1, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyListenBookTicketResponse>() {
                    @Override
                    public void call(MyListenBookTicketResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "queryMyTickets:" + new Gson().toJson(response));
                        }
                        // The base-class hook runs before the callback, so the callback sees the
                        // manager's state already updated.
                        onTicketLoaded(response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "queryMyTickets:" + throwable);
                        }
                        onTicketLoaded(null);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * 主动领取优惠券
     */
    public void startGetTicket(final TicketReceiveCallback callback) {
        // Uses an empty source; the source is only passed on to the success toast.
        startGetTicketWithSource(callback, "");
    }

    public void startGetTicketWithSource(final TicketReceiveCallback callback, final String source) {
        if (!ListenBookTicketHelper.isFeeFeatureReady()) {
            return;
        }
        ListenBookTicketApi.receiveCoupon(getBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListenBookTicketReceiveResponse>() {
                    @Override
                    public void call(ListenBookTicketReceiveResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "startGetTicket:" + new Gson().toJson(response));
                        }
                        onTicketReceived(response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                        // Three outcomes follow the hook and the callback. Success shows a toast
                        // for the source. A rejected receive re-queries the batch status and then
                        // shows the failure message. Any other response shows only the failure
                        // message.
                        if (ListenBookTicketUtils.isReceiveSuccess(response)) {
                            ListenBookTicketUtils.showReceiveToast(source);
                        } else if (ListenBookTicketUtils.isReceiveRejected(response)) {
                            refreshGetStatus();
                            ListenBookTicketUtils.showReceiveFailure();
                        } else {
                            ListenBookTicketUtils.showReceiveFailure();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "startGetTicket:" + throwable);
                        }
                        // Unlike the other requests, a network error here does not reach
                        // onTicketReceived; only the callback gets null and the failure message is
                        // shown.
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        ListenBookTicketUtils.showReceiveFailure();
                    }
                });
    }

    /**
     * Unlike the other requests, this path does not check whether the fee feature is ready. Null
     * arrays are logged and the method returns without invoking the callback, so callers get no
     * answer in that case.
     */
    public void useTickets(JSONArray cids, JSONArray albumAudioIds, final TicketReceiveCallback callback) {
        //输入的参数有问题
        if (cids == null || albumAudioIds == null) {
            DebugLog.error("ListenBookTicketMgr", "useTickets error params.");
            return;
        }
        ListenBookTicketApi.useCoupon(cids, albumAudioIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UseTicketResponse>() {
                    @Override
                    public void call(UseTicketResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "useTickets:" + new Gson().toJson(response));
                        }
                        onTicketUsed(response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "useTickets:" + throwable);
                        }
                        onTicketUsed(null);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Turns the tickets into a coupon-id array and the controller into an audio array, then
     * delegates to useTicketsJson. A null or empty list, or a null controller, returns without
     * calling the callback.
     */
    public void useTicketList(List<MyListenBookTicketResponse.BookTicket> ticketList,
                              ProgramPayParams controller,
                              TicketReceiveCallback callback) {
        //输入的参数有问题
        if (!CollectionUtils.isNotEmpty(ticketList) || controller == null) {
            DebugLog.error("ListenBookTicketMgr", "useTickets error params.");
            return;
        }
        JSONArray cids = ListenBookTicketUtils.toCouponIds(ticketList);
        JSONArray albumAudioIds = PayJsonBuilder.buildSingleAudioJson(controller);
        useTicketsJson(cids, albumAudioIds, callback);
    }

    public void useTicketsJson(JSONArray cids, JSONArray albumAudioIds, final TicketReceiveCallback callback) {
        //输入的参数有问题
        if (cids == null || albumAudioIds == null) {
            DebugLog.error("ListenBookTicketMgr", "useTickets error params json.");
            return;
        }
        // The same pipeline as useTickets: onTicketUsed runs before the callback, and errors send
        // null to both.
        ListenBookTicketApi.useCoupon(cids, albumAudioIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UseTicketResponse>() {
                    @Override
                    public void call(UseTicketResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "useTickets:" + new Gson().toJson(response));
                        }
                        onTicketUsed(response);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("ListenBookTicketMgr", "useTickets:" + throwable);
                        }
                        onTicketUsed(null);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }


    /**
     * The book id comes from the fee config rather than from a call argument, so every book-scoped
     * request targets the same configured book.
     */
    public static String getBookId() {
        return ListenBookTicketUtils.getFeeConfig();
    }
}
