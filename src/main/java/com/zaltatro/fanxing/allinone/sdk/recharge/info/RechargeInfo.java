/*
 * Single mutable field for an order number; it stays null until assigned.
 */
package com.zaltatro.fanxing.allinone.sdk.recharge.info;

public class RechargeInfo {
    public String orderId; // 订单号
}
