/*
 * Immutable event reporting a recharge outcome: result holds a RESULT_* code (0 to 2) and type
 * holds a PAY_* code (1 to 4), and both are fixed once constructed.
 */
package com.zaltatro.fanxing.allinone.sdk.recharge.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

public class RechargeEvent implements BaseEvent {

    // 微信支付
    public static final int PAY_WECHAT = 2;
    // 支付宝支出
    public static final int PAY_ALIPAY = 1;
    // 银联信用卡
    public static final int PAY_UPPAY_CREDIT = 4;
    // 银联储蓄卡
    public static final int PAY_UPPAY_DEBIT = 3;

    // 成功
    public static final int RESULT_SUCCESS = 0;
    // 失败
    public static final int RESULT_FAILURE = 1;
    // 取消
    public static final int RESULT_CANCEL = 2;

    public final int result;
    public final int type;

    /**
     * Arguments are stored as given, so a code outside the declared constants passes through
     * unchanged.
     */
    public RechargeEvent(int result, int type) {
        this.result = result;
        this.type = type;
    }
}
