/*
 * Drives one audiobook payment through three routes and reports the outcome to a
 * ListenBookTicketLoader and to overridable success hooks. Subclasses supply the order JSON, pay
 * JSON, ticket JSON and a business type. payWithOrder asks the server to create an order and hands
 * its URI to the WeChat or Alipay SDK. requestOrderNo fetches or reuses an order number, and
 * startOrderPay then charges it directly. Results arrive as Rx callbacks on the main thread, as a
 * broadcast for WeChat matched by prepay id, and through a main-looper Handler for Alipay. start
 * must run before a WeChat payment so the receiver is registered, and reset ends the work.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.detail.pay.AudioBookPayApi;
import com.zaltatro.android.audiobook.programselect.buy.PayJsonBuilder;
import com.zaltatro.android.audiobook.ticket.callback.TicketCallback;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.loader.ListenBookTicketLoader;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.order.entity.OrderPayResult;
import com.zaltatro.common.musicfees2.order.request.OrderPayRequest;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderNumEntity;
import com.zaltatro.framework.musicfees.task.WechatPayTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The delegate passes itself to startWechatPay as the holder; setPrepayId stores the id that
 * wxPayReceiver compares with each incoming result.
 */
public abstract class AudioPayDelegate implements WechatPayTask.PrepayIdHolder {
    /**
     * buildOrderJson and buildPayJson feed order creation in payWithOrder. buildTicketsJson feeds
     * the direct charge in startOrderPay. getBizType feeds both.
     */
    abstract JSONObject buildOrderJson();

    abstract JSONObject buildPayJson();

    abstract String getBizType();

    abstract JSONArray buildTicketsJson();

    /**
     * Cleared when order creation finishes, when fetching an order number fails and when the
     * direct charge finishes. Subclasses can refuse a new start while it is true.
     */
    protected boolean paying;
    /**
     * 用户id
     */
    protected String userId;
    /**
     * 订单号
     */
    protected String orderNo;
    /**
     * 支付金额
     */
    protected int payAmount;
    /**
     * 任务请求与返回
     */
    private Subscription orderSubscription, orderNumSubscription, paySubscription;
    /**
     * Stays empty until setPrepayId runs, and while it is empty wxPayReceiver ignores every WeChat
     * result.
     */
    protected String prepayId = "";
    /**
     * 付费业务id
     */
    protected int bizId = 324297496;
    /**
     * Selects the route: 60 and 41 pick the two SDK launches in openPayByType, and subclasses use
     * 0 for the direct charge.
     */
    protected int payType;
    /**
     * Created lazily by getPayState. Each attempt calls start on it and ends with stop(true),
     * stop(false), cancel or release.
     */
    private ListenBookTicketLoader payState = null;
    protected MyListenBookTicketResponse ticketInfo;
    protected TicketCallback ticketCallback;

    protected AbsFrameworkActivity activity;

    public ListenBookTicketLoader getPayState() {
        if (payState == null) {
            payState = new ListenBookTicketLoader();
        }
        return payState;
    }

    @Override
    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * A broadcast is acted on only when its prepay id and the stored one are both non-empty and
     * equal. A missing resultCode defaults to 1, which reaches the failure branch, matches no
     * dialog case and stops the pay state as failed.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.action.wxpay.result".equals(intent.getAction())) {
                int resultCode = intent.getIntExtra("resultCode", 1);
                String prepayId = intent.getStringExtra("prepayId");
                if (!TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(AudioPayDelegate.this.prepayId)) {
                    if (!prepayId.equals(AudioPayDelegate.this.prepayId)) {
                        return;
                    }
                    if (DebugLog.isDebug)
                        DebugLog.d("PayAudioExcuteDeleagte", resultCode + " " + prepayId);
                    // Code 0 is success: the pay state is stopped as successful, then the generic
                    // hook runs, then the WeChat hook, in that order.
                    if (resultCode == 0) {
                        getPayState().stop(true);
                        onPaySuccess();
                        onWxPaySuccess();
                    } else if (resultCode == -2) {
                        ToastUtils.showToast(activity, "支付操作已取消");
                    } else {
                        // Codes -4, -1, -3 and -5 each show a failure dialog, with -1 using the
                        // dialog's default text; any other code shows nothing here.
                        switch (resultCode) {
                            case -4:
                                AudioBookPayApi.showPayFailDialog(activity, "请安装微信后使用");
                                break;
                            case -1:
                                AudioBookPayApi.showPayFailDialog(activity, null);
                                break;
                            case -3:
                                AudioBookPayApi.showPayFailDialog(activity, "启动微信客户端失败");
                                break;
                            case -5:
                                AudioBookPayApi.showPayFailDialog(activity, "请升级微信后使用");
                                break;
                            default:
                                break;
                        }
                        // Every failure code except -6 stops the pay state as failed, while -6
                        // leaves it untouched.
                        if (resultCode != -6) {
                            getPayState().stop(false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Call this before a WeChat payment starts, or its result broadcast is not received.
     */
    public void start() {
        registerWxPayReceiver();
    }

    /**
     * Releases the pay-state loader and, through cancelSubscriptions, unsubscribes all three
     * requests and unregisters the WeChat receiver.
     */
    public void reset() {
        getPayState().release();
        cancelSubscriptions();
    }


    public void registerWxPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.wxpay.result");
        BroadcastHelper.register(wxPayReceiver, intentFilter);
    }

    public void unregisterWxPayReceiver() {
        BroadcastHelper.unregister(wxPayReceiver);
    }

    /**
     * 显示支付、生成订单失败，直接标记本次支付失败
     */
    private void showOrderError(boolean isNetworkError) {
        if (isNetworkError) {
            ToastUtils.showToast(activity, "网络错误，请稍后重试");
        } else {
            ToastUtils.showToast(activity, "生成支付订单失败");
        }
        getPayState().cancel();
    }

    /**
     * 显示网络连接错误
     */
    private void showNetworkError() {
        ToastUtils.showToast(activity, "网络错误，请稍后重试");
    }

    /**
     * 支付成功的回调
     */
    protected void onPaySuccess() {
        ToastUtils.showMessage(activity, "支付成功");
    }

    /**
     * The three route hooks are empty here. Each one is called right after onPaySuccess for its
     * route: the WeChat broadcast, the direct charge and the Alipay handler.
     */
    protected void onWxPaySuccess() {
    }

    protected void onCardPaySuccess() {
    }

    protected void onAlipaySuccess() {
    }

    /**
     * All three loading helpers use the activity's progress dialog, so activity must be set before
     * any payment starts.
     */
    protected void showLoading() {
        activity.showProgressDialog(false, "正在准备支付");
    }

    protected void hideLoading() {
        activity.dismissProgressDialog();
    }

    protected boolean isLoading() {
        return activity.isProgressDialogShowing();
    }

    /**
     * 生成订单号并使用相应支付方式付款
     */
    protected void payWithOrder() {
        getPayState().start(bizId, payType);
        RxUtils.unsubscribe(orderSubscription);
        if (!isLoading()) {
            showLoading();
        }
        orderSubscription = AudioBookApi.createOrder(getBizType(),
                buildOrderJson(), buildPayJson(), AudioBookPayApi.buildRequestParams(
                        PayJsonBuilder.buildPayJson(buildOrderJson(), buildPayJson(), userId, getBizType()),
                        activity)
                , userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioBookOrderEntity>() {
                    @Override
                    public void call(AudioBookOrderEntity response) {
                        hideLoading();
                        // Only a non-null response with data and status 1 counts as a created
                        // order; anything else goes to showOrderError, which cancels the pay
                        // state.
                        if (response != null && response.getData() != null && response.getStatus() == 1) {
                            openPayByType(response, payType);// 使用生成的支付订单号开启支付
                        } else {
                            showOrderError(false);
                        }
                        // Cleared once the SDK has been launched; the final result arrives later
                        // through the receiver or the handler.
                        paying = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showOrderError(true);
                        hideLoading();
                        paying = false;
                    }
                });
    }

    /**
     * 调起微信或支付宝支付
     *
     * @param orderEntity 订单信息
     * @param payType     支付类型
     */
    private void openPayByType(AudioBookOrderEntity orderEntity, int payType) {
        // The order URI carries the route payload. For 60 it goes to startWechatPay unchanged; for
        // 41 it is parsed as JSON and its "param" string goes to startAlipay.
        String json = orderEntity.getData().getUri();
        this.payType = payType;
        if (payType == 60 && !TextUtils.isEmpty(json)) {
            AudioBookPayApi.startWechatPay(json, false, activity, this);// 使用微信支付
        } else if (payType == 41 && !TextUtils.isEmpty(json)) {
            String aliOrder = "";
            try {
                JSONObject j = new JSONObject(json);
                aliOrder = j.optString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the URI is empty, is not JSON or has no "param", nothing is launched and the pay
            // state stays started; other payType values also launch nothing.
            if (!TextUtils.isEmpty(aliOrder)) {
                AudioBookPayApi.startAlipay(aliOrder, false, aliPayHandler, activity);
            }
        }
    }

    public void setTicketInfo(MyListenBookTicketResponse ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public void setTicketCallback(TicketCallback callback) {
        this.ticketCallback = callback;
    }

    /**
     * 生成订单号，使用订单号发起支付
     */
    protected void requestOrderNo() {
        getPayState().start(bizId, payType);
        if (!isLoading()) {
            showLoading();
        }
        if (TextUtils.isEmpty(orderNo)) {
            userId = UserPrefs.getLoginAccountName();
            RxUtils.unsubscribe(orderNumSubscription);
            orderNumSubscription = AudioBookApi.getOrderNum(
                    AudioBookPayApi.buildRequestParams(AudioBookPayApi.buildUserParams(userId),
                            (KGCommonApplication.getContext())), userId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new Action1<AudioBookOrderNumEntity>() {
                                @Override
                                public void call(AudioBookOrderNumEntity v) {
                                    // Status 1 stores the number and goes straight to the charge,
                                    // so paying stays true until startOrderPay finishes.
                                    if (v != null && v.getStatus() == 1) {
                                        orderNo = v.getData();
                                        if (DebugLog.isDebug) {
                                            DebugLog.log("pay_order", "order " + orderNo);
                                        }
                                        startOrderPay();
                                    } else {
                                        paying = false;
                                        hideLoading();
                                        showOrderError(false);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    paying = false;
                                    hideLoading();
                                    showOrderError(true);
                                }
                            });
        } else {
            startOrderPay();
        }
    }

    /**
     * 使用订单号发起扣费
     */
    private void startOrderPay() {
        RxUtils.unsubscribe(paySubscription);
        showLoading();
        paySubscription = OrderPayRequest.pay(buildTicketsJson(), payAmount, orderNo, getBizType())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OrderPayResult>() {
                    @Override
                    public void call(OrderPayResult response) {
                        hideLoading();
                        if (response != null && response.getStatus() == 1) {
                            getPayState().stop(true);
                            onPaySuccess();
                            onCardPaySuccess();
                        } else {
                            getPayState().stop(false);
                            ToastUtils.showToast(activity, "支付失败");
                        }
                        paying = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getPayState().stop(false);
                        hideLoading();
                        showNetworkError();
                        paying = false;
                    }
                });
    }

    /**
     * Also unregisters the WeChat receiver, so WeChat results go unseen until start or
     * registerWxPayReceiver runs again.
     */
    protected void cancelSubscriptions() {
        unregisterWxPayReceiver();
        SubscriptionUtils.unsubscribeAll(orderSubscription, orderNumSubscription, paySubscription);
    }

    /**
     * Runs on the main looper. Only what == 1 is handled, and obj is read as the result string.
     */
    private Handler aliPayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String strRet = (String) msg.obj;
                if (DebugLog.isDebug)
                    DebugLog.log("PayAudioExcuteDeleagte", "strRet = " + strRet);
                // 截取 resultStatus={...} 花括号中的状态码
                String resultStatus = strRet.substring(strRet.indexOf("resultStatus=") + 14,
                        strRet.indexOf("};memo="));
                // "9000" is success. 6001 only shows a cancel toast and leaves the pay state
                // running. Any other number stops the state as failed and shows the default
                // failure dialog.
                if (resultStatus.equals("9000")) {
                    getPayState().stop(true);
                    onPaySuccess();
                    onAlipaySuccess();
                } else if (Integer.parseInt(resultStatus) == 6001) {
                    ToastUtils.showToast(activity, "支付操作已取消");
                } else {
                    getPayState().stop(false);
                    AudioBookPayApi.showPayFailDialog(activity, null);// 支付宝支付失败
                }
            }
        }
    };
}
