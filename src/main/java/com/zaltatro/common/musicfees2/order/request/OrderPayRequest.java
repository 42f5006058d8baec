package com.zaltatro.common.musicfees2.order.request;

import com.zaltatro.common.musicfees2.order.entity.OrderPayResult;

import org.json.JSONArray;

import rx.Observable;

/**
 * Stand-in for the billing service that pays an order with tickets or balance (it can't be had).
 * It answers unpaid: every order comes back with status 0, so no purchase passes.
 */
public class OrderPayRequest {

    private OrderPayRequest() {
    }

    public static Observable<OrderPayResult> pay(JSONArray goods, int amount, String orderNo, String bizType) {
        return Observable.just(new OrderPayResult(0));
    }
}
